/*
 * Runs Wi-Fi scans in one of two ways: at a fixed rate every 30100 ms, or as one-shot scans, each
 * rescheduled after a delay computed from the scan history. start uses the fixed rate when no
 * scans are recorded, and the throttled path otherwise. A failed fixed-rate scan switches to mode
 * 1 and to the throttled path. A throttled run whose recorded gaps, and the gap to now, are all at
 * least 30100 ms switches back to the fixed rate. Both loops share the scanning flag and scanTask,
 * and on API 30+ they end in mode 3 once the platform throttle is off.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.calvitia.positioning.R;

import java.util.concurrent.TimeUnit;

/**
 * Schedules and throttles Wi-Fi scans according to system limits.
 * Makes sure scan requests don't exceed the allowed rate.
 */
final class ThrottledWifiListener extends WifiListener {
    /**
     * Delay before the first fixed-rate scan; used only when start finds the history empty.
     */
    private final long initialDelayMs = 500;
    /**
     * Used as the fixed-rate period, as the delay after a throttled scan with fewer than four
     * recorded, and as the floor for later throttled delays.
     */
    private final long intervalMs = 30100;

    public ThrottledWifiListener(
            Context context,
            DataListener dataListener,
            ScanModeListener scanModeListener,
            boolean showWarnings) {
        super(context, dataListener, scanModeListener, showWarnings);
    }

    @Override
    public synchronized void start() {
        // On API 29 with the warning on, mode 3 takes over; an active listener starts nothing.
        if (applyUnthrottledSystemMode()) return;
        if (isActive()) return;
        // The reset runs before the flag is set, so the scheduling below sees scanning as true.
        stopScanning();
        scanning.set(true);
        if (scanHistory.isEmpty())
            scheduleScan(true);
        else
            scheduleThrottledScan(true);
    }

    private void scheduleScan(boolean isFirstScan) {
        // The receiver forwards the scan results.
        registerScanReceiver();
        // A first run waits 500 ms; a return from throttled mode waits a full 30100 ms before
        // scanning again.
        if (scanning.get())
            scanTask = getScheduler().scheduleAtFixedRate(
                    this::runScan,
                    isFirstScan ? initialDelayMs : intervalMs,
                    intervalMs,
                    TimeUnit.MILLISECONDS);
    }

    private void runScan() {
        if (scanning.get()) {
            boolean success = wifiManager.startScan();
            long now = System.currentTimeMillis();
            if (success)
                recordScan(now);
            else if (!updateStaleScanMode(now)) {
                stopScanning();
                // Set again after stopScanning because scheduleThrottledScan only schedules while
                // the flag is true.
                scanning.set(true);
                // 1: throttled scan mode
                if (scanMode.get() != 1) {
                    scanMode.set(1);
                    persistScanMode();
                }
                scheduleThrottledScan(true);
            }
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !wifiManager.isScanThrottleEnabled())) {
            // 3: unthrottled scan mode
            scanMode.set(3);
            persistScanMode();
            if (scanTask != null)
                scanTask.cancel(false);
            if (scanModeListener != null)
                scanModeListener.onScanModeChange(3);
            return;
        }
        if (throttleWarningEnabled)
            handler.post(() -> Toast.makeText(
                    context,
                    "Please Disable Wi-Fi Scan Throttling in Developer Options",
                    Toast.LENGTH_LONG
            ).show());
    }

    private void scheduleThrottledScan(boolean isFirst) {
        long delay = computeThrottleDelay(isFirst);
        // Registers the receiver unless it is registered already.
        if (scanReceiver == null)
            registerScanReceiver();
        if (scanning.get())
            scanTask = getScheduler().schedule(
                    this::runThrottledScan,
                    delay,
                    TimeUnit.MILLISECONDS);
    }

    private void runThrottledScan() {
        if (scanning.get()) {
            boolean success = wifiManager.startScan();
            long now = System.currentTimeMillis();
            if (success) {
                boolean rateLimited = true;
                // With fewer than four recorded scans there is not enough history to judge, so the
                // scan is recorded and throttled pacing continues.
                if (scanHistory.size() >= 4) {
                    for (int i = 1; i < scanHistory.size(); i++) {
                        long prevTimestamp = scanHistory.get(i - 1);
                        long currTimestamp = scanHistory.get(i);

                        // Any gap under 30100 ms keeps the throttled path.
                        if ((currTimestamp - prevTimestamp) < 30100) {
                            rateLimited = false;
                            break;
                        }
                    }
                    // Fixed-rate scanning resumes only if every recorded gap and the gap to now
                    // are all at least 30100 ms. The scanReceiver is then unregistered and
                    // scheduleScan registers it again.
                    if (rateLimited) {
                        long pastDifference = now - scanHistory.get(scanHistory.size() - 1);
                        if (pastDifference < 30100) {
                            rateLimited = false;
                        }
                    }
                    // Recorded only after the gap checks, so the new timestamp is not compared
                    // with itself.
                    recordScan(now);
                    if (rateLimited) {
                        if (scanReceiver != null) {
                            context.unregisterReceiver(scanReceiver);
                            scanReceiver = null;
                        }
                        // The receiver is cleared above first, so scheduleScan's
                        // registerScanReceiver does not leave two registered.
                        scheduleScan(false);
                    } else
                        scheduleThrottledScan(false);
                } else {
                    recordScan(now);
                    scheduleThrottledScan(false);
                }
            } else if (!updateStaleScanMode(now))
                scheduleThrottledScan(false);
        }
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !wifiManager.isScanThrottleEnabled())) {
            // 3: unthrottled scan mode
            scanMode.set(3);
            persistScanMode();
            if (scanTask != null)
                scanTask.cancel(false);
            if (scanModeListener != null)
                scanModeListener.onScanModeChange(3);
            return;
        }
        if (throttleWarningEnabled)
            handler.post(() -> Toast.makeText(
                    context,
                    context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options),
                    Toast.LENGTH_LONG
            ).show());
    }

    /**
     * With at least four scans, waits until the first entry is 120000 ms old, plus a 100 ms
     * margin, and caps the wait at 120000. For example, with the first entry at 1000 and now at
     * 100000, delay is 21000 and capped is 21100; a first call returns 21100 and a later one
     * returns max(21100, 30100) = 30100.
     */
    private long computeThrottleDelay(boolean isFirst) {
        int size = scanHistory.size();
        // With fewer than four scans, a first call scans at once and a later one waits 30100 ms.
        if (size < 4) return isFirst ? 0 : intervalMs;
        long now = System.currentTimeMillis();
        long oldestTimestamp = scanHistory.get(0);
        long delay = (oldestTimestamp + 120000) - now;
        long capped = Math.min(
                delay > 0
                        ? delay + 100
                        : 0,
                120000);
        return isFirst ? capped : Math.max(capped, intervalMs);
    }
}
