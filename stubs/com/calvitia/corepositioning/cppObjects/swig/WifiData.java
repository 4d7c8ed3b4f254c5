// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** One access point seen in a Wi-Fi scan. */
public class WifiData {
    private final String bssid;
    private final String ssid;
    private final int level;
    private final float distance;
    private final int count;
    private final int frequency;
    private final int centerFreq0;
    private final int centerFreq1;
    private final int channelWidthMhz;

    public WifiData(String bssid, String ssid, int level, float distance, int count, int frequency,
                    int centerFreq0, int centerFreq1, int channelWidthMhz) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.level = level;
        this.distance = distance;
        this.count = count;
        this.frequency = frequency;
        this.centerFreq0 = centerFreq0;
        this.centerFreq1 = centerFreq1;
        this.channelWidthMhz = channelWidthMhz;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    /** RSSI in dBm. */
    public int getLevel() {
        return level;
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

    public int getCenterFreq0() {
        return centerFreq0;
    }

    public int getCenterFreq1() {
        return centerFreq1;
    }

    public int getChannelWidthMhz() {
        return channelWidthMhz;
    }
}
