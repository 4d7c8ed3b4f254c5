package com.calvitia.template_core.ui.main;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.Spanned;

import androidx.core.text.HtmlCompat;

import com.calvitia.positioning.LibraryInfo;

/**
 * Debug text for the main screen: app and SDK versions and the property the user is at.
 */
public class DebugInfo {

    /**
     * Property of the user's last position; set by the activity on every position change.
     */
    public int propertyIdUserIsAt = -1;

    private final String appVersion;

    public DebugInfo(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        appVersion = version;
    }

    public Spanned asSpanned() {
        return HtmlCompat.fromHtml("<b>App</b> " + appVersion
                + "<br><b>SDK</b> " + LibraryInfo.VERSION_NAME
                + "<br><b>Property</b> " + propertyIdUserIsAt, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
