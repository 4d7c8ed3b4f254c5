/*
 * A dialog fragment gets its view model through newInstance, inflates the calibration layout and
 * listens to the view model's magnetometer accuracy. The button and a high accuracy reading both
 * close it through dismissDialog, which acts only while the dialog is showing.
 */
package com.calvitia.map.views;

import android.app.Dialog;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.map.R;
import com.calvitia.map.databinding.MapCompassInstructionDialogBinding;

/**
 * Shows how to calibrate the compass. It closes on its button, or by itself once the compass
 * reports high accuracy.
 */
public class MapCompassInstructionDialog extends DialogFragment {

    public static final String TAG = "MapCompassInstructionDialog";

    private BaseMapViewModel viewModel;

    public static MapCompassInstructionDialog newInstance(BaseMapViewModel viewModel) {
        MapCompassInstructionDialog dialog = new MapCompassInstructionDialog();
        // The view model is kept only in this field, not in the fragment arguments, so it is null
        // after the system recreates the fragment.
        dialog.viewModel = viewModel;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapCompassInstructionDialogBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.map_compass_instruction_dialog, container, false);
        binding.btnDismiss.setOnClickListener(v -> dismissDialog());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a view model (the dialog was recreated by the system) it closes only on its
        // button.
        if (viewModel != null) {
            // Observing with the view lifecycle owner removes the observer when the view is
            // destroyed.
            viewModel.getMagnetometerAccuracyLiveData().observe(getViewLifecycleOwner(), accuracy -> {
                // Accuracy values are SensorManager status constants, so a null value or any level
                // below high keeps the dialog open.
                if (accuracy != null && accuracy >= SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                    dismissDialog();
                }
            });
        }
    }

    private void dismissDialog() {
        Dialog dialog = getDialog();
        // Dismissing runs only while a dialog exists and is showing, so a second trigger after
        // closing does nothing.
        if (dialog != null && dialog.isShowing()) {
            dismiss();
        }
    }
}
