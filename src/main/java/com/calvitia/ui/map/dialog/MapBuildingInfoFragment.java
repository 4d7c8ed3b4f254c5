/*
 * Cancelable dialog showing a building's description, address, phone and website. The building and
 * listener come only through the private constructor, not the argument bundle, so an instance
 * recreated by the system has neither and dismisses itself in onCreate. The close button hands
 * dismissal to the listener instead of closing itself, and onResume sizes the window to nearly the
 * full screen.
 */
package com.calvitia.ui.map.dialog;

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

import com.calvitia.positioning.coreObjects.BuildingInfo;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapBuildingInfoFragmentBinding;

public class MapBuildingInfoFragment extends DialogFragment {


    /**
     * Held only in memory, so it is lost when the system recreates the fragment.
     */
    private BuildingInfo buildingInfo;
    private MapBuildingInfoFragmentBinding binding;

    /**
     * Decides how the dialog is closed when the close button is pressed.
     */
    private MapBuildingInfoDialogListener listener;


    /**
     * Used by the system when it recreates the dialog. The building and listener are not restored,
     * so it closes.
     */
    public MapBuildingInfoFragment() {
    }

    private MapBuildingInfoFragment(BuildingInfo buildingInfo, MapBuildingInfoDialogListener listener) {
        this.buildingInfo = buildingInfo;
        this.listener = listener;
    }

    /**
     * The argument bundle stays empty; both values travel through fields only.
     */
    public static MapBuildingInfoFragment newInstance(BuildingInfo buildingInfo, MapBuildingInfoDialogListener listener) {
        MapBuildingInfoFragment fragment = new MapBuildingInfoFragment(buildingInfo, listener);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // dismissAllowingStateLoss still works if state has already been saved, as can happen
        // while the system restores the fragment.
        if (buildingInfo == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_building_info_fragment, container, false);

        // Without a building the layout is still returned, with no description text, so the close
        // button is still wired up.
        if (getContext() != null && buildingInfo != null) {
            StringBuilder bldInfo = new StringBuilder();
            // Line breaks inside the description become spaces, so it reads as one paragraph
            // before the blank line that separates it from the address, phone and website lines.
            String desc = buildingInfo.getDescription().replace("\n"," ");
            bldInfo.append(desc).append("\n\n")
                    .append(buildingInfo.getFullAddress()).append("\n")
                    .append(getString(R.string.phone)+ ": " + buildingInfo.getPhoneNumber()).append("\n")
                    .append(getString(R.string.website)+ ": " + buildingInfo.getWebsite());

            binding.setBuildingInfo(buildingInfo);
            binding.tvBuildingDescription.setText(bldInfo.toString());
        }

        binding.btnClose.setOnClickListener(this::onCloseClicked);

        return binding.getRoot();
    }


    private void onCloseClicked(View v) {
        // Dismissal is left to the listener, which receives this dialog so it can close it.
        listener.dismissBuildingInfoDialog(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Assumes the context is an Activity; the cast would fail for any other context.
        Activity activity = (Activity) getContext();
        Dialog dialog = getDialog();

        if (activity != null && dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int height = metrics.heightPixels;
            int width  = metrics.widthPixels;
            // Shrinks each dimension by 50 px; for example, a 1080×1920 screen gives a 1030×1870
            // dialog.
            width  -= 50;
            height -= 50;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(width, height);
            }

        }
    }
}
