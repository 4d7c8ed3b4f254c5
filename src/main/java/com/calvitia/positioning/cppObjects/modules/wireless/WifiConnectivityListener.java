/*
 * Polls the Wi-Fi connection every 2 seconds on a single-thread scheduler and pushes a
 * WifiConnectivityState to its DataListener. start and stop are synchronized. Because stop shuts
 * the scheduler down and discards it, every start after a stop builds a fresh one.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;

import com.calvitia.corepositioning.cppObjects.swig.WifiConnectivityState;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class WifiConnectivityListener {
  interface DataListener{
    void onWifiConnectivityUpdate( WifiConnectivityState state );
  }

  private final Context context;
  private final DataListener dataListener;
  private final WifiManager wifiManager;

  private ScheduledExecutorService executor = null;
  /**
   * This is the delay between the end of one poll and the start of the next. The first poll runs
   * immediately.
   */
  private final int checkPeriod; // milliseconds

  // Are we activated right now?
  private boolean running;

  public WifiConnectivityListener(Context context, DataListener listener){
    checkPeriod = 2000;
    this.context = context;
    this.dataListener = listener;
    wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
  }

  public final synchronized void start(){
    // If the listener is not running with a live scheduler, stop clears any remnant, leaving
    // executor null, so the check below always creates a new scheduler.
    if(running && executor != null && !executor.isShutdown()) return;
    stop();
    running = true;
    if(executor == null || executor.isShutdown()){
      executor = Executors.newSingleThreadScheduledExecutor();
    }
    // Under scheduleWithFixedDelay, an exception thrown by performTask cancels all later runs.
    executor.scheduleWithFixedDelay(this::performTask, 0L, checkPeriod, TimeUnit.MILLISECONDS);
  }

  private void performTask(){
    NetworkInfo info;
    final ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    }
    else {
      return;
    }

    // With no connectivity manager or no Wi-Fi network info, nothing is reported for that round.
    if( info == null ) return;

    final WifiConnectivityState wifiConnectivityState = new WifiConnectivityState();
    if (info.isConnected()) {
      final WifiInfo wifiInfo = wifiManager.getConnectionInfo();

      wifiConnectivityState.setConnected(true);
      // A null BSSID becomes an empty string; otherwise it is lower-cased.
      wifiConnectivityState.setBssid(wifiInfo.getBSSID() != null
          ? wifiInfo.getBSSID().toLowerCase() : "");
      wifiConnectivityState.setSsid(wifiInfo.getSSID());
      wifiConnectivityState.setRss(wifiInfo.getRssi());
      wifiConnectivityState.setFrequency(wifiInfo.getFrequency());
    }
    else {
      // A disconnected state uses empty strings and zero signal and frequency.
      wifiConnectivityState.setConnected(false);
      wifiConnectivityState.setBssid("");
      wifiConnectivityState.setSsid("");
      wifiConnectivityState.setRss(0);
      wifiConnectivityState.setFrequency(0);
    }

    if( dataListener != null ){
      dataListener.onWifiConnectivityUpdate(wifiConnectivityState);
    }
  }

  public final synchronized void stop() {
    stopInternal();
  }

  private synchronized void stopInternal(){
    try {
      running = false;

      if (executor != null && !executor.isShutdown()) {
        // shutdown lets a poll already in progress finish but schedules no further ones.
        executor.shutdown();
      }
      executor = null;
    }
    catch (Exception e){
      ErrorHelper.getError(e);
    }
  }
}
