package com.calvitia.alerts;

import android.content.Context;

import com.calvitia.alerts.datasource.local.BaseAlert;
import com.calvitia.alerts.datasource.local.EmergencyAlert;
import com.calvitia.alerts.datasource.local.ScheduledAlert;

import java.util.List;
import java.util.function.Consumer;

/**
 * The alerts SDK: the property's scheduled and emergency alerts, which of them are on, and who is
 * told when that changes. Get it with {@link AlertsManagerImpl#getInstance}.
 */
public interface AlertsManager {

    /**
     * The cached alerts with these ids, read on the caller's thread.
     */
    List<BaseAlert> fetchAlertsByAlertIds(List<String> ids);

    /**
     * The cached alerts with these ids, handed to the callback on a worker thread.
     */
    void fetchAlertsByAlertIds(List<String> ids, Consumer<List<BaseAlert>> alertsCallback);

    /**
     * The cached emergency alerts of a property, handed to the callback on a worker thread.
     */
    void fetchEmergencyAlerts(int propertyId, Consumer<List<EmergencyAlert>> alertsCallback);

    /**
     * The cached scheduled alert with this id (null when unknown), handed to the callback on a
     * worker thread.
     */
    void fetchScheduledAlertsById(String id, Consumer<ScheduledAlert> alertCallback);

    /**
     * The alerts now on in the property that name this entity among their modified locations.
     */
    List<ScheduledAlert> getOngoingAlertsForEntity(int propertyId, int buildingId, int floorId, int entityId);

    /**
     * The alerts now on in the property (empty while its alerts are not scheduled).
     */
    List<ScheduledAlert> getOngoingAlertsForProperty(int propertyId);

    /**
     * Stops the schedulers and workers; the next {@link AlertsManagerImpl#getInstance} builds a new
     * manager.
     */
    void onDestroy();

    /**
     * Tells the listener of every change in the alerts on in its property.
     */
    void registerListener(AlertsOnChangeListener callback);

    void unregisterListener(AlertsOnChangeListener callback);

    /**
     * Registers the device's push token with the server, so it receives emergency alerts.
     */
    void sendFirebaseTokenForEmergencyAlerts(Context context, String token);

    /**
     * Called when the user comes to the location of an alert that is on.
     */
    void setUserAtLocationCallback(AlertsManagerImpl.UserAtLocationCallback callback);
}
