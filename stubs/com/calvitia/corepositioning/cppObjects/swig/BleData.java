// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** One BLE device seen in a scan (iBeacon uuid/major/minor, or "" and -1 when none). */
public class BleData {
    private final String bdAddress;
    private final String bleBdAddress;
    private final float rssi;
    private final String uuid;
    private final int major;
    private final int minor;

    public BleData(String bdAddress, String bleBdAddress, float rssi, String uuid, int major, int minor) {
        this.bdAddress = bdAddress;
        this.bleBdAddress = bleBdAddress;
        this.rssi = rssi;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getBdAddress() {
        return bdAddress;
    }

    public String getBleBdAddress() {
        return bleBdAddress;
    }

    public float getRssi() {
        return rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
