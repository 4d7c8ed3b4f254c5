package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.widget.Toast;

import com.calvitia.positioning.R;

import java.util.concurrent.TimeUnit;

/**
 * Module controlling scanning activity to conserve resources based on Android scan throttling rules.
 */
final class UnknownThrottleWifiListener extends WifiListener {

    /**
     * Initial scan delay [ms]
     */
    private final long initialScanDelayMs = 500L;

    /**
     * Scan interval [ms]
     */
    private final long scanIntervalMs = 15_000L;

    /**
     * Constructs wifi scan listener.
     *
     * @param context          Context.
     * @param dataListener     Callback for wireless data.
     * @param scanModeListener Optional callback to receive changes in scan mode. Can be null.
     */
    public UnknownThrottleWifiListener(Context context,
                             DataListener dataListener,
                             ScanModeListener scanModeListener,
                             boolean showThrottlingWarning) {
        super(context, dataListener, scanModeListener, showThrottlingWarning);
    }

    /**
     * Starts wifi scan listener.
     */
    @Override
    public synchronized void start() {
        // Returns without scheduling when the platform level or, on API 29 with the warning on,
        // mode 3 decides the mode, or when a scan task is active. This keeps repeated calls from
        // stacking tasks.
        if (selectScanModeByThrottle() || applyUnthrottledSystemMode() || isActive())
            return;

        stopScanning();

        scanning.set(true);
        registerScanReceiver();
        // Re-checked after registerScanReceiver; a task is scheduled only if the flag is still set.
        if (scanning.get()) {
            // First scan after 500 ms, then one every 15 s at a fixed rate.
            scanTask = getScheduler().scheduleAtFixedRate(
                    this::performScheduledScan,
                    initialScanDelayMs,
                    scanIntervalMs,
                    TimeUnit.MILLISECONDS
            );
        }
    }

    /**
     * 1. If we manage to start a scan, we add it to the timestamp list. If the list has more than 3
     * timestamps we check the earliest one with the latest. If the difference is shorter than 2
     * minutes (120,000 ms), scans are unthrottled (mode 2) and we cancel the scheduled task.
     * 2. If the scan attempt is not successful, we check if we had anything
     * to report. Otherwise, scans are throttled (mode 1) and we cancel the scheduled task.
     */
    private void performScheduledScan() {
        if (scanning.get()) {
            boolean isScanStarted = wifiManager.startScan();
            long timestamp = System.currentTimeMillis();

            if (isScanStarted) {
                // The first four successful scans are only recorded; the two-minute check starts
                // with the fifth.
                if (scanHistory.size() < 4) {
                    recordScan(timestamp);
                    return;
                }

                // Compares against the oldest recorded timestamp. For example, oldest at 0 and now
                // at 60,000 ms gives 60,000 < 120,000, a violation.
                long elapsedTime = timestamp - scanHistory.get(0);
                boolean isThrottleViolated = elapsedTime < 120_000L;

                // Recorded before the mode check, so this scan is in the list whatever the
                // outcome.
                recordScan(timestamp);

                // Mode 2: unthrottled scans
                if (scanMode.get() != 2) {
                    if (isThrottleViolated) {
                        scanMode.set(2);
                        persistScanMode();
                        if (scanTask != null) {
                            // cancel(false) lets a running scan finish but stops further runs.
                            // Scanning stays off until start schedules a new task.
                            scanTask.cancel(false);
                        }
                        if (scanModeListener != null) {
                            scanModeListener.onScanModeChange(2);
                        }
                    }
                }
            } else {
                // Evaluate if we really missed anything based on the scan timestamps and activity times.
                boolean validData = updateStaleScanMode(timestamp) || scanHistory.size() < 4;
                // A failed scan counts as a miss only when a scan was accepted in the last 120 s
                // (otherwise the mode becomes -1) and at least four scans are recorded.
                if (!validData) {
                    // Mode 1: throttled
                    scanMode.set(1);
                    persistScanMode();
                    if (scanTask != null) {
                        scanTask.cancel(false);
                    }
                    // Shown only when the caller asked for throttling warnings.
                    if (throttleWarningEnabled) {
                        handler.post(() -> Toast.makeText(
                                context,
                                context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options),
                                Toast.LENGTH_LONG
                        ).show());
                    }
                    if (scanModeListener != null) {
                        scanModeListener.onScanModeChange(1);
                    }
                }
            }
        }
    }
}
