package com.calvitia.ui.base;

import android.widget.TextView;

import com.calvitia.ui.R;
import com.calvitia.ui.utils.DistanceStringHelper;
import com.calvitia.ui.utils.common.Settings;

/**
 * Shows route distances and times in text views, in the user's distance unit.
 */
public class CustomDistanceAndTimeBinder {

    /**
     * Shows the distance rounded, as "120 m" / "2 km", or "390 ft" / "1 miles" unless the unit is
     * metric. A distance that rounds to 0 shows nothing.
     */
    public static void loadDistance(TextView textView, float distanceMeters) {
        DistanceStringHelper.Distance distance =
                Settings.getDistanceUnit(textView.getContext()) != Settings.DistanceUnits.METRIC
                        ? DistanceStringHelper.getRoundedImperialDistanceString(distanceMeters)
                        : DistanceStringHelper.getRoundedMetricDistanceString(distanceMeters);
        textView.setText(distance != null ? distance.asString() : "");
    }

    /**
     * Shows the time in whole minutes; under half a minute shows "less than 1 min".
     */
    public static void loadTime(TextView textView, double timeMinutes) {
        long minutes = Math.round(timeMinutes);
        if (minutes > 0) {
            textView.setText(textView.getContext().getString(R.string._min, minutes));
        } else {
            textView.setText(textView.getContext().getString(R.string.less_than_x_min, 1));
        }
    }
}
