/*
 * Drives Wi-Fi scans on a fixed timer. start registers a ThrottleAwareScanReceiver for scan
 * results (and, from API 30, scan availability changes), then schedules scanTick every 1000 ms,
 * starting at once. Each tick asks WifiManager for a scan and records when it started. If the
 * system reports throttling, the tick sets scanMode to 1, stops the timer and tells the listener.
 * The shared scanning flag gates every tick.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.calvitia.positioning.R;

import java.util.concurrent.TimeUnit;

final class UnthrottledSystemWifiListener extends WifiListener {

  public UnthrottledSystemWifiListener(final Context context, final DataListener dataListener,
                                       final ScanModeListener scanModeListener, final boolean throttleWarningEnabled) {
    super(context, dataListener, scanModeListener, throttleWarningEnabled);
  }

  @Override
  public synchronized final void start() {
    // Returns without registering another receiver or task while isActive() reports true.
    if (isActive()) return;
    stopScanning();
    scanning.set(true);

    scanReceiver = new ThrottleAwareScanReceiver(this);
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    if (Build.VERSION.SDK_INT >= 30) {
      intentFilter.addAction(WifiManager.ACTION_WIFI_SCAN_AVAILABILITY_CHANGED);
    }
    // Passing handler makes the receiver's callbacks run on that handler's thread; the null
    // permission places no permission requirement on the broadcaster.
    context.registerReceiver(scanReceiver, intentFilter, null, handler);
    if (scanning.get()) {
      scanTask = getScheduler()
          .scheduleAtFixedRate(this::scanTick, 0, 1000, TimeUnit.MILLISECONDS);
    }
  }

  private void scanTick() {
    if (!scanning.get()) return;

    // From API 30 the system reports throttling directly. The tick then cancels its own task
    // (false lets a running tick finish) and does not scan.
    if (Build.VERSION.SDK_INT >= 30 && wifiManager.isScanThrottleEnabled()) {
      scanMode.set(1); // Throttled
      persistScanMode();
      if (throttleWarningEnabled) {
        handler.post(() -> Toast.makeText(context, context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options), Toast.LENGTH_LONG).show());
      }
      if (scanTask != null) scanTask.cancel(false);
      if (scanModeListener != null) {
        scanModeListener.onScanModeChange(1);
      }
      return;
    }

    final boolean started = wifiManager.startScan();
    final long now = System.currentTimeMillis();

    if (started) {
      // API 29 has no such query, so throttling is judged from the timing of recent scans.
      if (Build.VERSION.SDK_INT == 29 && throttleWarningEnabled) {
        final boolean throttleDetected = recordScanAndCheckThrottled(now);
        if (throttleDetected) {
          handler.post(() -> Toast.makeText(context, context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options), Toast.LENGTH_LONG).show());
        }
      } else {
        recordScan(now);
      }
    } else {
      // A refused scan request records no time.
      updateStaleScanMode(now);
    }
  }

  boolean recordScanAndCheckThrottled(final long now) {
    if (scanHistory.size() < scanHistorySize) {
      recordScan(now);
      return false;
    }
    // oldest is read before recordScan adds now, so the comparison uses the entry that was first
    // before this scan.
    final Long oldest = scanHistory.get(0);
    recordScan(now);
    return (now - oldest) >= historyWindowMillis;
  }
}
