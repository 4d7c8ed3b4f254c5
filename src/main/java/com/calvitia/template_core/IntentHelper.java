package com.calvitia.template_core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calvitia.locmarketing.model.ButtonData;
import com.calvitia.locmarketing.model.Feed;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.coreObjects.PropertyInfo;

/**
 * Intents the news feed starts: a campaign's website and sharing a campaign.
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    /**
     * Opens the URL of the feed's positive button; nothing happens without a URL or an app for it.
     */
    public static void launchWebsiteIntent(Activity activity, Feed feed) {
        ButtonData button = feed.getPositiveButtonData();
        String url = button != null ? button.getUrl() : null;
        if (TextUtils.isEmpty(url)) return;

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Shares the campaign as text: title, body, the property it runs at and its website, each when
     * present.
     */
    public static void launchFeedShareIntent(Activity activity, CoreApi coreApi, Feed feed) {
        StringBuilder text = new StringBuilder();
        appendLine(text, feed.getTitle());
        appendLine(text, feed.getBody());
        PropertyInfo propertyInfo = coreApi.propertyManager().getInfo(feed.getPropertyId());
        if (propertyInfo != null) {
            appendLine(text, propertyInfo.getLongName());
        }
        ButtonData button = feed.getPositiveButtonData();
        if (button != null) {
            appendLine(text, button.getUrl());
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, feed.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(share, feed.getTitle()));
    }

    private static void appendLine(StringBuilder text, String line) {
        if (TextUtils.isEmpty(line)) return;
        if (text.length() > 0) text.append('\n');
        text.append(line);
    }
}
