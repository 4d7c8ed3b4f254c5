package com.calvitia.template_core.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitia.template_core.ui.base.BaseFragment;

/**
 * Home outside any property (outside_home_fragment), without the bottom bar.
 * The screen itself is transparent: the map drawn under the navigation host shows through.
 */
public class OutsideHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new FrameLayout(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (activityHandler != null) {
            activityHandler.showToolbar();
            activityHandler.setToolbarHomeIconAsSideMenu();
            activityHandler.showMapContainer();
            activityHandler.hideBottombar();
        }
    }
}
