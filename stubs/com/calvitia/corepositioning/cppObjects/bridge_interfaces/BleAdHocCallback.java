// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.BleAdHocProp;

/** Ad-hoc BLE radio work the engine asks of the app, and packets the app received. */
public interface BleAdHocCallback {
    void startAdvertisingBleAdHoc(byte[] payload);

    void stopAdvertisingBleAdHoc();

    void startListeningBleAdHoc();

    void stopListeningBleAdHoc();

    void onBleAdHocDataReady(BleAdHocProp bleAdHocProp, byte[] payload);
}
