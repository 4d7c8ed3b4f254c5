/*
 * Holds the notification settings the foreground service reads. The icon, title and text resource
 * ids are passed to the constructor. An optional activity is stored by class name and resolved
 * again with Class.forName when the notification is built.
 */
package com.calvitia.positioning;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

public class CalvitiaForegroundServiceDetails {
    private int smallIcon;
    private int contentTitle;
    private int contentText;
    /**
     * Stays null until setActivityClass is called. Until then getActivityClass fails, and
     * createNotification catches that and keeps the app's launch intent.
     */
    private String activityClassName;


    public CalvitiaForegroundServiceDetails(@DrawableRes int smallIcon, @StringRes int contentTitle, @StringRes int contentText ) {
        this.smallIcon = smallIcon;
        this.contentTitle = contentTitle;
        this.contentText = contentText;

    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getContentTitle() {
        return contentTitle;
    }

    public int getContentText() {
        return contentText;
    }

    /**
     * When it's time for some notification glory, this is the activity that will pop-up when tapped.
     */
    public Class getActivityClass() throws Exception {
        // The class is loaded through this class's own loader. A name that cannot be found throws
        // ClassNotFoundException.
        return Class.forName(activityClassName);
    }

    /**
     * When it's time for some notification glory, this is the activity that will pop-up when tapped.
     */
    public void setActivityClass(Class<? extends AppCompatActivity> activityClass) {
        this.activityClassName = activityClass.getName();
    }
    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CalvitiaForegroundServiceDetails{");
        sb.append("smallIconRes=").append(smallIcon);
        sb.append(", contentTitleRes=").append(contentTitle);
        sb.append(", contentTextRes=").append(contentText);
        sb.append(", activityClass=").append(activityClassName);
        sb.append('}');
        return sb.toString();
    }
}
