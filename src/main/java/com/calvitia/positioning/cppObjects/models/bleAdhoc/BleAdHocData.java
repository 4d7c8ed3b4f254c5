package com.calvitia.positioning.cppObjects.models.bleAdhoc;

import com.calvitia.corepositioning.cppObjects.swig.BleAdHocProp;

/**
 * One received BLE ad-hoc packet: the signal properties and the service data it carried.
 */
public class BleAdHocData {
    private final BleAdHocProp bleAdHocProp;
    private final byte[] bleServiceData;

    public BleAdHocData(BleAdHocProp bleAdHocProp, byte[] bleServiceData) {
        this.bleAdHocProp = bleAdHocProp;
        this.bleServiceData = bleServiceData;
    }

    public BleAdHocProp getBleAdHocProp() {
        return bleAdHocProp;
    }

    /**
     * The array as given, not a copy.
     */
    public byte[] getBleServiceData() {
        return bleServiceData;
    }
}
