/*
 * Runs a positioning engine in a foreground service. onCreate builds the engine. A client that
 * holds the service through the binder calls init, which posts the ongoing notification, queues
 * engine initialization and starts the heartbeat. The heartbeat lives in a private
 * SharedPreferences file, so the static reader works with no service running. The notification's
 * stop button comes back through onStartCommand, which cancels the periodic worker and ends the
 * process.
 */
package com.calvitia.positioning;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleService;

import com.calvitia.positioning.core.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Owns the CalvitiaPrivateApi instance while the service lives. Engine init runs on a single-thread
 * executor, and every 10 minutes a heartbeat timestamp is saved that both workers read to decide
 * whether to start the engine themselves.
 */
public class CalvitiaForegroundService extends LifecycleService {
    public final String TAG = CalvitiaForegroundService.class.getSimpleName();
    private final CalvitiaForegroundService.CalvitiaForegroundServiceBinder binder = new CalvitiaForegroundService.CalvitiaForegroundServiceBinder();
    /**
     * Assigned only in createNotification on API 26 and above. Below that it stays null, so
     * onStartCommand must check it before cancelling.
     */
    private NotificationManager notificationManager;

    private ExecutorService executor;
    protected CalvitiaPrivateApi calvitiaPrivateApi;
    private ScheduledExecutorService scheduledExecutor;


    public CalvitiaForegroundService() {
        super();
    }

// region lifecycle

    public void onPause() {
        // nothing to stop
    }

    public void onResume() {
        // nothing to start
    }

    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class CalvitiaForegroundServiceBinder extends Binder {
        public CalvitiaForegroundService getCalvitiaForegroundService() {
            return CalvitiaForegroundService.this;
        }
    }

    public CalvitiaPrivateApi getCalvitiaPrivateApi() {
        return calvitiaPrivateApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This only acts if onCreate runs again on the same object. The old engine is then
        // destroyed before it is replaced.
        if (calvitiaPrivateApi != null) {
            calvitiaPrivateApi.onDestroy();
            calvitiaPrivateApi = null;
        }
        calvitiaPrivateApi = newInstanceCalvitiaPrivateApi();
    }

    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running initialization and drops any that are still queued. The
        // executors go first so that no queued task starts against the engine destroyed below.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
        executor = null;
        if (scheduledExecutor != null && !scheduledExecutor.isShutdown()) {
            scheduledExecutor.shutdownNow();
        }
        scheduledExecutor = null;
        if (calvitiaPrivateApi != null) {
            calvitiaPrivateApi.onDestroy();
        }
        calvitiaPrivateApi = null;
        super.onDestroy();
    }

    /**
     * Handles the notification's "stopService" action; a null intent also stops the process.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // The system passes a null intent when it recreates a sticky service after its process
        // died.
        if (intent == null) {
            stopForeground(true);
            // This ends the whole application process, not only this service.
            System.exit(0);
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();


        if ("stopService".equals(action)) {


            if (notificationManager != null) {
                notificationManager.cancel(ONGOING_NOTIFICATION_ID);
            }

            // Cancelling the unique periodic work keeps the background worker from starting the
            // engine again after the user asked to stop.
            CalvitiaCoreWorker.cancel(getApplicationContext());
            stopForeground(true);
            System.exit(0);

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }


// region init

    protected CalvitiaPrivateApi newInstanceCalvitiaPrivateApi() {
        // Called from onCreate. A subclass can override it to supply a different engine object.
        return new CalvitiaPrivateApi(this);
    }

    /*
     **********************************************************************************************
     *
     *    Fire and forget -> Executors.newSingleThreadExecutor()
     *
     **********************************************************************************************
     * */
    public void init(Context calvitiaContext,
                     CoreApi.CoreInitCallback coreInitCallback,
                     @NonNull CalvitiaCoreDetail calvitiaCoreDetail) {
        var foregroundServiceNotification = createNotification(getApplicationContext(), calvitiaCoreDetail.getForegroundServiceDetails());
        startForeground(ONGOING_NOTIFICATION_ID, foregroundServiceNotification);

        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // initializeCore reads the engine field when the task runs, not when it is queued. An
        // engine cleared by onDestroy in between is therefore skipped.
        executor.execute(() -> this.initializeCore(calvitiaContext, calvitiaCoreDetail, coreInitCallback));

        // keep a record
        if (scheduledExecutor == null || scheduledExecutor.isShutdown()) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        // A delay of 0 writes a timestamp at once, then again every 10 minutes, and each init call
        // adds one more such task. Workers compare truncated minutes: with the last write at
        // minute 20, a worker at minute 29 sees 9 and skips, while one at minute 31 sees 11 and
        // starts its own engine.
        scheduledExecutor.scheduleAtFixedRate(this::saveLastActiveTimestamp, 0, 10, TimeUnit.MINUTES);
    }

    // endregion

    private void initializeCore(Context context, CalvitiaCoreDetail calvitiaCoreDetail, CoreApi.CoreInitCallback initializedCalvitiaCore) {
        // Copying the field into a local means the null check and the call use the same reference,
        // even if onDestroy clears the field meanwhile.
        CalvitiaPrivateApi api = calvitiaPrivateApi;
        if (api != null) {
            api.initializeCalvitiaPrivateApi(context, calvitiaCoreDetail, initializedCalvitiaCore);
        }
    }

    /**
     * The file name and key are shared by the writer and by the static reader that both workers
     * call. Changing either one breaks that link.
     */
    private static final String SERVICE_PREF_KEY = "CalvitiaForegroundServicePref";
    private static final String LAST_ACTIVE_TIMESTAMP_KEY = "LastActiveTimestampMs";

    private void saveLastActiveTimestamp() {
        SharedPreferences pref = getSharedPreferences(SERVICE_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        long now = System.currentTimeMillis();
        editor.putLong(LAST_ACTIVE_TIMESTAMP_KEY, now);
        editor.apply();
    }

    public static long lastActiveTimestampMs(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SERVICE_PREF_KEY, Context.MODE_PRIVATE);
        // With no write yet, the default 0 is returned. A worker then subtracts 0 from the current
        // time, gets a huge minute count, and treats the service as long inactive.
        long lastActiveTimestampMs = pref.getLong(LAST_ACTIVE_TIMESTAMP_KEY, 0);
        return lastActiveTimestampMs;
    }

// endregion

    private static final int ONGOING_NOTIFICATION_ID = 148165;


    private Notification createNotification(Context notificationContext, CalvitiaForegroundServiceDetails calvitiaForegroundServiceDetails) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from API 26 on. This id must match the one given to the builder
            // below.
            String channelName = notificationContext.getString(R.string.channel_name_forground_service);
            int notificationImportance = NotificationManager.IMPORTANCE_LOW;
            @SuppressLint("WrongConstant")
            NotificationChannel chan = new NotificationChannel("com.calvitia.positioning",
                    channelName, notificationImportance);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(chan);

            builder = new Notification.Builder(this, "com.calvitia.positioning")
                    .setCategory(Notification.CATEGORY_SERVICE);
        } else {
            builder = new Notification.Builder(this)
                    .setPriority(-1)
                    .setOngoing(true);
        }

        String contentTitle = getString(R.string.foreground_service_notification_title);
        String contentText = getString(R.string.foreground_service_notification_content);

        // Null when the package has no launcher activity. The pending intent is then null too,
        // unless an activity class is supplied.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (notificationIntent != null) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        int smallIconRes = 0;
        if (calvitiaForegroundServiceDetails != null) {
            smallIconRes = calvitiaForegroundServiceDetails.getSmallIcon();
            // The supplied title and text ids are passed to getString, so they must be valid
            // string resources. Unlike the icon, a 0 here has no fallback.
            contentText = notificationContext.getString(calvitiaForegroundServiceDetails.getContentText());
            contentTitle = notificationContext.getString(calvitiaForegroundServiceDetails.getContentTitle());

            // let give the developer a chance to provide a better activity class so their intents will bring them back to themselves
            try {
                // If no activity class was set or it cannot be loaded, the exception is logged and
                // the launch intent from above is kept.
                notificationIntent = new Intent(this, calvitiaForegroundServiceDetails.getActivityClass());
            } catch (Exception exception) {
                Logger.wtf(exception, "createForegroundServiceNotification: ");
            }
        }
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same
        // target. FLAG_IMMUTABLE stops senders from filling in or changing the wrapped intent.
        PendingIntent pendingIntent = notificationIntent == null ? null
                : PendingIntent.getActivity(notificationContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 0 means no icon was supplied. A foreground notification needs one, so the app's icon
        // is shown, or the platform's location icon when the app has none.
        if (smallIconRes <= 0) {
            smallIconRes = getApplicationInfo().icon > 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_mylocation;
        }
        builder.setSmallIcon(Icon.createWithResource(notificationContext, smallIconRes));

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setContentIntent(pendingIntent);


        Intent stopServiceIntent = new Intent(this, CalvitiaForegroundService.class);
        stopServiceIntent.setAction("stopService");
        // Comes back to this service with the stopService action, the same string onStartCommand
        // checks.
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(new Notification.Action.Builder(Icon.createWithResource(notificationContext, android.R.drawable.ic_media_pause), notificationContext.getString(R.string.stop), stopPendingIntent).build());

        return builder.build();
    }
}
