/*
 * Holds the bar's view, a LinearLayout inflated from its layout. When the view is made,
 * onViewCreated hands it to the api's fill, so notifications that arrived before the view existed
 * still get rows. A fragment recreated without an api stays empty until the api's next render sets
 * it and fills the view again.
 */
package com.calvitia.inapp_notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The view of the in-app notification bar; {@link CalvitiaInAppNotificationsApi} puts it into its
 * container and fills it.
 */
public class InAppNotificationBarFragment extends Fragment {
    private CalvitiaInAppNotificationsApi notificationsApi;

    void setNotificationsApi(CalvitiaInAppNotificationsApi notificationsApi) {
        this.notificationsApi = notificationsApi;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inapp_notification_bar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (notificationsApi != null) {
            notificationsApi.fill((LinearLayout) view);
        }
    }
}
