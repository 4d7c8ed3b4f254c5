/*
 * Drains the queued rows of the unsent data table by posting each one to its stored URL on a
 * single background thread, and keeps a 30-second repeating sync running while any rows remain. A
 * public requestSync call queues performSync on the executor. performSync sends every row and
 * deletes those the server accepted or rejected with a 4xx. For types that track it, it also
 * records the outcome in connection history, then re-reads the table to start or cancel the
 * periodic task. The scheduled flag, the syncing flag and the executor are shared between caller
 * threads and the executor thread. onDestroy stops both the periodic task and the executor, and a
 * later request creates a new executor.
 */
package com.calvitia.positioning.core.database;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.models.database.UnsentDataItem;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncManager {

    /**
     * While this is true, scheduleSync returns without registering another fixed-rate task.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean(false);
    private ConnectivityManager connectivityManager = null;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> syncFuture;
    /**
     * True for the span of a performSync run; runScheduledSync skips a tick while it is set, so
     * periodic ticks don't queue more sync jobs behind a slow one.
     */
    private final AtomicBoolean syncing = new AtomicBoolean(false);

    public SyncManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /**
     * Stop the schedule of sync if it has been scheduled previously.
     */
    private synchronized void cancelSchedule() {
        // There is nothing to cancel unless a task was registered; cancel(false) lets a tick that
        // is already running finish.
        if (!scheduled.get()) return;

        if (syncFuture != null)
            syncFuture.cancel(false);

        scheduled.set(false);
    }

    /**
     * Schedule sync every 30 seconds.
     */
    private synchronized void scheduleSync(CalvitiaPrivateApi calvitiaPrivateApi) {
        if (scheduled.get()) return;
        Runnable task = () -> runScheduledSync(calvitiaPrivateApi);
        // The executor is null before first use and after onDestroy, so a single-thread pool is
        // created on demand.
        if (executor == null || executor.isShutdown())
            executor = Executors.newScheduledThreadPool(1);

        // An initial delay of 0 runs the first tick at once, then one tick every 30 seconds
        // measured from the start of each tick.
        syncFuture = executor.scheduleAtFixedRate(task, 0, 30, TimeUnit.SECONDS);
        scheduled.set(true);
    }

    private void runScheduledSync(CalvitiaPrivateApi calvitiaPrivateApi) {
        // The flag is set when the periodic task is scheduled, and again by each of its runs.
        scheduled.set(true);
        if (!syncing.get())
            requestSync(calvitiaPrivateApi);
    }

    /**
     * Fire-and-forget variant with no completion callback.
     */
    public synchronized void requestSync(CalvitiaPrivateApi calvitiaPrivateApi) {
        requestSync(null, calvitiaPrivateApi);
    }

    /**
     * Only hands performSync to the executor; with one worker thread, syncs queued on the same
     * executor run one after another, not in parallel.
     */
    public synchronized void requestSync(final Listener listener, CalvitiaPrivateApi calvitiaPrivateApi) {
        if (executor == null || executor.isShutdown())
            executor = Executors.newScheduledThreadPool(1);

        executor.execute(() -> performSync(calvitiaPrivateApi, listener));
    }

    private void performSync(CalvitiaPrivateApi calvitiaPrivateApi, Listener listener) {
        // Raised before any work so scheduled ticks that arrive meanwhile don't queue another run.
        syncing.set(true);

        // First, get all data in unsent data table and send them to server. If succeeded, delete them and mark as
        // received in history

        List<UnsentDataItem> dataItemList = null;
        UnsentDataTable unsentDataTable = new UnsentDataTable(calvitiaPrivateApi);
        // If the table can't be read, the run ends early but still clears syncing and notifies the
        // listener.
        try {
            dataItemList = UnsentDataTable.getAllUnsentDataItems();
            Logger.vv("requestSync: dataItemList Size %d", dataItemList.size());
        }
        catch (Exception e) {
            syncing.set(false);
            if (listener != null)
                listener.onSyncComplete();
            return;
        }

        Logger.vv("requestSync: NumItems: %d", dataItemList.size());
        for (UnsentDataItem item : dataItemList) {
            // Analytics rows go as the user's collection mode allows: mode 2 ("No") drops them
            // unsent, mode 1 ("Only Over WiFi") keeps them queued while the device is off Wi-Fi.
            if (UnsentDataTable.DataType.isAnalytics(item.getDataType())) {
                // The mode is read again for every analytics row, so a change made during a sync
                // applies to the rows after it.
                int analyticsCollectionMode = calvitiaPrivateApi.getAnalyticsCollectionMode();
                if (analyticsCollectionMode == 2) {
                    UnsentDataTable.deleteUnsentData(item.getDataType(), item.getTimestamp());
                    continue;
                }
                if (analyticsCollectionMode == 1 && !isOnWifi()) {
                    continue;
                }
            }
            Logger.vv("%s -> Prepare to send data to server", item.getUrl());
            // -1 means no response: if the post throws or returns null, -1/100 is 0, none of the
            // three classes match, and the row stays queued for the next run.
            int httpCode = -1;
            String msg = "";
            try {
                WebApiClient.ByteResponse response = WebApiClient.getInstance().postCompressedBytes(item.getUrl(), item.getObjectData());
                if (response != null) {
                    httpCode = response.httpCode;
                    msg = response.msg;
                }
            }
            catch (Exception e) {
            }

            // Integer division picks the status class: 201/100 is 2, 404/100 is 4 and 503/100 is
            // 5. A 302 gives 3, which leaves the row queued with no history update.
            boolean is200 = httpCode/100 == 2;
            boolean is400 = httpCode/100 == 4;
            boolean is500 = httpCode/100 == 5;

            // Only Calibration and DataCapture rows have a history entry to update.
            boolean updateHistory = UnsentDataTable.DataType.updateHistory(item.getDataType());

            String itemInfo = String.format(Locale.CANADA,"%s - (size: %d)", item.getUrl(), item.getObjectData().length);
            String strMsg = (!msg.isEmpty())? "Msg: " + msg : "";

            ConnectionHistoryTable connectionHistoryTable = new ConnectionHistoryTable(calvitiaPrivateApi);
            if (is200) {
                Logger.vv("%s: 200 success... Result received by server. %s. %s", itemInfo, (updateHistory? "Marked history as received" : "skipped history"), strMsg);
                UnsentDataTable.deleteUnsentData(item.getDataType(), item.getTimestamp());
                if (updateHistory)
                    connectionHistoryTable.updateHistoryStatus(item.getTimestamp(), 200);
            }
            else if (is400) {
                // A 4xx is treated as final: the row and its file are dropped so the payload is
                // not sent again, and history records 400 whatever the exact code.
                UnsentDataTable.deleteUnsentData(item.getDataType(), item.getTimestamp());
                if (updateHistory)
                    connectionHistoryTable.updateHistoryStatus(item.getTimestamp(), 400);
            }
            else if (is500) {
                // A 5xx keeps the row for a later attempt; only the history status changes.
                if (updateHistory)
                    connectionHistoryTable.updateHistoryStatus(item.getTimestamp(), 500);
            }
        }

        // The table is re-read to count rows skipped for Wi-Fi, kept after a 5xx or no response,
        // or added during the run. Any leftover row keeps the 30-second task alive; an empty table
        // stops it.
        try {
            dataItemList = UnsentDataTable.getAllUnsentDataItems();
        }
        catch (Exception e) {
            syncing.set(false);
            if (listener != null)
                listener.onSyncComplete();
            return;
        }
        if (dataItemList.size() == 0)
            cancelSchedule();
        else
            scheduleSync(calvitiaPrivateApi);

        syncing.set(false);
        if (listener != null)
            listener.onSyncComplete();
    }

    /**
     * Having no active network counts as not being on Wi-Fi.
     */
    private boolean isOnWifi() {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Cancels the periodic task and shuts the executor down without waiting for a sync in
     * progress; resetting both flags lets the next requestSync start over with a new executor and
     * schedule again.
     */
    public synchronized void onDestroy() {
        if (syncFuture != null)
            syncFuture.cancel(false);
        if (executor != null && !executor.isShutdown())
            executor.shutdown();

        executor = null;

        syncing.set(false);
        scheduled.set(false);
    }

    /**
     * Called at the end of a performSync run, including the early returns taken when the table
     * can't be read.
     */
    interface Listener {
        void onSyncComplete();
    }
}
