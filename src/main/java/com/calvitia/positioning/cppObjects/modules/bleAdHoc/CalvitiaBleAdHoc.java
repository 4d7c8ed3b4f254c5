/*
 * Connects BLE advertising and scanning to the core ad hoc callback interface. Each start or stop
 * method first refreshes the advertiser or scanner from the default adapter, so a change in
 * adapter state since construction is picked up. It then acts only when that object is available
 * and the needed permission is granted. Scan results are kept only when the service data under one
 * fixed UUID is 10 or 20 bytes long. Each kept result is wrapped with the sender's address,
 * advertised tx power and RSSI, then passed to onBleAdHocDataReady, which forwards it to the
 * private API on a single worker thread.
 */
package com.calvitia.positioning.cppObjects.modules.bleAdHoc;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.BleAdHocCallback;
import com.calvitia.corepositioning.cppObjects.swig.BleAdHocProp;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.cppObjects.models.bleAdhoc.BleAdHocData;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalvitiaBleAdHoc implements BleAdHocCallback {

    /**
     * Static and public, so every instance shares these values, and they are read each time
     * startAdvertisingBleAdHoc builds its settings.
     */
    public static int bleTxMode = AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY;
    /**
     * Starts at 0, which AdvertiseSettings defines as ADVERTISE_TX_POWER_ULTRA_LOW.
     */
    public static int bleTxPower;

    private final Context context;
    private final CalvitiaPrivateApi api;
    /**
     * Only service data of exactly longDataLength or shortDataLength bytes passes the scan
     * callback; any other length is dropped.
     */
    private final int longDataLength = 20;
    private final int shortDataLength = 10;
    private final String serviceUuidText = "CDB7950D-73F1-4D4D-8E47-C090502DBD63";
    /**
     * Request codes passed to requestPermissions; the answer arrives at the activity's
     * onRequestPermissionsResult carrying these codes.
     */
    private final int requestCodeFineLocation = 1365;
    private final int requestCodeCoarseLocation = 1364;
    private boolean advertiseAvailable;
    private boolean scanAvailable;
    private BluetoothLeAdvertiser advertiser;
    private BluetoothLeScanner scanner;
    private BluetoothAdapter bluetoothAdapter;
    private ParcelUuid serviceUuid = new ParcelUuid(UUID.fromString(serviceUuidText));
    /**
     * stopAdvertising identifies the advertisement by this same callback instance. Both methods
     * are empty, so a failed start is not reported to anyone.
     */
    private final AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public final void onStartSuccess(AdvertiseSettings settingsInEffect) {
        }

        @Override
        public final void onStartFailure(int errorCode) {
        }
    };
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public final void onScanResult(int callbackType, ScanResult result) {
            if (result == null || result.getDevice() == null)
                return;

            BleAdHocData packet = null;

            // Takes the service data stored under serviceUuid. The scan has no filter, so this
            // UUID lookup and the length check are the only selection.
            byte[] packetBytes = result.getScanRecord() != null &&
                    result.getScanRecord().getServiceData() != null &&
                    result.getScanRecord().getServiceData().size() != 0 ?
                    result.getScanRecord().getServiceData(serviceUuid) : null;
            // Example: a 20-byte or 10-byte payload is forwarded, while a 15-byte payload leaves
            // packet null and is dropped.
            if (packetBytes != null &&
                    (packetBytes.length == longDataLength || packetBytes.length == shortDataLength)) {
                BleAdHocProp bleAdHocProp = new BleAdHocProp();
                bleAdHocProp.setBssid(result.getDevice().getAddress());
                // ScanRecord returns Integer.MIN_VALUE here when the advertisement carried no tx
                // power field.
                bleAdHocProp.setTxPower(result.getScanRecord().getTxPowerLevel());
                bleAdHocProp.setRxPower(result.getRssi());
                packet = new BleAdHocData(bleAdHocProp, packetBytes);
            }

            if (packet != null)
                onBleAdHocDataReady(packet.getBleAdHocProp(), packet.getBleServiceData());
        }

        @Override
        public final void onBatchScanResults(List<ScanResult> results) {
            if (results == null)
                return;

            // Each batch entry goes through the same checks as onScanResult, and a skipped entry
            // does not stop the loop.
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);

                if (result == null || result.getDevice() == null)
                    continue;

                BleAdHocData packet = null;

                byte[] packetBytes = result.getScanRecord() != null &&
                        result.getScanRecord().getServiceData() != null &&
                        result.getScanRecord().getServiceData().size() != 0 ?
                        result.getScanRecord().getServiceData(serviceUuid) : null;
                if (packetBytes != null &&
                        (packetBytes.length == longDataLength || packetBytes.length == shortDataLength)) {
                    BleAdHocProp bleAdHocProp = new BleAdHocProp();
                    bleAdHocProp.setBssid(result.getDevice().getAddress());
                    bleAdHocProp.setTxPower(result.getScanRecord().getTxPowerLevel());
                    bleAdHocProp.setRxPower(result.getRssi());
                    packet = new BleAdHocData(bleAdHocProp, packetBytes);
                }

                if (packet != null)
                    onBleAdHocDataReady(packet.getBleAdHocProp(), packet.getBleServiceData());
            }
        }

        @Override
        public final void onScanFailed(int errorCode) {
        }
    };
    /**
     * A single thread forwards packets one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public CalvitiaBleAdHoc(Context context, CalvitiaPrivateApi api) {
        this.context = context;
        this.api = api;
        // On a device without Bluetooth this is null, and both update methods then mark
        // advertising and scanning unavailable.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        updateAdvertiser();
        updateScanner();
    }

    @Override
    public void startAdvertisingBleAdHoc(byte[] bytes) {
        updateAdvertiser();

        // bytes go out as service data under serviceUuid; a receiving scanner forwards them only
        // if their length is 10 or 20.
        if (advertiseAvailable) {
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(bleTxMode)
                    .setTxPowerLevel(bleTxPower)
                    .setConnectable(false)
                    .build();

            AdvertiseData data = new AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .setIncludeTxPowerLevel(true)
                    .addServiceData(serviceUuid, bytes)
                    .build();

            // No permission is requested here: without BLUETOOTH_ADVERTISE the call does nothing.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) ==
                    PackageManager.PERMISSION_GRANTED)
                advertiser.startAdvertising(settings, data, advertiseCallback);
        }
    }

    @Override
    public void stopAdvertisingBleAdHoc() {
        updateAdvertiser();

        if (advertiseAvailable && ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) ==
                PackageManager.PERMISSION_GRANTED)
            advertiser.stopAdvertising(advertiseCallback);
    }


    @Override
    public void startListeningBleAdHoc() {
        updateScanner();

        if (scanAvailable) {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // When a location permission is missing, context must be an Activity for this cast.
            // The request is asynchronous, so the scan below does not wait for the user's answer.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        requestCodeFineLocation);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        requestCodeCoarseLocation);

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            // A null filter list lets every advertisement reach scanCallback, which does all the
            // filtering.
            if (canScan())
                scanner.startScan(null, settings, scanCallback);
        }
    }


    @Override
    public void stopListeningBleAdHoc() {
        updateScanner();

        // stopScan finds the scan by the same scanCallback instance given to startScan.
        if (scanAvailable && canScan())
            scanner.stopScan(scanCallback);
    }

    /**
     * BLUETOOTH_SCAN exists from API 31; below it, scanning needs no such permission.
     */
    private boolean canScan() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) ==
                        PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onBleAdHocDataReady(BleAdHocProp bleAdHocProp, byte[] bleServiceData) {
        // An exception from api.onBleAdHocDataReady is caught and dropped, so it never reaches the
        // scan callback or the caller.
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    api.onBleAdHocDataReady(bleAdHocProp, bleServiceData);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * When Bluetooth is off or absent, only the flag turns false and the old advertiser reference
     * is kept, so callers must test advertiseAvailable before using advertiser.
     */
    private void updateAdvertiser() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            advertiseAvailable = advertiser != null;
        } else
            advertiseAvailable = false;
    }

    /**
     * Same rule as updateAdvertiser: scanAvailable, not scanner, tells whether scanning can be
     * used.
     */
    private void updateScanner() {
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            scanAvailable = scanner != null;
        } else
            scanAvailable = false;
    }
}
