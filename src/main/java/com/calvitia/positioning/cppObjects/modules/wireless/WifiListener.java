/*
 * Base for the Wi-Fi scan listeners. It turns WifiManager scan results into a WifiDataVector for a
 * DataListener and keeps a scan mode code and a short history of scan times. Both are saved as
 * JSON in the CALVITIA_PREFERENCES store so they survive restarts. The constructor starts a
 * handler thread for broadcast delivery, then restores the history and after it the mode.
 * Receivers and scheduled tasks feed processScanResults, recordScan and the mode setters, and
 * stop() cancels the task, unregisters the receiver and shuts the scheduler down.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calvitia.corepositioning.cppObjects.swig.WifiData;
import com.calvitia.corepositioning.cppObjects.swig.WifiDataVector;
import com.calvitia.positioning.core.models.math.CircularArrayList;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

class WifiListener {
  /**
   * Receives one vector for each scan pass that found at least one network.
   */
  interface DataListener {
    void addWifiData(WifiDataVector data);
  }

  interface ScanModeListener {
    void onScanModeChange(int mode);
  }

  protected final Context context;
  protected final DataListener dataListener;
  protected final ScanModeListener scanModeListener;
  protected final WifiManager wifiManager;

  protected static final Gson gson = new Gson();

  /**
   * Null while no receiver is registered; stopScanning resets it, so a repeated stop skips
   * unregistering.
   */
  protected BroadcastReceiver scanReceiver = null;
  protected final AtomicBoolean scanning = new AtomicBoolean(false);
  /**
   * Mode codes as named by describeScanMode: -1 unavailable, 0 unknown, 1 throttled, 2
   * unthrottled, 3 unthrottled system. It is read across threads.
   */
  protected final AtomicInteger scanMode = new AtomicInteger(0);
  protected ScheduledExecutorService scheduler = null;
  protected ScheduledFuture scanTask = null;
  protected boolean throttleWarningEnabled;
  protected final SharedPreferences prefs;

  protected Handler handler;
  protected final int scanHistorySize = 4;
  protected final long historyWindowMillis = 120_000L; // 120 seconds
  /**
   * Holds recent scan times and is created with room for scanHistorySize entries. Every access in
   * this class locks on the list itself.
   */
  protected final CircularArrayList<Long> scanHistory = new CircularArrayList<>(scanHistorySize);

  public WifiListener(final Context context, final DataListener dataListener,
                      final ScanModeListener scanModeListener, final boolean throttleWarningEnabled) {
    this.throttleWarningEnabled = throttleWarningEnabled;
    // Broadcasts are delivered on this thread's looper (see registerScanReceiver), which keeps
    // result processing off the caller's thread.
    final HandlerThread handlerThread = new HandlerThread("WifiListener");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());

    this.context = context;
    this.dataListener = dataListener;
    this.scanModeListener = scanModeListener;
    wifiManager = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    prefs = context.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);
    loadScanHistory();
    String modeJson = prefs.getString("WIFI_SCAN_MODE", "");
    // An empty string means nothing was saved yet, so the mode starts at 0 (Unknown).
    if (modeJson != null && !modeJson.isEmpty()) {
      scanMode.set(gson.fromJson(modeJson, Integer.class));
    } else {
      scanMode.set(0);
    }
    describeScanMode(scanMode.get());
  }

  public final void setThrottleWarningEnabled(boolean enabled) {
    this.throttleWarningEnabled = enabled;
  }

  public final Integer getScanMode() {
    return scanMode.get();
  }

  public synchronized void start() {}

  public final synchronized void stop() {
    stopScanning();
  }

  protected final void stopScanning() {
    try {
      // Cleared first so that isActive reports false even if a later step throws.
      scanning.set(false);
      if (scanTask != null) scanTask.cancel(false);
      if (scanReceiver != null) {
        context.unregisterReceiver(scanReceiver);
        scanReceiver = null;
      }
      shutdownScheduler();
    } catch (final Exception exception) {
      ErrorHelper.getError(exception);
    }
  }

  protected final boolean isActive() {
    return scanning.get() && scheduler != null && !scheduler.isShutdown();
  }

  /**
   * Replaces scanReceiver with one that only forwards refreshed results and handles loss of scan
   * availability. Unlike ThrottleAwareScanReceiver, it never starts a scan.
   */
  protected final void registerScanReceiver() {
    scanReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
          if (intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
            processScanResults();
          }
        }
        if (Build.VERSION.SDK_INT >= 30 && intent.getAction().equals(WifiManager.ACTION_WIFI_SCAN_AVAILABILITY_CHANGED)) {
          boolean isAvailable = intent.getBooleanExtra(WifiManager.EXTRA_SCAN_AVAILABLE, false);
          // Acts once per loss of availability; a later notice that scanning is available does not
          // restore the earlier mode here.
          if (!isAvailable && scanMode.get() != -1) {
            scanMode.set(-1);
            persistScanMode();
            if (scanTask != null) scanTask.cancel(false);
            if (scanModeListener != null) {
              scanModeListener.onScanModeChange(-1);
            }
          }
        }
      }
    }
    ;
    final IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    if (Build.VERSION.SDK_INT >= 30) {
      intentFilter.addAction(WifiManager.ACTION_WIFI_SCAN_AVAILABILITY_CHANGED);
    }
    // The handler makes onReceive run on the WifiListener thread instead of the main thread.
    context.registerReceiver(scanReceiver, intentFilter, null, handler);
  }

  /**
   * Builds one WifiData for each scan result and returns true only when at least one was found. An
   * empty scan leaves the DataListener uncalled.
   */
  protected final boolean processScanResults() {
    final WifiDataVector wifiDataVector = new WifiDataVector();
    for (ScanResult result : wifiManager.getScanResults()) {
      // BSSIDs are lower-cased, and a missing BSSID or SSID becomes an empty string, so WifiData
      // never receives null for either.
      final String bssid = result.BSSID != null ? result.BSSID.toLowerCase() : "";
      final String ssid = result.SSID != null ? result.SSID : "";
      // The channelWidth index doubles 20 MHz per step up to 3. For example, 2 gives 2^2 * 20 = 80
      // and 3 gives 160. Index 4 (80+80 MHz) counts as 160 and index 5 (320 MHz) as 320.
      final int widthIndex = result.channelWidth == ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ ? 3
          : (result.channelWidth == 5 ? 4 : result.channelWidth);
      // Index 0 gives 20 and index 1 gives 40; the double power is exact for these small values
      // before the int cast.
      final int channelWidthMhz = (int) Math.pow(2.0, (double) widthIndex) * 20;
      final WifiData model = new WifiData(bssid, ssid, result.level, 0.0f, 1, result.frequency,
          result.centerFreq0, result.centerFreq1, channelWidthMhz);
      wifiDataVector.add(model);
    }
    if (wifiDataVector.isEmpty()) return false;
    if (dataListener != null) dataListener.addWifiData(wifiDataVector);
    return true;
  }

  /**
   * Adds the time, copies the whole history in a second locked step, and saves that copy. apply()
   * writes the preferences asynchronously.
   */
  protected final void recordScan(final long timestamp) {
    synchronized (scanHistory) {
      scanHistory.add(timestamp);
    }
    final ArrayList<Long> historyCopy;
    // Create a thread-safe COPY of the list
    synchronized (scanHistory) {
      historyCopy = new ArrayList<>(scanHistory.subList(0, scanHistory.size()));
    }
    historyCopy.size();
    // Serialize the COPY
    final String json = gson.toJson(historyCopy);
    prefs.edit().putString("WIFI_SCAN_HISTORY", json).apply();
  }

  /**
   * Restores saved times, keeping only those strictly before now and less than 120,000 ms old.
   * With now at 1,000,000, the time 900,000 is kept, while 870,000 and a future 1,000,500 are
   * dropped.
   */
  private void loadScanHistory() {
    final String json = prefs.getString("WIFI_SCAN_HISTORY", "");
    synchronized (scanHistory) {
      scanHistory.clear();
      final long now = System.currentTimeMillis();
      if (json != null && !json.isEmpty()) {
        final Type listType = new TypeToken<ArrayList<Long>>() {}.getType();
        final ArrayList<Long> loaded = gson.fromJson(json, listType);
        for (int i = 0; i < loaded.size(); i++) {
          final Long t = loaded.get(i);
          if (t != null && t < now && (now - t) < historyWindowMillis) {
            scanHistory.add(t);
          }
        }
      }
      scanHistory.size();
    }
  }

  /**
   * Stores the current mode as a JSON number under WIFI_SCAN_MODE, for example 3.
   */
  protected final void persistScanMode() {
    describeScanMode(scanMode.get());
    final String json = gson.toJson(scanMode.get());
    prefs.edit().putString("WIFI_SCAN_MODE", json).apply();
  }

  /**
   * Picks mode 3 when throttling is off on API 30 and up or the level is under 28, and mode 1 when
   * throttling is on or the level is 28. On API 29 the mode is left unchanged and false is
   * returned.
   */
  protected final boolean selectScanModeByThrottle() {
    if ((Build.VERSION.SDK_INT >= 30 && !wifiManager.isScanThrottleEnabled()) || Build.VERSION.SDK_INT < 28) {
      scanMode.set(3); // Unthrottled system
      persistScanMode();
      if (scanModeListener != null) scanModeListener.onScanModeChange(3);
      return true;
    } else if ((Build.VERSION.SDK_INT >= 30 && wifiManager.isScanThrottleEnabled()) || Build.VERSION.SDK_INT == 28) {
      scanMode.set(1); // Throttled
      persistScanMode();
      if (scanModeListener != null) scanModeListener.onScanModeChange(1);
      return true;
    }
    return false;
  }

  /**
   * Switches to mode 3 only on API 29 with warnings enabled. It returns false when mode 3 is
   * already set, leaving listeners unnotified.
   */
  protected final boolean applyUnthrottledSystemMode() {
    if (Build.VERSION.SDK_INT == 29 && throttleWarningEnabled && scanMode.get() != 3) {
      scanMode.set(3);
      persistScanMode();
      if (scanModeListener != null) scanModeListener.onScanModeChange(3);
      return true;
    }
    return false;
  }

  /**
   * Sets mode -1 when the history is empty or its last entry is more than 120,000 ms before now.
   * The check runs under the lock, and the changes are made after it.
   */
  protected final boolean updateStaleScanMode(final long now) {
    boolean shouldSetUnknown = false;
    synchronized (scanHistory) {
      if (scanHistory.isEmpty()) {
        shouldSetUnknown = true;
      } else {
        final Long lastScan = scanHistory.get(scanHistory.size() - 1);
        if (lastScan != null && (now - lastScan) > historyWindowMillis) {
          shouldSetUnknown = true;
        }
      }
    }
    if (shouldSetUnknown) {
      scanMode.set(-1);
      persistScanMode();
      if (scanTask != null) scanTask.cancel(false);
      if (scanModeListener != null) scanModeListener.onScanModeChange(-1);
      return true;
    }
    return false;
  }

  protected final ScheduledExecutorService getScheduler() {
    if (scheduler == null || scheduler.isShutdown()) {
      scheduler = Executors.newSingleThreadScheduledExecutor();
    }
    return scheduler;
  }

  private void shutdownScheduler() {
    if (scheduler != null && !scheduler.isShutdown()) {
      // shutdown() does not interrupt a running task. Clearing the field lets getScheduler build a
      // fresh executor on its next call.
      scheduler.shutdown();
    }
    scheduler = null;
  }

  /**
   * Static read of the preference the constructor uses, returning 0 when nothing is stored, for
   * callers without a listener instance.
   */
  public static int readScanMode(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);
    String modeJson = prefs.getString("WIFI_SCAN_MODE", "");
    int mode = 0;
    if (modeJson != null && !modeJson.isEmpty()) {
      mode = gson.fromJson(modeJson, Integer.class);
    }
    describeScanMode(mode);
    return mode;
  }

  public static void saveScanMode(Context context, int mode) {
    SharedPreferences prefs = context.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);
    String modeJson = gson.toJson(mode);
    prefs.edit().putString("WIFI_SCAN_MODE", modeJson).apply();
    describeScanMode(mode);
  }

  /**
   * Any code not listed, including 0, maps to Unknown.
   */
  public static String describeScanMode(int mode) {
    switch (mode) {
      case 1: return "Throttled";
      case 2: return "Unthrottled";
      case 3: return "Unthrottled_System";
      case -1: return "Scanning_Unavailable";
      default: return "Unknown";
    }
  }
}
