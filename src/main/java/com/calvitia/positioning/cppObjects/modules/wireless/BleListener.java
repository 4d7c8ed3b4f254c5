/*
 * Runs a continuous, unfiltered Bluetooth LE scan and turns each advertisement into a core BleData
 * record for the DataListener given at construction. Scan callbacks only post work to a private
 * HandlerThread, so conversion and delivery run one at a time on that thread. onDestroy stops the
 * scan and then ends the handler thread, after which posted results are no longer delivered.
 * toBleData reads the first manufacturer-specific entry of at least 23 bytes as a UUID plus major
 * and minor values.
 */
package com.calvitia.positioning.cppObjects.modules.wireless;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.calvitia.corepositioning.cppObjects.swig.BleData;
import com.calvitia.corepositioning.cppObjects.swig.BleDataVector;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Bluetooth endpoint.
 */
public class BleListener {

    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothLeScanner scanner;
    private final Handler handler;
    private final DataListener dataListener;

    /**
     * startScan and stopScan identify the scan by this callback instance, so both must use the
     * same one.
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each single result becomes a one-element vector, so the listener is called once per
            // advertisement.
            handler.post(() -> {
                addResult(result);
            });
        }

        private void addResult(ScanResult result) {
            BleDataVector scanResults = new BleDataVector();
            scanResults.add(toBleData(result));
            if (dataListener != null)
                dataListener.addBleData(scanResults);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results.size() == 0)
                return;

            handler.post(() -> {
                addBatchResults(results);
            });
        }

        // Delivers the whole batch in one call, keeping the order in which the scanner reported
        // the results.
        private void addBatchResults(List<ScanResult> results) {
            BleDataVector scanResults = new BleDataVector();
            for (ScanResult result : results)
                scanResults.add(toBleData(result));
            if (scanResults.size() > 0) {
                if (dataListener != null)
                    dataListener.addBleData(scanResults);
            }
        }
    };

    public BleListener(Context context, DataListener dataListener) {
        HandlerThread handlerThread = new HandlerThread("BleListener");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // getBluetoothLeScanner returns null while Bluetooth is off. Because the field is final,
        // an instance built then keeps a null scanner, and its start and stop calls do nothing.
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        this.dataListener = dataListener;
    }

    public void onDestroy() {
        try {
            if (scanner != null) {
                scanner
                        .stopScan(scanCallback);
            }
            if (bluetoothAdapter != null)
                bluetoothAdapter.cancelDiscovery();
        } catch (Exception ex) {
            ErrorHelper.getError(ex);
        }
        // quitSafely lets messages that are already due run and then stops the looper. The scan is
        // stopped first so no new results are posted.
        handler.getLooper().quitSafely();
    }

    public synchronized void startListening() {
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) // fast scans
                .build();

        try {
            if (scanner != null) {
                // Null filters report every advertisement the adapter sees, and low-latency mode
                // favours fast, frequent scans.
                scanner.startScan(
                        null,
                        scanSettings,
                        scanCallback
                );
            }
        } catch (Exception ex) {
            ErrorHelper.getError(ex);
        }
    }

    public synchronized void stopListening() {
        try {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        } catch (Exception ex) {
            ErrorHelper.getError(ex);
        }
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static String toHexString(byte[] bytes) {
        int length = bytes.length;
        // Each byte becomes two uppercase characters with no separator. For example, -81 masked
        // with 0xFF gives v = 175; 175 >>> 4 = 10 selects A and 175 & 0x0F = 15 selects F, giving
        // AF.
        char[] chars = new char[length << 1];
        for(int i = 0, j = 0; i < length; ++i) {
            int v = bytes[i] & 0xFF;
            chars[j++] = HEX_DIGITS[v >>> 4];
            chars[j++] = HEX_DIGITS[v & 0x0F];
        }
        return new String(chars);
    }
    static BleData toBleData(ScanResult scanResult) {
        ScanRecord scanRecord = scanResult.getScanRecord();
        BluetoothDevice bluetoothDevice = scanResult.getDevice();
        SparseArray<byte[]> manufacturerData = null;

        // bleBdAddress stays empty on every path. uuid, major and minor keep their empty and -1
        // defaults when no entry qualifies.
        String bdAddress = bluetoothDevice.getAddress() != null ? bluetoothDevice.getAddress().toLowerCase() : "";
        String bleBdAddress = "";
        String uuid = "";
        int majorValue = -1;
        int minorValue = -1;

        float rssi = scanResult.getRssi();

        if (scanRecord != null) {
            manufacturerData = scanRecord.getManufacturerSpecificData();
        }

        // A missing scan record or missing manufacturer data gives a record with only the address
        // and RSSI set.
        if (manufacturerData == null)
            return new BleData(bdAddress, bleBdAddress, rssi, uuid, majorValue, minorValue);

        // Entries are checked in SparseArray key order, by length only, and the first with at
        // least 23 bytes wins. The key itself is never compared.
        for (short idx = 0; idx < manufacturerData.size(); idx++) {
            int key = manufacturerData.keyAt(idx);
            byte[] data = manufacturerData.get(key);

            // iBeacon
            if (data != null && data.length >= 23) {
                // Bytes 2 to 17 give a 32-character hex UUID string.
                uuid = toHexString(Arrays.copyOfRange(data, 2, 18));

                // Major and minor are big-endian unsigned 16-bit values from 0 to 65535. For
                // example, bytes 0x01 0x2C give the hex text 012C, which parses to 300.
                majorValue = Integer.parseInt(toHexString(Arrays.copyOfRange(data, 18, 20)), 16);
                minorValue = Integer.parseInt(toHexString(Arrays.copyOfRange(data, 20, 22)), 16);

                return new BleData(bdAddress, bleBdAddress, rssi, uuid, majorValue, minorValue);
            }
        }

        return new BleData(bdAddress, bleBdAddress, rssi, uuid, majorValue, minorValue);
    }

    interface DataListener {
        void addBleData(BleDataVector v);
    }

    public interface StatusListener {
        boolean isBleListening();
    }
}
