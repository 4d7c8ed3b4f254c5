// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** One access point seen in a Wi-Fi scan. */
public class WifiData {
    private final String bssid;
    private final String ssid;
    private final float distance;
    private final int count;
    private final int frequency;

    public WifiData(String bssid, String ssid, int level, float distance, int count, int frequency,
                    int centerFreq0, int centerFreq1, int channelWidthMhz) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.distance = distance;
        this.count = count;
        this.frequency = frequency;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public float getDistance() {
        return distance;
    }

    public int getCount() {
        return count;
    }

    public int getFrequency() {
        return frequency;
    }
}
