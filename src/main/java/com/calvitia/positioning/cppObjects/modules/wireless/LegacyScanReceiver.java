/*
 * Handles scan broadcasts for an UnavailableWifiListener. When updated results contain at least
 * one network, it cancels the listener's pending scan task. It then stores a mode picked from the
 * API level and the throttle setting, and reports that mode to any mode listener.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * Forwards scan results for UnavailableWifiListener and sets the scan mode from the platform
 * level, but only after a non-empty result.
 */
final class LegacyScanReceiver extends BroadcastReceiver {
  final UnavailableWifiListener outer;
  LegacyScanReceiver(UnavailableWifiListener outer) {
    this.outer = outer;
  }
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    // Broadcasts whose results were not refreshed are ignored.
    if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
      if (outer.processScanResults()) {
        if (outer.scanTask != null) {
          // Passing false stops later runs but lets a run already in progress finish.
          outer.scanTask.cancel(false);
        }
        // API 30 and up asks WifiManager whether throttling is on, while any level below 28 goes
        // straight to mode 3.
        if ((Build.VERSION.SDK_INT >= 30 && !outer.wifiManager.isScanThrottleEnabled()) || Build.VERSION.SDK_INT < 28) {
          outer.scanMode.set(3);
          outer.persistScanMode();
          if (outer.scanModeListener != null) {
            outer.scanModeListener.onScanModeChange(3);
          }
        } else if ((Build.VERSION.SDK_INT >= 30 && outer.wifiManager.isScanThrottleEnabled()) || Build.VERSION.SDK_INT == 28) {
          outer.scanMode.set(1); // Throttled
          outer.persistScanMode();
          if (outer.scanModeListener != null) {
            outer.scanModeListener.onScanModeChange(1);
          }
        } else {
          // Only API 29 lands here, because every other level matches one of the two tests above.
          outer.scanMode.set(0);
          outer.persistScanMode();
          if (outer.scanModeListener != null) {
            outer.scanModeListener.onScanModeChange(0);
          }
        }
      }
    }
  }
}
