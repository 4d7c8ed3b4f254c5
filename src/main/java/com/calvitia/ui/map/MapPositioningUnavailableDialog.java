/*
 * Shows a cancelable dialog fragment that says blue-dot positioning is unavailable, with a single
 * OK button. onCreateView inflates the layout through data binding, fills in the header, message
 * and button text from string resources, and makes the button dismiss the dialog. Each onResume
 * then sizes the dialog window from the display metrics of the host activity. The fragment holds
 * no state apart from its binding.
 */
package com.calvitia.ui.map;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapPositioningUnavailableDialogBinding;

public class MapPositioningUnavailableDialog extends DialogFragment {

    private MapPositioningUnavailableDialogBinding binding;

    public static MapPositioningUnavailableDialog newInstance(){
        return new MapPositioningUnavailableDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets back presses and outside touches close the dialog as well as the OK button.
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_positioning_unavailable_dialog, container, false);
        binding.tvNotifyingHeader.setText(getString(R.string.blue_dot_positioning_unavailable_header));
        binding.tvNotifyingMessage.setText(getString(R.string.blue_dot_positioning_unavailable_message));
        binding.btnClose.setText(getString(R.string.ok));
        binding.btnClose.setOnClickListener(this::dismissIfShowing);
        return binding.getRoot();
    }

    /**
     * getDialog() is null when the fragment is not shown as a dialog, and a dialog that is already
     * closed is skipped, so repeated taps do nothing.
     */
    private void dismissIfShowing(View v){
        Dialog dialog = getDialog();
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the fragment's context is an Activity, since the cast throws otherwise.
        Activity activity = (Activity) getContext();
        Dialog dialog = getDialog();
        if(activity != null && dialog != null){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            // Both sizes are raw pixels, not dp. On a 1080 x 2340 screen the width is 1080 - 50 =
            // 1030 and the height is 2340/2 - 110 = 1060.
            int dialogWidth = width - (int) (50);
            int dialogHeight = height/2 - (int) (55 * 2);
            if(dialog.getWindow() != null) {
                dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            }
        }
    }
}
