// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** One BLE device seen in a scan. */
public class BleData {
    private final String bleBdAddress;
    private final float rssi;

    public BleData(String bdAddress, String bleBdAddress, float rssi, String uuid, int major, int minor) {
        this.bleBdAddress = bleBdAddress;
        this.rssi = rssi;
    }

    public String getBleBdAddress() {
        return bleBdAddress;
    }

    public float getRssi() {
        return rssi;
    }
}
