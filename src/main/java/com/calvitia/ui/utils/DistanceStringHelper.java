/*
 * Converts a distance in meters into a rounded whole-number value with a short unit label.
 * Imperial output uses feet or miles and metric output uses meters or kilometers, and either
 * method returns null when the rounded value would be zero. The resulting Distance formats itself
 * as text and, when its label maps to a known singular unit word, as a TtsSpan measure so screen
 * readers can speak it as a quantity.
 */
package com.calvitia.ui.utils;

import android.text.style.TtsSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitia.ui.utils.common.Settings;

public class DistanceStringHelper {

    @Nullable
    public static Distance getRoundedImperialDistanceString(double dMetersDistance) {
        final double dFeetDistance = dMetersDistance * Settings.DistanceUnits.METERS_TO_FEET;
        // Only distances strictly above 5280 ft switch to miles; e.g. 2000 m is about 6561.7 ft,
        // which gives 1.243 miles and rounds to 1.
        if (dFeetDistance > 5280) {
            final double dMilesDistance = dFeetDistance / 5280;
            final long iMilesDistance = Math.round(dMilesDistance);
            if (iMilesDistance > 0) {
                return new Distance(iMilesDistance, "miles");
            }
        } else {
            final long iFeetDistance = Math.round(dFeetDistance);
            // Anything under half a foot rounds to 0 and falls through to the null return instead
            // of producing a zero Distance.
            if (iFeetDistance > 0) {
                return new Distance(iFeetDistance, "ft");
            }
        }

        return null;
    }

    @Nullable
    public static Distance getRoundedMetricDistanceString(final double dDistance) {
        // Exactly 1000 m stays in meters; e.g. 1500 m gives 1.5 km, which Math.round rounds up to
        // 2, while 0.4 m rounds to 0 and yields null.
        if (dDistance > 1000) {
            final double dfDistance = dDistance / 1000;
            final long iDistance = Math.round(dfDistance);
            if (iDistance > 0) {
                return new Distance(iDistance, "km");
            }
        } else {
            final long iDistance = Math.round(dDistance);
            if (iDistance > 0) {
                return new Distance(iDistance, "m");
            }
        }
        return null;
    }

    public static class Distance {
        private final long value;
        private final String unit;

        public Distance(final long value, final String unit) {
            this.value = value;
            this.unit = unit;
        }

        public long getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        /**
         * Trims the label and maps it to the singular unit word TtsSpan.MeasureBuilder expects;
         * any label outside the listed spellings gives null.
         */
        public String getUnitSingular() {
            switch (unit.trim()) {
                case "km":
                case "kilometer":
                case "kilometers":
                    return "kilometer";
                case "m":
                case "meter":
                case "meters":
                    return "meter";
                case "mi":
                case "mile":
                case "miles":
                    return "mile";
                case "ft":
                case "feet":
                case "feets":
                case "foot":
                    return "foot";
            }
            return null;
        }

        public String asString() {
            // A zero value prints as empty text, though the two helpers above return null rather
            // than build one.
            if (value == 0) {
                return "";
            }

            return value + " " + unit;
        }

        @Override
        @NonNull
        public String toString() {
            if (value == 0) {
                return "";
            }

            return value + " " + unit;
        }

        /**
         * Returns null when getUnitSingular does not recognise the unit, so callers must handle a
         * missing span.
         */
        public TtsSpan asSpan() {
            final String singularUnit = getUnitSingular();
            if (singularUnit != null) {
                final TtsSpan unitTtsSpan = new TtsSpan.MeasureBuilder()
                        .setNumber(value)
                        .setUnit(singularUnit)
                        .build();
                return unitTtsSpan;
            }

            return null;
        }
    }
}
