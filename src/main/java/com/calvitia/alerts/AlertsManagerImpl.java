/*
 * Process-wide alerts manager that keeps alert schedulers in step with the property the user is
 * at, and forwards core alert events to a single UI callback. Construction registers an
 * alert-event listener, a property-unload listener and a position listener on the core. It then
 * sets up schedulers for the last known property and schedules a resync every five minutes.
 * Lookups run on a lazily created single-thread executor. onDestroy removes all the listeners,
 * stops both executors and clears the singleton, so getInstance builds a new one.
 */
package com.calvitia.alerts;

import android.content.Context;

import com.google.gson.Gson;
import com.calvitia.alerts.datasource.AlertsRepository;
import com.calvitia.alerts.datasource.local.BaseAlert;
import com.calvitia.alerts.datasource.local.EmergencyAlert;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.alerts.datasource.remote.CmsEntityZone;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AlertEventCallback;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.geofence.triggers.CmsTrigger;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.network.PostFirebaseToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class AlertsManagerImpl implements AlertsManager {
    /**
     * Set by getInstance and cleared by onDestroy.
     */
    private static AlertsManagerImpl instance;
    /**
     * Both executors are created on first use by their getters, and again if the current one has
     * been shut down.
     */
    private ExecutorService mExecutorService;
    private ScheduledExecutorService mScheduledExecutorService;
    private UserAtLocationCallback userAtLocationCallback;
    private final AlertsRepository alertRepository;
    private final AlertsScheduler alertScheduler;
    /**
     * The core and the listeners added to it, kept so onDestroy removes them.
     */
    private final CoreApi coreApi;
    private CalvitiaCoreApi.PropertyDataListener propertyDataListener;
    private CoreApi.LocationManager.PositionChangeListener positionChangeListener;
    /**
     * -1 means no property is known yet; updateSync skips any value of 0 or less.
     */
    private final AtomicInteger userPositionPropertyId = new AtomicInteger(-1);
    private final AlertEventCallback alertEventCallback = new AlertEventCallback() {
        @Override
        public void onAlertEvent(int propertyId, final String triggerId, String alertId) {
            // The instanceof check also rejects a null result when the id is not cached.
            ScheduledAlert alert = AlertsManagerImpl.this.alertRepository.getAlertFromCache(alertId);
            if (alert instanceof ScheduledAlert) {
                // Parses the cached alert's stored JSON to find the trigger that fired.
                // autoDismissed is false when no trigger matches the id or the matching trigger
                // has no location.
                AlertsResponse.Alert remoteAlert = (AlertsResponse.Alert) new Gson().fromJson(alert.json, AlertsResponse.Alert.class);
                CmsTrigger relevantTrigger = (CmsTrigger) remoteAlert.communication.triggers.stream()
                        .filter(trigger -> trigger._id.equals(triggerId)).findFirst().orElse(null);
                onNotifyAlertCallbacks(alert, (relevantTrigger == null || relevantTrigger.location == null) ? false : relevantTrigger.location.autoDismissedPopup);
            }
        }

        void onNotifyAlertCallbacks(ScheduledAlert alert, boolean autoDismissed) {
            // Alert events that arrive before setUserAtLocationCallback is called are dropped.
            UserAtLocationCallback callback = AlertsManagerImpl.this.userAtLocationCallback;
            if (callback != null) {
                callback.onNotifyAlert(alert, autoDismissed);
            }
        }
    };

    public interface UserAtLocationCallback {
        void onNotifyAlert(ScheduledAlert scheduledAlert, boolean autoDismissed);
    }

    private AlertsManagerImpl(Context context, CoreApi coreApi) {
        // Uses the application context, since this singleton outlives any single activity.
        this.alertRepository = new AlertsRepository(context.getApplicationContext());
        this.alertScheduler = new AlertsScheduler(coreApi, this.alertRepository);
        this.coreApi = coreApi;
        ((CalvitiaCoreApi) coreApi).coreAlerts().addAlertEventListener(this.alertEventCallback);
        setupAlertsForUserPosition(coreApi);
        coreApi.propertyManager().addPropertyDataListener(propertyDataListener = new CalvitiaCoreApi.PropertyDataListener() {
            @Override
            protected void onUnloadPropertyData(int propertyId) {
                AlertsManagerImpl.this.alertScheduler.tearDownAlertSchedulers(propertyId);
            }
        });
        // Periodically re-syncs alerts for the property the user is at
        getScheduledExecutorService().scheduleWithFixedDelay(new Runnable() {
            @Override
            public final void run() {
                AlertsManagerImpl.this.updateSync();
            }
        }, 5L, 5L, TimeUnit.MINUTES);
    }

    private ExecutorService getExecutorService() {
        ExecutorService executorService = this.mExecutorService;
        if (executorService == null || executorService.isShutdown()) {
            this.mExecutorService = Executors.newSingleThreadExecutor();
        }
        return this.mExecutorService;
    }

    /**
     * The arguments matter only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static synchronized AlertsManager getInstance(Context context, CoreApi coreApi) {
        if (instance == null) {
            instance = new AlertsManagerImpl(context.getApplicationContext(), coreApi);
        }
        return instance;
    }

    private ScheduledExecutorService getScheduledExecutorService() {
        ScheduledExecutorService scheduledExecutorService = this.mScheduledExecutorService;
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            this.mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        return this.mScheduledExecutorService;
    }

    private void setupAlertsForUserPosition(CoreApi coreApi) {
        // Seeds the schedulers from the last known position, if there is one, before any position
        // change arrives.
        Position lastKnownPosition = coreApi.locationManager().getLastKnownPosition();
        if (lastKnownPosition != null) {
            this.alertScheduler.setupAlertSchedulers(lastKnownPosition.getPropertyId());
            this.userPositionPropertyId.set(lastKnownPosition.getPropertyId());
        }
        coreApi.locationManager().addPositionChangeListener(positionChangeListener = position -> {
            if (position != null) {
                int propertyId = position.getPropertyId();
                // Rebuilds only when the property changes. For example, moves inside property 12
                // do nothing, while a fix in property 15 sets up schedulers for 15 and stores 15.
                if (this.userPositionPropertyId.get() != propertyId) {
                    this.alertScheduler.setupAlertSchedulers(propertyId);
                    this.userPositionPropertyId.set(propertyId);
                }
            }
        });
    }

    private void updateSync() {
        if (this.userPositionPropertyId.get() <= 0) {
            return;
        }
        int propertyId = this.userPositionPropertyId.get();
        // Schedulers are rebuilt only when the repository's updateSync returns true.
        if (this.alertRepository.updateSync(propertyId)) {
            this.alertScheduler.setupAlertSchedulers(propertyId);
        }
    }

    @Override
    public List<BaseAlert> fetchAlertsByAlertIds(List<String> ids) {
        return this.alertRepository.getAlertsFromCache(ids);
    }

    @Override
    public void fetchAlertsByAlertIds(final List<String> ids, final Consumer<List<BaseAlert>> alertsCallback) {
        // The asynchronous variants share one thread, so they run in submission order and call
        // back on that thread, not the caller's.
        getExecutorService().execute(() -> alertsCallback.accept(this.alertRepository.getAlertsFromCache(ids)));
    }

    @Override
    public void fetchEmergencyAlerts(final int propertyId, final Consumer<List<EmergencyAlert>> alertsCallback) {
        getExecutorService().execute(() -> alertsCallback.accept(this.alertRepository.getEmergencyAlerts(propertyId)));
    }

    @Override
    public void fetchScheduledAlertsById(final String id, final Consumer<ScheduledAlert> alertCallback) {
        getExecutorService().execute(() -> alertCallback.accept(this.alertRepository.getAlertFromCache(id)));
    }

    @Override
    public List<ScheduledAlert> getOngoingAlertsForEntity(int propertyId, int level, int hierarchyLevel, int hierarchyType) {
        final Gson gson;
        final CmsEntityZone zone;
        List<ScheduledAlert> alertsForPropertyId = getOngoingAlertsForProperty(propertyId);
        gson = new Gson();
        // The alert's first modified location is matched with contains, so the comparison goes by
        // CmsEntityZone's equals.
        zone = new CmsEntityZone(propertyId, level, hierarchyLevel, hierarchyType);
        return alertsForPropertyId.stream().filter(Objects::nonNull).filter(scheduledAlert -> {
            com.calvitia.alerts.datasource.remote.BaseAlert alert = gson.fromJson(scheduledAlert.json, AlertsResponse.Alert.class);
            // An alert whose JSON parses to null is dropped.
            if (alert == null) {
                return false;
            }
            // Only the first modified location is checked
            Iterator<com.calvitia.alerts.datasource.remote.BaseAlert.ActionPayload.ModifiedLocation> iterator = alert.actionPayload.modifiedLocations.iterator();
            if (iterator.hasNext()) {
                return iterator.next().locations.getEntityZones().contains(zone);
            }
            return false;
        }).collect(Collectors.toList());
    }

    @Override
    public List<ScheduledAlert> getOngoingAlertsForProperty(int propertyId) {
        // Returns a fresh ArrayList, so changes made by the caller do not touch the collection the
        // scheduler returned.
        return new ArrayList<>(this.alertScheduler.getOngoingAlertsForProperty(propertyId));
    }

    @Override
    public void onDestroy() {
        ((CalvitiaCoreApi) coreApi).coreAlerts().removeAlertEventListener(this.alertEventCallback);
        coreApi.propertyManager().removePropertyDataListener(propertyDataListener);
        coreApi.locationManager().removePositionChangeListener(positionChangeListener);
        AlertsScheduler alertsScheduler = this.alertScheduler;
        if (alertsScheduler != null) {
            alertsScheduler.onDestroy();
        }
        ExecutorService executorService = this.mExecutorService;
        if (executorService != null && !executorService.isShutdown()) {
            // shutdownNow interrupts the running task and discards queued ones, so pending fetch
            // callbacks may never be called.
            this.mExecutorService.shutdownNow();
        }
        this.mExecutorService = null;
        ScheduledExecutorService scheduledExecutorService = this.mScheduledExecutorService;
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            this.mScheduledExecutorService.shutdownNow();
        }
        this.mScheduledExecutorService = null;
        // Lets the next getInstance create a new manager; this instance should not be used after
        // this.
        instance = null;
    }

    @Override
    public void registerListener(AlertsOnChangeListener callback) {
        callback.getPropertyId();
        this.alertScheduler.registerCallback(callback);
    }

    @Override
    public void sendFirebaseTokenForEmergencyAlerts(Context context, String token) {
        // Each call builds a new PostFirebaseToken with the given context.
        new PostFirebaseToken(context).sendToServer(token);
    }

    @Override
    public void setUserAtLocationCallback(UserAtLocationCallback callback) {
        // Replaces any earlier callback; passing null stops alert events from being forwarded.
        this.userAtLocationCallback = callback;
    }

    @Override
    public void unregisterListener(AlertsOnChangeListener callback) {
        // Removes the listener from the scheduler that registerListener added it to.
        this.alertScheduler.unregisterCallback(callback);
    }
}
