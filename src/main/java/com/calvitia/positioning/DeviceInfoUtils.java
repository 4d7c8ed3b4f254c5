/*
 * A static helper builds a DeviceInfo from the application context. It reads the screen size and
 * density from the display metrics, takes the network operator name, and sets the user id from
 * ANDROID_ID or from a random UUID kept in the preferences.
 */
package com.calvitia.positioning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calvitia.positioning.core.models.beans.DeviceInfo;

import java.util.UUID;

/**
 * Reads the device details the SDK reports.
 */
public class DeviceInfoUtils {
    private static final String PREFERENCES_NAME = "CALVITIA_PREFERENCES";
    private static final String USER_ID_KEY = "USER_ID";

    private DeviceInfoUtils() {
    }

    /**
     * The user id is the device's ANDROID_ID. A device without one gets a random id the first time,
     * kept in the preferences so it stays the same afterwards.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        // Every lookup below goes through the application context, whatever context the caller
        // passed.
        Context appContext = context.getApplicationContext();

        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        DeviceInfo.ScreenRes screenRes = new DeviceInfo.ScreenRes(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);

        return new DeviceInfo(getUserId(appContext), getCarrierName(appContext), screenRes);
    }

    @SuppressLint("HardwareIds")
    private static String getUserId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String userId = preferences.getString(USER_ID_KEY, null);
        // Only the first call without ANDROID_ID creates an id; apply updates the in-memory
        // preferences at once, so later calls read the same id.
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(USER_ID_KEY, userId).apply();
        }
        return userId;
    }

    private static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        // A missing telephony service or a null operator name gives an empty string instead of
        // null.
        return carrierName != null ? carrierName : "";
    }
}
