package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.widget.Toast;

import com.calvitia.positioning.R;

import java.util.concurrent.TimeUnit;

/**
 * Module controlling scanning activity to conserve resources based on Android scan throttling rules.
 */
final class WifiScanThrottler extends WifiListener {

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
    public WifiScanThrottler(Context context,
                             DataListener dataListener,
                             ScanModeListener scanModeListener,
                             boolean showThrottlingWarning) {
        super(context, dataListener, scanModeListener, showThrottlingWarning);
    }

    /**
     * Starts wifi scan listener.
     */
    @Override
    public synchronized void startListening() {
        // Returns without scheduling while Wi-Fi is off, scanning is blocked or a scan task is
        // active. This keeps repeated calls from stacking tasks.
        if (isWifiDisabled() || isScanBlocked() || hasActiveScan())
            return;

        prepareScanning();

        scanEnabled.set(true);
        resetScanMode();
        // Re-checked after resetScanMode; a task is scheduled only if the flag is still set.
        if (scanEnabled.get()) {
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
     * minutes (120,000 ms), we enter dormant mode and cancel the scheduled task.
     * 2. If the scan attempt is not successful, we check if we had anything
     * to report. Otherwise, we push the device into slumbered state and cancel the scheduled task.
     */
    private void performScheduledScan() {
        if (scanEnabled.get()) {
            boolean isScanStarted = wifiManager.startScan();
            long timestamp = System.currentTimeMillis();

            if (isScanStarted) {
                // The first four successful scans are only recorded; the two-minute check starts
                // with the fifth.
                if (scanTimestamps.size() < 4) {
                    recordScanTime(timestamp);
                    return;
                }

                // Compares against the oldest recorded timestamp. For example, oldest at 0 and now
                // at 60,000 ms gives 60,000 < 120,000, a violation.
                long elapsedTime = timestamp - scanTimestamps.get(0);
                boolean isThrottleViolated = elapsedTime < 120_000L;

                // Recorded before the mode check, so this scan is in the list whatever the
                // outcome.
                recordScanTime(timestamp);

                // Mode 2: dormant
                if (scanMode.get() != 2) {
                    if (isThrottleViolated) {
                        scanMode.set(2);
                        applyScanMode();
                        if (scanTask != null) {
                            // cancel(false) lets a running scan finish but stops further runs.
                            // Scanning stays off until startListening schedules a new task.
                            scanTask.cancel(false);
                        }
                        if (scanModeListener != null) {
                            scanModeListener.onScanModeChange(2);
                        }
                    }
                }
            } else {
                // Evaluate if we really missed anything based on the scan timestamps and activity times.
                boolean validData = hasRecentWifiActivity(timestamp) || scanTimestamps.size() < 4;
                // A failed scan counts as a miss only with no recent Wi-Fi activity and at least
                // four recorded scans.
                if (!validData) {
                    // Mode 1: slumbered
                    scanMode.set(1);
                    applyScanMode();
                    if (scanTask != null) {
                        scanTask.cancel(false);
                    }
                    // Shown only when the caller asked for throttling warnings.
                    if (showThrottlingWarning) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                    if (scanModeListener != null) {
                        scanModeListener.onScanModeChange(1);
                    }
                }
            }
        }
    }
}
