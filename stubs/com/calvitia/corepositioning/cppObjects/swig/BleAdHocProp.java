// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Radio properties of a received ad-hoc BLE packet. */
public class BleAdHocProp {
    private String bssid = "";
    private int txPower;
    private int rxPower;

    public BleAdHocProp() {
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public int getRxPower() {
        return rxPower;
    }

    public void setRxPower(int rxPower) {
        this.rxPower = rxPower;
    }
}
