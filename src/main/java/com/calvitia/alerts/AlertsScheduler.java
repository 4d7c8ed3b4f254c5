package com.calvitia.alerts;

import com.google.gson.Gson;
import com.calvitia.alerts.datasource.AlertsRepository;
import com.calvitia.alerts.datasource.local.EmergencyAlert;
import com.calvitia.alerts.datasource.local.ScheduledAlert;
import com.calvitia.alerts.datasource.remote.AlertsResponse;
import com.calvitia.alerts.datasource.remote.BaseAlert;
import com.calvitia.alerts.datasource.remote.EmergencyAlertsResponse;
import com.calvitia.alerts.services.InAppNotificationLiveDatas;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.CoreApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Follows which cached alerts of a property are on. For each property set up it checks the alerts
 * against their dates and weekly schedules at once and then every minute. A scheduled alert that
 * starts is handed to the positioning engine (whose triggers then report the user at its
 * location) and one that ends is taken back from it; emergency alerts that start are shown in the
 * in-app notification bar and taken out of it when they end. Listeners of the property are told
 * each change. All the work runs on one worker thread, in the order it was asked for.
 */
public class AlertsScheduler {
    private static final long CHECK_PERIOD_SECONDS = 60;
    private static final String[] DAY_NAMES = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

    private final CoreApi coreApi;
    private final AlertsRepository repository;
    private final Gson gson = new Gson();
    private final List<AlertsOnChangeListener> callbacks = new CopyOnWriteArrayList<>();
    /**
     * The alerts on now, per property set up; read from any thread.
     */
    private final Map<Integer, Set<ScheduledAlert>> ongoingAlerts = new ConcurrentHashMap<>();
    /**
     * Touched only on the worker thread.
     */
    private final Map<Integer, PropertyAlerts> properties = new HashMap<>();
    private ScheduledExecutorService executor;

    /**
     * The cached alerts of one property and what of them is on.
     */
    private static final class PropertyAlerts {
        final int propertyId;
        Map<ScheduledAlert, AlertsResponse.Alert> scheduledAlerts = new LinkedHashMap<>();
        Map<String, EmergencyAlertsResponse.EmergencyAlert> emergencyAlerts = new LinkedHashMap<>();
        Set<ScheduledAlert> ongoing = new HashSet<>();
        Set<String> ongoingEmergencyIds = new HashSet<>();
        ScheduledFuture<?> check;

        PropertyAlerts(int propertyId) {
            this.propertyId = propertyId;
        }
    }

    public AlertsScheduler(CoreApi coreApi, AlertsRepository repository) {
        this.coreApi = coreApi;
        this.repository = repository;
    }

    private synchronized ScheduledExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        return executor;
    }

    /**
     * (Re)reads the property's alerts from the cache and starts checking them. Ids of 0 or below
     * (no property) are ignored.
     */
    public void setupAlertSchedulers(int propertyId) {
        if (propertyId <= 0) {
            return;
        }
        ScheduledExecutorService worker = executor();
        worker.execute(() -> {
            PropertyAlerts property = properties.get(propertyId);
            if (property == null) {
                property = new PropertyAlerts(propertyId);
                properties.put(propertyId, property);
            } else if (property.check != null) {
                property.check.cancel(false);
            }
            property.scheduledAlerts = new LinkedHashMap<>();
            for (ScheduledAlert alert : repository.getScheduledAlerts(propertyId)) {
                property.scheduledAlerts.put(alert, gson.fromJson(alert.json, AlertsResponse.Alert.class));
            }
            property.emergencyAlerts = new LinkedHashMap<>();
            for (EmergencyAlert alert : repository.getEmergencyAlerts(propertyId)) {
                property.emergencyAlerts.put(alert.alertId, gson.fromJson(alert.json, EmergencyAlertsResponse.EmergencyAlert.class));
            }
            PropertyAlerts checked = property;
            check(checked);
            property.check = worker.scheduleWithFixedDelay(() -> check(checked),
                    CHECK_PERIOD_SECONDS, CHECK_PERIOD_SECONDS, TimeUnit.SECONDS);
        });
    }

    /**
     * Stops checking the property's alerts and takes them back from the positioning engine.
     */
    public void tearDownAlertSchedulers(int propertyId) {
        executor().execute(() -> {
            PropertyAlerts property = properties.remove(propertyId);
            if (property == null) {
                return;
            }
            if (property.check != null) {
                property.check.cancel(false);
            }
            ongoingAlerts.remove(propertyId);
            ((CalvitiaCoreApi) coreApi).coreAlerts().removeAlerts(propertyId);
        });
    }

    /**
     * The alerts on now in the property; empty when it is not set up.
     */
    public Collection<ScheduledAlert> getOngoingAlertsForProperty(int propertyId) {
        Set<ScheduledAlert> alerts = ongoingAlerts.get(propertyId);
        return alerts != null ? alerts : Collections.emptySet();
    }

    /**
     * Adds the listener; the alerts already on in its property reach it at once as a change from
     * none.
     */
    public void registerCallback(AlertsOnChangeListener callback) {
        callbacks.add(callback);
        Integer propertyId = callback.getPropertyId();
        if (propertyId == null) {
            return;
        }
        executor().execute(() -> {
            Set<ScheduledAlert> ongoing = ongoingAlerts.get(propertyId);
            if (ongoing != null && !ongoing.isEmpty() && callbacks.contains(callback)) {
                callback.onChangeInOngoingAlerts(new HashSet<>(), new HashSet<>(ongoing));
            }
        });
    }

    public void unregisterCallback(AlertsOnChangeListener callback) {
        callbacks.remove(callback);
    }

    /**
     * Stops all checks and forgets the listeners.
     */
    public void onDestroy() {
        ScheduledExecutorService worker;
        synchronized (this) {
            worker = executor;
            executor = null;
        }
        callbacks.clear();
        if (worker != null) {
            worker.execute(() -> {
                ongoingAlerts.clear();
                properties.clear();
            });
            worker.shutdown();
        }
    }

    private void check(PropertyAlerts property) {
        long now = System.currentTimeMillis();
        CoreApi.CoreAlerts coreAlerts = ((CalvitiaCoreApi) coreApi).coreAlerts();

        Set<ScheduledAlert> ongoing = new HashSet<>();
        property.scheduledAlerts.forEach((alert, remote) -> {
            if (remote != null && isOn(remote, now)) {
                ongoing.add(alert);
            }
        });
        Set<ScheduledAlert> previous = property.ongoing;
        Set<String> ongoingIds = new HashSet<>();
        ongoing.forEach(alert -> ongoingIds.add(alert.alertId));
        for (ScheduledAlert alert : previous) {
            if (!ongoing.contains(alert)) {
                coreAlerts.removeAlert(property.propertyId, alert.alertId);
                if (!ongoingIds.contains(alert.alertId)) {
                    InAppNotificationLiveDatas.DeactivatedLiveData.getInstance().post(alert.alertId);
                }
            }
        }
        for (ScheduledAlert alert : ongoing) {
            if (!previous.contains(alert)) {
                coreAlerts.addAlert(alert.json);
            }
        }
        property.ongoing = ongoing;
        ongoingAlerts.put(property.propertyId, Collections.unmodifiableSet(new HashSet<>(ongoing)));

        Set<String> ongoingEmergencyIds = new HashSet<>();
        property.emergencyAlerts.forEach((alertId, remote) -> {
            if (remote != null && isOn(remote, now)) {
                ongoingEmergencyIds.add(alertId);
                if (!property.ongoingEmergencyIds.contains(alertId)) {
                    InAppNotificationLiveDatas.ActivatedLiveData.getInstance().post(new EmergencyAlertNotification(remote));
                }
            }
        });
        for (String alertId : property.ongoingEmergencyIds) {
            if (!ongoingEmergencyIds.contains(alertId)) {
                InAppNotificationLiveDatas.DeactivatedLiveData.getInstance().post(alertId);
            }
        }
        property.ongoingEmergencyIds = ongoingEmergencyIds;

        if (!ongoing.equals(previous)) {
            for (AlertsOnChangeListener callback : callbacks) {
                if (callback.getPropertyId() != null && callback.getPropertyId() == property.propertyId) {
                    callback.onChangeInOngoingAlerts(new HashSet<>(previous), new HashSet<>(ongoing));
                }
            }
        }
    }

    /**
     * True when the instant lies between the alert's start (included) and end (excluded) and,
     * for a scheduled alert with a schedule, on one of its days within its times in its time zone.
     * An alert with a date that doesn't parse is off.
     */
    static boolean isOn(BaseAlert alert, long now) {
        try {
            if (alert.startDate != null && now < parseDate(alert.startDate)) {
                return false;
            }
            if (alert.endDate != null && now >= parseDate(alert.endDate)) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        if (!(alert instanceof AlertsResponse.Alert) || ((AlertsResponse.Alert) alert).schedule == null) {
            return true;
        }
        AlertsResponse.Alert.Schedule schedule = ((AlertsResponse.Alert) alert).schedule;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(schedule.timeZone != null ? schedule.timeZone : "UTC"));
        calendar.setTimeInMillis(now);
        if (schedule.daysOfWeek != null && !schedule.daysOfWeek.isEmpty()
                && !schedule.daysOfWeek.contains(DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1])) {
            return false;
        }
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int start = schedule.startTime != null ? minuteOfDay(schedule.startTime) : 0;
        int end = schedule.endTime != null ? minuteOfDay(schedule.endTime) : 24 * 60;
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }

    private static long parseDate(String isoDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(isoDate).getTime();
    }

    /**
     * "HH:mm" as minutes after midnight.
     */
    private static int minuteOfDay(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
