package com.calvitia.template_core.ui.welcome;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The welcome screens' view: a centred column of buttons, each leading on in the welcome flow, below
 * the page of the screen's text where it has one.
 */
final class WelcomeButtons {

    private final LinearLayout column;

    WelcomeButtons(Context context) {
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
    }

    WelcomeButtons add(int textRes, View.OnClickListener onClick) {
        Button button = new Button(column.getContext());
        button.setText(textRes);
        button.setOnClickListener(onClick);
        column.addView(button);
        return this;
    }

    /**
     * The web page at this URL, filling the space above the buttons.
     */
    WelcomeButtons page(String url) {
        WebView webView = new WebView(column.getContext());
        webView.loadUrl(url);
        column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return this;
    }

    View view() {
        return column;
    }
}
