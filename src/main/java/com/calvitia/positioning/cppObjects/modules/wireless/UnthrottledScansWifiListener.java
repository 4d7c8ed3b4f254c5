package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.widget.Toast;

import com.calvitia.positioning.R;

import java.util.concurrent.TimeUnit;

/**
 * Calls startScan on a fixed schedule and drops from scan mode 2 to scan mode 1 once scans stop
 * being accepted for the throttle window.
 */
final class UnthrottledScansWifiListener extends WifiListener {

    // Delay before starting scan (in milliseconds)
    private final long initialDelayMs = 500;
    // How often to check if scan is allowed (in milliseconds)
    private final long periodMs = 1000;

    // Time window to check for scan throttling (in milliseconds)
    private final long throttleWindowMs = 15000;

    public UnthrottledScansWifiListener(Context context, DataListener dataListener, ScanModeListener scanModeListener, boolean isCalibrationEnabled) {
        // Call WifiListener constructor with provided parameters
        super(context, dataListener, scanModeListener, isCalibrationEnabled);
    }

    // Start continuous WiFi scanning
    @Override
    public synchronized void start() {
        // Skip if the platform level decides the mode or scanning is active
        if (selectScanModeByThrottle() || isActive()) {
            return;
        }
        // On API 29 with the warning on, mode 3 takes over
        if (applyUnthrottledSystemMode()) {
            // When applyUnthrottledSystemMode reports true, no scan is scheduled.
            return;
        }
        stopScanning(); // Reset scan state
        scanning.set(true);
        registerScanReceiver(); // Forward scan results
        // The first check runs after 500 ms and then every 1000 ms until the task is cancelled.
        if (scanning.get()) {
            // Schedule task to run after initial delay and then every period
            scanTask = getScheduler().scheduleAtFixedRate(() -> {
                // Check if scan can proceed
                checkThrottle();
            }, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
        }
    }

    // Check if scan can proceed based on throttling rules
    private void checkThrottle() {
        // Skip if scan not requested
        if (!scanning.get())
            return;

        // Request a new scan
        boolean shouldScan = wifiManager.startScan();
        long currentTime = System.currentTimeMillis();

        // Record scan time if scan was allowed
        if (shouldScan) {
            // startScan returned true, meaning the request was accepted; its time is recorded and
            // no throttle check is done.
            recordScan(currentTime);
            return;
        }

        // Skipped when no scan was accepted for 120 s, which sets mode -1
        if (updateStaleScanMode(currentTime))
            return;

        // Calculate time since last scan
        long timeSinceLast = currentTime - scanHistory.get(scanHistory.size() - 1);
        // This compares against the last entry in scanHistory. For example, an entry at 20000 and a
        // check at 36000 give 16000, which is at least 15000, so it counts as throttled.
        boolean isThrottled = timeSinceLast >= throttleWindowMs;

        // Handle throttling if detected (scan mode 2 falls back to scan mode 1)
        if (scanMode.get() == 2 && isThrottled) {
            // Only scan mode 2 falls back; in any other mode a throttled result changes nothing.
            scanMode.set(1);
            persistScanMode();

            // Stop scheduling further scans
            if (scanTask != null) {
                // cancel(false) lets a check that is already running finish, but none follow until
                // start is called again.
                scanTask.cancel(false);
            }

            // Show toast message if enabled
            if (throttleWarningEnabled) {
                handler.post(() -> Toast.makeText(context, context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options), Toast.LENGTH_LONG).show());
            }

            // Notify listener of scan mode change
            if (scanModeListener != null) {
                scanModeListener.onScanModeChange(1);
            }
        }
    }
}
