package com.calvitia.inapp_notification;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The in-app notification bar: an {@link InAppNotificationBarFragment} put into the given
 * container that lists the notifications shown, newest on top, each with a dismiss button.
 * Notifications can be shown and removed from any thread; the bar changes on the main thread.
 */
public class CalvitiaInAppNotificationsApi implements InAppNotificationsApi {
    /**
     * How long an auto-dismissed notification stays in the bar.
     */
    static final long AUTO_DISMISS_MILLIS = 8000;
    private static final String BAR_TAG = "CalvitiaInAppNotificationBar";

    /**
     * Told of the user's taps and of each notification the bar shows.
     */
    public interface Listener {
        void onInAppNotificationClick(InAppNotification notification);

        /**
         * Called once per notification, when the bar first shows it.
         */
        void onViewed(InAppNotification notification);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Listener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The notifications in the bar by id, oldest first; used on the main thread only.
     */
    private final LinkedHashMap<String, Shown> shown = new LinkedHashMap<>();

    private static final class Shown {
        final InAppNotification notification;
        final boolean isAlert;
        boolean viewed;
        Runnable autoDismiss;

        Shown(InAppNotification notification, boolean isAlert) {
            this.notification = notification;
            this.isAlert = isAlert;
        }
    }

    /**
     * @param container where the bar goes; it needs an id
     */
    public CalvitiaInAppNotificationsApi(FragmentManager fragmentManager, FragmentContainerView container, Listener listener) {
        this.fragmentManager = fragmentManager;
        this.containerId = container.getId();
        this.listener = listener;
    }

    @Override
    public void showInInAppNotificationBar(InAppNotification notification, boolean isAlert) {
        runOnMainThread(() -> {
            String id = notification.getId();
            Shown previous = shown.remove(id);
            if (previous != null && previous.autoDismiss != null) {
                mainHandler.removeCallbacks(previous.autoDismiss);
            }
            Shown entry = new Shown(notification, isAlert);
            shown.put(id, entry);
            if (notification.isAutoDismissed()) {
                entry.autoDismiss = () -> {
                    if (shown.get(id) == entry) {
                        shown.remove(id);
                        render();
                    }
                };
                mainHandler.postDelayed(entry.autoDismiss, AUTO_DISMISS_MILLIS);
            }
            render();
        });
    }

    @Override
    public void removeFromInAppNotificationBar(String notificationId) {
        runOnMainThread(() -> {
            Shown entry = shown.remove(notificationId);
            if (entry != null) {
                if (entry.autoDismiss != null) {
                    mainHandler.removeCallbacks(entry.autoDismiss);
                }
                render();
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Puts the bar into its container when it isn't there yet (it fills itself once its view is
     * made), else fills its view again.
     */
    private void render() {
        InAppNotificationBarFragment bar = (InAppNotificationBarFragment) fragmentManager.findFragmentByTag(BAR_TAG);
        if (bar == null) {
            if (fragmentManager.isDestroyed()) {
                return;
            }
            bar = new InAppNotificationBarFragment();
            bar.setNotificationsApi(this);
            fragmentManager.beginTransaction().replace(containerId, bar, BAR_TAG).commitAllowingStateLoss();
            return;
        }
        bar.setNotificationsApi(this);
        if (bar.getView() instanceof LinearLayout) {
            fill((LinearLayout) bar.getView());
        }
    }

    /**
     * One row per notification, newest first.
     */
    void fill(LinearLayout list) {
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(list.getContext());
        List<Shown> entries = new ArrayList<>(shown.values());
        Collections.reverse(entries);
        for (Shown entry : entries) {
            InAppNotification notification = entry.notification;
            View row = inflater.inflate(R.layout.inapp_notification_item, list, false);
            row.findViewById(R.id.inapp_notification_icon).setVisibility(entry.isAlert ? View.VISIBLE : View.GONE);
            ((TextView) row.findViewById(R.id.inapp_notification_title)).setText(notification.getTitle());
            TextView message = row.findViewById(R.id.inapp_notification_message);
            String text = notification.getMessage();
            message.setText(text);
            message.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
            row.setOnClickListener(v -> listener.onInAppNotificationClick(notification));
            row.findViewById(R.id.inapp_notification_close).setOnClickListener(v -> removeFromInAppNotificationBar(notification.getId()));
            list.addView(row);
        }
        for (Shown entry : entries) {
            if (!entry.viewed) {
                entry.viewed = true;
                listener.onViewed(entry.notification);
            }
        }
    }
}
