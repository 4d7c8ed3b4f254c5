/*
 * Connects the Android location, Wi-Fi scan, Wi-Fi connectivity and BLE sources to the positioning
 * API. It starts and stops each source on request, and each source calls back into this object.
 * The callback queues the data on a shared thread pool, which forwards it to the api. The
 * constructor picks a Wi-Fi listener variant from the stored scan mode and the platform version,
 * and saves the mode it settles on. onScanModeChange later swaps that listener, reports the
 * matching ThrottleMode to the api and notifies registered consumers. Atomic flags record which
 * sources are active, and a start call made while its flag is set returns at once.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.app.ActivityCompat;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.WirelessCallback;
import com.calvitia.corepositioning.cppObjects.swig.BleDataVector;
import com.calvitia.corepositioning.cppObjects.swig.LatLng;
import com.calvitia.corepositioning.cppObjects.swig.SdkMode;
import com.calvitia.corepositioning.cppObjects.swig.StringVector;
import com.calvitia.corepositioning.cppObjects.swig.ThrottleMode;
import com.calvitia.corepositioning.cppObjects.swig.WifiConnectivityState;
import com.calvitia.corepositioning.cppObjects.swig.WifiDataVector;
import com.calvitia.positioning.CalvitiaPrivateApi;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public class CalvitiaWireless implements WirelessCallback,
    BleListener.DataListener, WifiListener.DataListener,
    WifiConnectivityListener.DataListener, BleListener.StatusListener,
    WifiListener.ScanModeListener{

  private final Context context;
  private final FusedGpsLocationManager gpsLocationManager;
  private final WifiConnectivityListener wifiConnectivityListener;
  private final BleListener bleListener;

  /**
   * Each consumer receives the raw scan mode int every time onScanModeChange runs, on the thread
   * that called it.
   */
  private final List<Consumer<Integer>> throttleModeListeners = new LinkedList<>();

  /**
   * The Wi-Fi, connectivity and BLE flags are set inside pool tasks. Until the queued task runs, a
   * second start call is not blocked by them.
   */
  private final AtomicBoolean wifiListening = new AtomicBoolean(false);
  private final AtomicBoolean wifiConnectivityListening = new AtomicBoolean(false);
  private final AtomicBoolean bleListening = new AtomicBoolean(false);
  private final AtomicBoolean gpsCellularListening = new AtomicBoolean(false);

  // The Wi-Fi listener
  private WifiListener wifiListener;
  /**
   * Stays false until startWifiListening or onScanModeChange reads the SDK mode, so every listener
   * built in the constructor receives false.
   */
  private boolean calibrationMode;

  private final CalvitiaPrivateApi api;

  /**
   * Created lazily by getExecutor and recreated there after a shutdown.
   */
  private ExecutorService executor;

  /**
   * Created and started lazily by getLatestGpsLocation, and quit in onDestroy.
   */
  private HandlerThread handlerThread;

  public CalvitiaWireless(Context context, CalvitiaPrivateApi api){
    this.context = context;
    this.api = api;

    gpsLocationManager = new FusedGpsLocationManager(context);

    wifiConnectivityListener = new WifiConnectivityListener(context, this);
    bleListener = new BleListener(context, this);

    // The values follow the onScanModeChange mapping: -1 unavailable, 1 throttled, 2 unthrottled
    // scans, 3 unthrottled system, anything else unknown.
    final int scanMode = WifiListener.readScanMode(context);

    // -1: scanning unavailable
    if(scanMode == -1){
      wifiListener = new UnavailableWifiListener(context, this, this, calibrationMode);
    }

    // Otherwise, on R and later the platform reports whether throttling is on, and that result
    // picks the mode instead of the resolved one.
    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // The platform answer overrides the stored mode: throttling off saves 3 and throttling on
      // saves 1. For example, a stored 2 on R with throttling on becomes 1.
      final boolean enabled = ((WifiManager) context.getApplicationContext().getSystemService(
        Context.WIFI_SERVICE)).isScanThrottleEnabled();
      // If scan throttling is disabled, the system scans unthrottled
      if( !enabled ){
        WifiListener.saveScanMode(context, 3);
        wifiListener = new UnthrottledSystemWifiListener(context, this, this, calibrationMode);
      } else {
        WifiListener.saveScanMode( context, 1 );
        wifiListener = new ThrottledWifiListener(context, this, this, calibrationMode);
      }
    }
    else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q ) {
      // If calibration, we will try using unthrottled system
      if(calibrationMode){
        wifiListener = new UnthrottledSystemWifiListener(context, this, this, calibrationMode);
      } else {
        // Otherwise, use unthrottled scans if that mode was detected
        if (scanMode == 2) {
          WifiListener.saveScanMode(context, 2);
          wifiListener = new UnthrottledScansWifiListener(context, this, this, calibrationMode);
        } else {
          // Any stored mode other than 2 is saved as 0, which onScanModeChange would map to the
          // unknown-throttle listener.
          WifiListener.saveScanMode( context, 0 );
          wifiListener = new UnknownThrottleWifiListener(context, this, this, calibrationMode);
        }
      }
    }
    else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.P ) {
      WifiListener.saveScanMode( context, 1 );
      wifiListener = new ThrottledWifiListener(context, this, this, calibrationMode);
    }
    else {
      WifiListener.saveScanMode( context, 3 );
      wifiListener = new UnthrottledSystemWifiListener(context, this, this, calibrationMode);
    }
  }

  /**
   * Sources are stopped before the pool goes down. shutdownNow interrupts running forwarding tasks
   * and discards queued ones. A later getExecutor call builds a fresh pool.
   */
  public void onDestroy() {
    unRegisterListeners();
    bleListener.onDestroy();
    if(executor != null && !executor.isShutdown()) executor.shutdownNow();
    executor = null;
    if(handlerThread != null && handlerThread.isAlive()) handlerThread.quit();
    handlerThread = null;
  }

  public void unRegisterListeners() {
    wifiListening.set(false);
    if( wifiListener != null ) {
      wifiListener.stop();
    }
    wifiConnectivityListening.set(false);
    wifiConnectivityListener.stop();
    bleListening.set(false);
    bleListener.stopListening();
    stopListeningGpsCellular();
  }

  public Integer getWifiThrottleMode(){
    return wifiListener != null ? wifiListener.getScanMode() : null;
  }
  public void addWifiThrottleModeListener(Consumer<Integer> throttleModeListener){
    throttleModeListeners.add(throttleModeListener);
  }
  public void removeWifiThrottleModeListener(Consumer<Integer> throttleModeListener){
    throttleModeListeners.remove(throttleModeListener);
  }

  @Override
  public void startListeningGpsCellular() {
    // Both a missing permission (thrown here) and a failure in requestUpdates land in the catch,
    // which leaves the flag false. The flag becomes true only after requestUpdates returns.
    if(gpsCellularListening.get()) return;
    try {
      if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
        throw new SecurityException("ACCESS_FINE_LOCATION Permission not granted.");
      }

      gpsLocationManager.requestUpdates(this::handleLocation);
      gpsCellularListening.set(true);
    } catch (Exception e) {
      gpsCellularListening.set(false);
    }
  }

  private void handleLocation(Location location) {
    // Only latitude, longitude and accuracy are passed on, through the pool like the other
    // sources.
    addGpsCellularData(new LatLng(location.getLatitude(), location.getLongitude()), location.getAccuracy());
  }

  public boolean isGpsCellularListening() {
    return gpsCellularListening.get();
  }


  @Override
  public void startListeningWifi() {
    if(wifiListening.get()) return;
    // The listener is built and started on a pool thread, not on the caller's thread.
    getExecutor().execute(this::startWifiListening);
  }

  private void startWifiListening() {
    // The SDK mode is re-read on every start, so the throttle warning is enabled only in
    // calibration mode. The flag is set before start, so a mode change arriving meanwhile restarts
    // its replacement listener.
    calibrationMode = api.getSdkMode() == SdkMode.SDK_CALIBRATION;
    if( wifiListener == null ){
      wifiListener = new UnavailableWifiListener(context, this, this, calibrationMode);
    }
    wifiListener.setThrottleWarningEnabled(calibrationMode);
    wifiListening.set(true);
    wifiListener.start();
  }

  @Override
  public void startListeningWifiConnectivity() {
    if(wifiConnectivityListening.get()) return;
    getExecutor().execute(this::startWifiConnectivityTask);
  }

  private void startWifiConnectivityTask() {
    wifiConnectivityListener.start();
    wifiConnectivityListening.set(true);
  }

  @Override
  public void startListeningBle() {
    if(bleListening.get()) return;
    getExecutor().execute(this::startBleTask);
  }

  private void startBleTask() {
    bleListener.startListening();
    bleListening.set(true);
  }

  @Override
  public void startListeningBle(StringVector stringVector) {
    // The vector is ignored; BLE listening starts unfiltered
    startListeningBle();
  }

  private void forwardGpsCellularData(LatLng latLng, float accuracy){
    api.addGpsCellularData(latLng, accuracy);
  }

  public void addGpsCellularData(LatLng latLng, float accuracy) {
    // The pool has several threads, so forwarded batches can reach the api concurrently and out of
    // arrival order.
    getExecutor().execute(() -> forwardGpsCellularData(latLng, accuracy));
  }

  private void forwardWifiData(WifiDataVector wifiDataVector){
    api.addWifiData(wifiDataVector);
  }

  @Override
  public void addWifiData(WifiDataVector wifiDataVector) {
    getExecutor().execute(() -> forwardWifiData(wifiDataVector));
  }

  private void forwardBleData(BleDataVector bleDataVector){
    api.addBleData(bleDataVector);
  }

  @Override
  public void addBleData(BleDataVector bleDataVector) {
    getExecutor().execute(() -> forwardBleData(bleDataVector));
  }

  private void forwardWifiConnectivity( WifiConnectivityState state){
    api.onWifiConnectivityUpdate(state);
  }

  @Override
  public void onWifiConnectivityUpdate(WifiConnectivityState wifiConnectivityState) {
    getExecutor().execute(() -> forwardWifiConnectivity(wifiConnectivityState));
  }

  /**
   * Blocks the caller until copyLocation counts the latch down, while the request itself runs on
   * handlerThread. If the wait is interrupted, the fresh Location still holds zeros and the result
   * is LatLng(0, 0).
   */
  public LatLng getLatestGpsLocation() {
    final Location location = new Location("gps");
    final CountDownLatch latch = new CountDownLatch(1);
    if(handlerThread == null) { handlerThread = new HandlerThread("CalvitiaWireless"); }
    if(!handlerThread.isAlive()) { handlerThread.start(); }
    new Handler(handlerThread.getLooper()).post(() -> requestOneShotLocation(location, latch));
    try { latch.await(); } catch (InterruptedException ignored) {}

    // A null fix or a failed request is stored as accuracy 0 at (0, 0), so this branch yields
    // LatLng(0, 0). Accuracy is not part of the returned value.
    if (location.getAccuracy() == 0f && location.getLatitude() == 0 && location.getLongitude() == 0) {
      return new LatLng(0, 0);
    } else {
      final double latitude = location.getLatitude();
      final double longitude = location.getLongitude();
      return new LatLng(latitude, longitude);
    }
  }

  private void requestOneShotLocation(final Location location, final CountDownLatch latch) {
    try {
      // If the request throws, the latch is still counted down with a null fix, so the waiting
      // caller is released.
      api.getLocationOneShot(context, value -> copyLocation(location, latch, value), true);
    } catch (Exception ignored) {
      copyLocation(location, latch, null);
    }
  }

  /**
   * Counting down only after the three writes makes them visible to the thread waiting on the
   * latch.
   */
  private static void copyLocation(Location location, CountDownLatch latch, Location value) {
    if (value == null) {
      location.setAccuracy(0f);
      location.setLatitude(0.0);
      location.setLongitude(0.0);
    } else {
      location.setAccuracy(value.getAccuracy());
      location.setLatitude(value.getLatitude());
      location.setLongitude(value.getLongitude());
    }
    latch.countDown();
  }

  @Override
  public boolean isBleListening() {
    return bleListening.get();
  }

  @Override
  public void onScanModeChange(int scanMode) {
    // Tear down the current Wi-Fi listener and restart with one
    // matching the new scan mode
    if( wifiListener != null ){
      wifiListener.stop();
      wifiListener = null;
    }
    // Refreshed so the replacement listener is built with the current SDK mode.
    calibrationMode = api.getSdkMode() == SdkMode.SDK_CALIBRATION;
    // Mode 0, saved on Q, falls to the default branch and reports UNKNOWN_THROTTLE.
    switch (scanMode) {
      case 1:
        wifiListener = new ThrottledWifiListener(context, this, this, calibrationMode);
        api.updateThrottleStatus(ThrottleMode.THROTTLED);
        break;
      case 2:
        wifiListener = new UnthrottledScansWifiListener(context, this, this, calibrationMode);
        api.updateThrottleStatus(ThrottleMode.UNTHROTTLED_SCANS);
        break;
      case 3:
        wifiListener = new UnthrottledSystemWifiListener(context, this, this, calibrationMode);
        api.updateThrottleStatus(ThrottleMode.UNTHROTTLED_SYSTEM);
        break;
      case -1:
        wifiListener = new UnavailableWifiListener(context, this, this, calibrationMode);
        api.updateThrottleStatus(ThrottleMode.SCANNING_UNAVAILABLE);
        break;
      default:
        wifiListener = new UnknownThrottleWifiListener(context, this, this, calibrationMode);
        api.updateThrottleStatus(ThrottleMode.UNKNOWN_THROTTLE);
    }
    // When Wi-Fi listening is off, the listener is only swapped and stays stopped until
    // startWifiListening.
    if( wifiListening.get() && wifiListener != null ){
      wifiListener.start();
    }
    WifiListener.describeScanMode(scanMode);

    throttleModeListeners.forEach((listener) -> notifyThrottleListener(scanMode, listener));
  }

  private static void notifyThrottleListener(int scanMode, Consumer<Integer> throttleModeListener) {
    throttleModeListener.accept(scanMode);
  }

  /**
   * Synchronized so concurrent callers share one pool, sized to the processor count; for example,
   * 8 cores give 8 threads.
   */
  private synchronized ExecutorService getExecutor(){
    if(executor == null || executor.isShutdown()){
      executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }
    return executor;
  }


  @Override
  public void stopListeningGpsCellular() {
    // Each stop method clears its flag before stopping the source and swallows any exception.
    try {
      gpsCellularListening.set(false);
      gpsLocationManager.stopAll();
    } catch (Exception ignored) {}
  }

  @Override
  public void stopListeningWifi() {
    try {
      wifiListening.set(false);
      if (wifiListener != null) {
        wifiListener.stop();
      }
    } catch (Exception ignored) {}
  }

  @Override
  public void stopListeningWifiConnectivity() {
    try {
      wifiConnectivityListening.set(false);
      wifiConnectivityListener.stop();
    } catch (Exception ignored) {}
  }

  @Override
  public void stopListeningBle() {
    try {
      bleListening.set(false);
      bleListener.stopListening();
    } catch (Exception ignored) {}
  }
}
