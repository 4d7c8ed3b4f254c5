/*
 * Drives a scan loop for an UnthrottledSystemWifiListener. Each broadcast first forwards fresh
 * results. Then it either marks scanning as unavailable or throttled and stops, or starts the next
 * scan and logs its time. A refused scan lets the listener mark the mode unavailable once its scan
 * history has gone stale.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.calvitia.positioning.R;

final class ThrottleAwareScanReceiver extends BroadcastReceiver {
  final UnthrottledSystemWifiListener outer;
  ThrottleAwareScanReceiver(UnthrottledSystemWifiListener outer) {
    this.outer = outer;
  }
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
      if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
        outer.processScanResults();
      }
    }
    if (Build.VERSION.SDK_INT >= 30 && intent.getAction().equals(WifiManager.ACTION_WIFI_SCAN_AVAILABILITY_CHANGED)) {
      boolean isAvailable = intent.getBooleanExtra(WifiManager.EXTRA_SCAN_AVAILABLE, false);
      // Only the first unavailable notice acts. Once the mode is -1, later notices fall through to
      // the checks below.
      if (!isAvailable && outer.scanMode.get() != -1) {
        outer.scanMode.set(-1);
        outer.persistScanMode();
        if (outer.scanTask != null) outer.scanTask.cancel(false);
        if (outer.scanModeListener != null) {
          outer.scanModeListener.onScanModeChange(-1);
        }
        return;
      }
    }
    // While throttling is on, no new scan is started, and the mode is set to 1 again on every such
    // broadcast.
    if (Build.VERSION.SDK_INT >= 30 && outer.wifiManager.isScanThrottleEnabled()) {
      outer.scanMode.set(1); // Throttled
      outer.persistScanMode();
      if (outer.throttleWarningEnabled) {
        Toast.makeText(outer.context, outer.context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options), Toast.LENGTH_LONG).show();
      }
      if (outer.scanModeListener != null) {
        outer.scanModeListener.onScanModeChange(1);
      }
      return;
    }
    // Each broadcast that reaches this point starts another scan, so every result keeps the loop
    // going.
    final boolean started = outer.wifiManager.startScan();
    final long now = System.currentTimeMillis();
    if (started) {
      if (Build.VERSION.SDK_INT == 29 && outer.throttleWarningEnabled) {
        boolean throttled = outer.recordScanAndCheckThrottled(now);
        if (throttled) {
          Toast.makeText(outer.context, outer.context.getString(R.string.disable_wi_fi_scan_throttling_in_developer_options), Toast.LENGTH_LONG).show();
        }
      } else {
        outer.recordScan(now);
      }
    } else {
      // startScan returned false. For example, if the newest recorded scan is at 1,000,000 ms and
      // now is 1,130,000 ms, the gap of 130,000 ms exceeds the 120,000 ms window and the mode
      // becomes -1.
      outer.updateStaleScanMode(now);
    }
  }
}
