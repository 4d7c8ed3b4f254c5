/*
 * Asks for a scan every second from start until the platform accepts one. It then records that
 * scan's time and cancels the task, and a LegacyScanReceiver registered on handler gets the
 * results.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.util.concurrent.TimeUnit;

final class UnavailableWifiListener extends WifiListener {

  private final long scanIntervalMillis = 1000L;

  public UnavailableWifiListener(final Context context,
                                 final DataListener dataListener, final ScanModeListener scanModeListener,
                            final boolean throttleWarningEnabled) {
    super(context, dataListener, scanModeListener, throttleWarningEnabled);
  }

  @Override
  public synchronized final void start() {
    wifiManager.isScanAlwaysAvailable();
    if (isActive()) return;
    stopScanning();
    scanning.set(true);

    // Registered here for scan-result broadcasts, delivered on handler.
    scanReceiver = new LegacyScanReceiver(this);
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    context.registerReceiver(scanReceiver, intentFilter, null, handler);
    if (scanning.get()) {
      scanTask = getScheduler()
          .scheduleAtFixedRate(this::performScan, 0, scanIntervalMillis,
              TimeUnit.MILLISECONDS);
    }
  }

  private void performScan() {
    if (scanning.get() && wifiManager.startScan()) {
      recordScan(System.currentTimeMillis());
      // cancel(false) stops the repeating requests after the first accepted scan; none follow
      // until start schedules again.
      if (scanTask != null) scanTask.cancel(false);
    }
  }
}
