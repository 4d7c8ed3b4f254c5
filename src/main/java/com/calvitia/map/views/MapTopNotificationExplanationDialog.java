/*
 * Dialog fragment that explains a map notification about sensors. An integer type selects which of
 * three panels in the inflated layout is shown, and the sensor names fill that panel's list. Both
 * values travel in the fragment arguments, so onCreate can restore them when the system recreates
 * the fragment; onResume then stretches the dialog window to full width.
 */
package com.calvitia.map.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.map.R;
import com.calvitia.map.databinding.MapTopNotificationExplanationDialogBinding;

import java.util.ArrayList;
import java.util.List;

public class MapTopNotificationExplanationDialog extends DialogFragment {

    private int type;
    private List<String> sensors;

    private MapTopNotificationExplanationDialogBinding viewBinding;

    public static final String TAG = "MapTopNotificationExplanationDialog";

    private static final String ARG_TYPE = "type";
    private static final String ARG_SENSORS = "sensors";

    /**
     * Used by the system when it recreates the fragment; type and sensors come from the arguments.
     */
    public MapTopNotificationExplanationDialog() {
    }

    /**
     * Sets the fields directly, but newInstance also writes them to the arguments, which onCreate
     * reads back over these values.
     */
    private MapTopNotificationExplanationDialog(int type, List<String> sensors) {
        this.type = type;

        this.sensors = sensors;
    }

    public static MapTopNotificationExplanationDialog newInstance(int type, List<String> sensors) {
        MapTopNotificationExplanationDialog dialog = new MapTopNotificationExplanationDialog(type, sensors);
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        // Copies into an ArrayList because Bundle stores string lists only as ArrayList; a null
        // list stays null.
        args.putStringArrayList(ARG_SENSORS, sensors == null ? null : new ArrayList<>(sensors));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their current values: those from the private
        // constructor, or 0 and null after the public one.
        if (args != null) {
            type = args.getInt(ARG_TYPE);
            sensors = args.getStringArrayList(ARG_SENSORS);
        }
        // Allows the dialog to be cancelled, for example with the back button.
        setCancelable(true);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = DataBindingUtil.inflate(inflater, R.layout.map_top_notification_explanation_dialog, container, false);

        // Type 10 shows only the missing-sensor error panel and lists every sensor name, one per
        // line; type 0 goes to showSensorWarning; type 20 shows only the unreliable-data panel;
        // any other type leaves the panels as the layout defines them.
        if (type == 10) {
            viewBinding.rlMissingSensorWarning.setVisibility(View.GONE);
            viewBinding.rlUnreliableDataError.setVisibility(View.GONE);
            viewBinding.rlMissingSensorError.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (String sensor: sensors) {
                sb.append(sensor).append("\n");
            }
            viewBinding.tvErrorMissingSensorList.setText(sb);
        } else if (type == 0) {
           showSensorWarning();
        } else if (type == 20) {
            // Unreliable data error
            viewBinding.rlMissingSensorWarning.setVisibility(View.GONE);
            viewBinding.rlMissingSensorError.setVisibility(View.GONE);
            viewBinding.rlUnreliableDataError.setVisibility(View.VISIBLE);

        }


        viewBinding.btnDismiss.setOnClickListener(this::dismissDialog);

        return viewBinding.getRoot();
    }

    /**
     * Dismisses only when a dialog exists and is showing, so a second tap or a late click does
     * nothing.
     */
    private void dismissDialog(View view) {
        final Dialog dialog = getDialog();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void showSensorWarning() {
        viewBinding.rlMissingSensorError.setVisibility(View.GONE);
        viewBinding.rlUnreliableDataError.setVisibility(View.GONE);
        viewBinding.rlMissingSensorWarning.setVisibility(View.VISIBLE);

        List<String> barometerSensor = new ArrayList<>();
        List<String> otherSensor = new ArrayList<>();

        // Splits names by a case-insensitive match against the barometer string resource; e.g.
        // that barometer name plus "Gyroscope" shows both sub-panels, with only "Gyroscope" listed
        // under the positioning delay.
        for (String sensorName: sensors) {
            if (sensorName.equalsIgnoreCase(getString(R.string.barometer))) {
                barometerSensor.add(sensorName);
            } else {
                otherSensor.add(sensorName);
            }
        }

        // A barometer entry only toggles the floor-change delay panel; its name is not listed.
        if (!barometerSensor.isEmpty()) {
            viewBinding.rlMissingSensorWarningChangingFloorDelay.setVisibility(View.VISIBLE);
        } else {
            viewBinding.rlMissingSensorWarningChangingFloorDelay.setVisibility(View.GONE);
        }

        if (!otherSensor.isEmpty()) {
            viewBinding.rlMissingSensorWarningPositioningDelay.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (String sensor: otherSensor) {
                sb.append(sensor).append("\n");
            }
            viewBinding.tvPositioningDelaySensorLists.setText(sb);
        } else {
            viewBinding.rlMissingSensorWarningPositioningDelay.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();

        if (context != null) {
            Activity activity = (Activity) context;

            Dialog dialog = getDialog();

            if (activity != null && dialog != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Window dialogWindow = dialog.getWindow();
                if (dialogWindow != null) {
                    // Width fills the parent while height follows the content; this runs on every
                    // resume, so the size is set again after returning to the screen.
                    dialogWindow.setLayout(width, height);
                }
            }
        }
    }

}
