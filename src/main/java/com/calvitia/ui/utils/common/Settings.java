/*
 * Holds app-wide preferences in static fields grouped by topic, and persists part of them through
 * the SharedPreferences file CALVITIA_PREFERENCES. load copies the navigation flags, the time
 * pattern and the analytics mode from storage into the statics, so it must run before they are
 * read after a process restart. save writes the resolved distance unit, the time pattern and the
 * analytics mode back, and it also forwards the analytics mode to the positioning core. The
 * distance unit itself lives in PreferenceManager, and a stored AUTO is resolved from the device
 * locale on each read.
 */
package com.calvitia.ui.utils.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.icu.util.LocaleData;
import android.icu.util.ULocale;
import android.os.Build;

import androidx.annotation.IntDef;

import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.managers.PreferenceManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class Settings {
    // All static variables are cleared when process is killed by OS or swipe. To avoid losing them,
    // use "getSharedPreferences" to store, and read when needed.

    public static class AnalyticsMode {
        /**
         * Label positions are the mode values: 0 collects analytics, 1 collects only over WiFi,
         * and 2 disables collection.
         */
        public final static String[] StringArray = {"Yes", "Only Over WiFi", "No"};
        public static int current = 0;

        /**
         * Any index outside 0 to 2 falls back to 0, so a bad selection turns analytics on rather
         * than off.
         */
        public static void setAnalyticsModeByArrayIdx(final int idx) {
            switch(idx) {
                case 0:
                    AnalyticsMode.current = 0;
                    break;
                case 1:
                    AnalyticsMode.current = 1;
                    break;
                case 2:
                    AnalyticsMode.current = 2;
                    break;
                default:
                    AnalyticsMode.current = 0;
                    break;
            }
        }

        /**
         * A current value outside 0 to 2, such as an unexpected integer read by load, is reported
         * as index 0.
         */
        public static int getAnalyticsModeArrayIdx() {
            switch (AnalyticsMode.current) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
            }
            return 0;
        }

        /**
         * True for modes 0 and 1; isWifiOnly then narrows mode 1 to WiFi.
         */
        public static boolean isAnalyticsEnabled() {
            if (AnalyticsMode.current == 0 || AnalyticsMode.current == 1) {
                return true;
            }
            return false;
        }

        public static boolean isWifiOnly() {
            if (AnalyticsMode.current == 1) {
                return true;
            }
            return false;
        }
    }

    public static class DistanceUnits {
        public final static String[] StringArray = {"Meters", "Feet"};
        /**
         * Lets lint restrict int parameters annotated with DistanceUnitsTypeDef to the four
         * constants below; with SOURCE retention the annotation is dropped from compiled code.
         */
        @IntDef({NONE, METRIC, IMPERIAL, AUTO})
        @Retention(RetentionPolicy.SOURCE)
        public @interface DistanceUnitsTypeDef {}
        /**
         * NONE marks a distance preference that was never set, and setDistanceUnit depends on
         * this.
         */
        public final static int NONE = 0;
        public final static int METRIC = 1;
        public final static int IMPERIAL = 2;
        public final static int AUTO = 3;

        /**
         * DistanceStringHelper uses this factor to turn meters into feet before choosing between
         * feet and miles.
         */
        public final static double METERS_TO_FEET = 3.28084;
        public final static double KM_TO_MILES = 0.621371;
    }

    public static class DateTimePattern {
        public final static String[] StringArray = {"12 hr", "24 hr"};

        /**
         * Time-format patterns: HOUR_12 renders times like 3:05 PM, and HOUR_24 renders 15:05.
         */
        public final static String HOUR_12 = "h:mm a";
        public final static String HOUR_24 = "HH:mm";

        public static String current = HOUR_12;

        public static void setDateTimePatternByArrayIdx(final int idx) {
            switch(idx) {
                case 0:
                    DateTimePattern.current = HOUR_12;
                    break;
                case 1:
                    DateTimePattern.current = HOUR_24;
                    break;
                default:
                    DateTimePattern.current = HOUR_12;
                    break;
            }
        }

        public static int getDateTimePatternArrayIdx() {
            // A switch on a String compares with equals, so a pattern loaded from storage still
            // matches; any other string maps to index 0.
            switch (DateTimePattern.current) {
                case HOUR_12:
                    return 0;
                case HOUR_24:
                    return 1;
            }
            return 0;
        }
    }

    public static class Navigation {
        /**
         * These defaults apply until load runs, and load uses the same true defaults when a key is
         * missing.
         */
        public static boolean isAutoTilt = true;
        public static boolean isAutoRotateMap = true;
        public static boolean isAutoZoom = true;
        public static boolean isAutoFollowUser = true;
        public static boolean isNavigationMode = false;
    }

    public static boolean isEnablePromos = false;

    public static int promoBuildingId = 16;
    public static String promoEmail = "promo@contact.example";

    public static String licenseKey = "MWxKQlUhLQuXa9wikVRLBk2aCvMgDQA0anAHZCSrNNSmTqEBNX6hBmAVUX9=";
    public static String emailAddress = "EmailAddress";

    public static String deviceId;

    public static void load(final Context context) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);

        Navigation.isAutoTilt = sharedPreferences.getBoolean("NAVIGATION_TILT", true);
        Navigation.isAutoRotateMap = sharedPreferences.getBoolean("NAVIGATION_ROTATE", true);
        Navigation.isAutoZoom = sharedPreferences.getBoolean("NAVIGATION_ZOOM", true);
        Navigation.isAutoFollowUser = sharedPreferences.getBoolean("NAVIGATION_FOLLOW", true);

        // Settings "Date Time" Pattern used by DateTimePattern.current
        DateTimePattern.current = sharedPreferences.getString("DATE_TIME_PATTERN", DateTimePattern.HOUR_12);

        // Settings "Data Analytics" Mode used by AnalyticsMode.current
        AnalyticsMode.current = sharedPreferences.getInt("ANALYTICS_MODE", 0);
    }

    public static void save(final Context context, final CoreApi coreApi) {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("CALVITIA_PREFERENCES", Context.MODE_PRIVATE);

        // Stores the resolved unit from getDistanceUnit, so AUTO is saved as METRIC or IMPERIAL,
        // and load does not read this key back.
        sharedPreferences.edit().putInt("DISTANCE_UNIT", Settings.getDistanceUnit(context)).apply();

        sharedPreferences.edit().putString("DATE_TIME_PATTERN", DateTimePattern.current).apply();

        sharedPreferences.edit().putInt("ANALYTICS_MODE", AnalyticsMode.current).apply();
        // The same integer mode, 0 to 2, is handed to the positioning core's analytics manager.
        coreApi.analyticsManager().setAnalyticsCollectionMode(AnalyticsMode.current);
    }

    /**
     * Writes only while no preference exists yet (NONE), so it sets an initial unit and never
     * overrides one already chosen.
     */
    public static void setDistanceUnit(final Context context, @DistanceUnits.DistanceUnitsTypeDef int distanceUnit) {
        if (PreferenceManager.getInstance(context).getDistancePreference() == DistanceUnits.NONE) {
            PreferenceManager.getInstance(context).setDistancePreferences(distanceUnit);
        }
    }

    /**
     * Returns the stored unit unchanged unless it is AUTO, in which case the default locale
     * decides; a NONE preference comes back as NONE.
     */
    public static int getDistanceUnit(final Context context) {
        final int unit = PreferenceManager.getInstance(context).getDistancePreference();

        // Check if our PreferenceManager unit = Auto
        if (unit == DistanceUnits.AUTO) {
            // Guess unit from current locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final ULocale currentLocale = ULocale.getDefault();
                final LocaleData.MeasurementSystem measurementSystem = LocaleData.getMeasurementSystem(currentLocale);
                // ICU classifies the locale's measurement system; e.g. en_US gives US and en_GB
                // gives UK, both mapped to IMPERIAL, while de_DE gives SI and falls through to
                // METRIC.
                if (measurementSystem.equals(LocaleData.MeasurementSystem.US) || measurementSystem.equals(LocaleData.MeasurementSystem.UK)) {
                    // If metric is not predominately used by this locale,
                    // return IMPERIAL
                    return DistanceUnits.IMPERIAL;
                }
            } else {
                // Guess standard metric or imperial for devices older then P
                switch (Locale.getDefault().getCountry().toUpperCase()) {
                    // Before API 28, only the default locale's country code decides, and any
                    // country outside these four, e.g. DE, gives METRIC.
                    case "US": // Primary exception is US
                    case "GB": // United Kingdom
                    case "MM": // Myanmar
                    case "LR": // Liberia
                        // This country predominately uses imperial system
                        return DistanceUnits.IMPERIAL;
                }
            }

            // Else, default
            return DistanceUnits.METRIC;
        }

        return unit;
    }
}
