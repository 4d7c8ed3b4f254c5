/*
 * Builds the settings screen from a data-binding layout, shows the stored distance unit, time
 * format and route options, and writes each change back through PreferenceManager. onCreateView
 * inflates the layout and calls initViews, which first attaches all listeners and then restores
 * the saved states, so restoring a control that changes state runs its listener and saves the
 * value again. The accessibility switch and the stairs, elevators and escalators switches feed
 * each other. Turning accessibility on forces an elevators-only route and locks the other three
 * switches. Choosing elevators only turns accessibility on.
 */
package com.calvitia.template_core.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.template_core.databinding.SettingsFragmentBinding;
import com.calvitia.template_core.ui.base.BaseFragment;
import com.calvitia.ui.R;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.models.beans.map.RouteOptions;
import com.calvitia.ui.utils.IconTool;
import com.calvitia.ui.utils.common.Settings;

import java.util.Locale;

public class SettingsFragment extends BaseFragment {
    /**
     * Set in onCreateView and read by every listener, so the listeners must not fire before the
     * view is inflated.
     */
    private SettingsFragmentBinding binding;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, com.calvitia.template_core.R.layout.settings_fragment, container, false);
        // Ties binding updates to the view's lifecycle rather than the fragment's, so they stop
        // when the view is destroyed.
        binding.setLifecycleOwner(getViewLifecycleOwner());

        initViews();

        CalvitiaAnalyticsApi.getInstance().updateScreen("SETTINGS");

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An observer added to a lifecycle that is already created gets onCreate right away. The
        // callback therefore runs once now and removes itself first, so later activity events
        // don't hide the map or bars again.
        getActivity().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onCreate(LifecycleOwner owner) {
                getActivity().getLifecycle().removeObserver(this);
                // activityHandler comes from BaseFragment. When it is null, the activity chrome is
                // left unchanged.
                if (activityHandler != null) {
                    activityHandler.hideMapContainer();
                    activityHandler.showToolbar();
                    activityHandler.hideBottombar();
                }
            }
        });
    }

    private void initViews() {
        // In right-to-left locales the end-side arrow is turned 180 degrees so it still points
        // toward the end of the row. One drawable is shared by all four rows.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            Bitmap bitmap = IconTool.rotateBitmapIcon(
                    BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_arrow_right_small), 180);
            BitmapDrawable flippedArrow = new BitmapDrawable(getResources(), bitmap);
            binding.tvPrivacyPolicy.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, flippedArrow, null);
            binding.tvTermOfUserPolicy.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, flippedArrow, null);
            binding.tvAttributions.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, flippedArrow, null);
            binding.tvSendFeedback.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, flippedArrow, null);
        }
        // Each link row opens its own destination in the navigation graph of the fragment's view.
        binding.tvPrivacyPolicy.setOnClickListener(view -> {
            NavController navController = Navigation.findNavController(getView());
            if (navController != null) {
                navController.navigate(com.calvitia.template_core.R.id.privacy_policy_fragment);
            }
        });
        binding.tvTermOfUserPolicy.setOnClickListener(view -> {
            NavController navController = Navigation.findNavController(getView());
            if (navController != null) {
                navController.navigate(com.calvitia.template_core.R.id.terms_of_user_policy_fragment);
            }
        });
        binding.tvAttributions.setOnClickListener(view -> {
            NavController navController = Navigation.findNavController(getView());
            if (navController != null) {
                navController.navigate(com.calvitia.template_core.R.id.attributions_fragment);
            }
        });
        binding.tvSendFeedback.setOnClickListener(view -> {
            NavController navController = Navigation.findNavController(getView());
            if (navController != null) {
                navController.navigate(com.calvitia.template_core.R.id.feedback_fragment);
            }
        });
        binding.tvDeleteMyData.setOnClickListener(view -> {
            NavController navController = Navigation.findNavController(getView());
            if (navController != null) {
                navController.navigate(com.calvitia.template_core.R.id.delete_data_fragment);
            }
        });

        // Distance units: 3 = auto, 1 = meter, 2 = feet
        binding.rgDistanceUnits.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == com.calvitia.template_core.R.id.rb_auto) {
                PreferenceManager.getInstance(getContext()).setDistancePreferences(3);
            } else if (id == com.calvitia.template_core.R.id.rb_meter) {
                PreferenceManager.getInstance(getContext()).setDistancePreferences(1);
            } else if (id == com.calvitia.template_core.R.id.rb_feet) {
                PreferenceManager.getInstance(getContext()).setDistancePreferences(2);
            }
        });

        // The pattern is put into the static Settings.DateTimePattern.current at once, so time
        // text built after this uses it. It is also saved so the choice lasts.
        binding.rgTimeFormat.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == com.calvitia.template_core.R.id.rb_12h) {
                Settings.DateTimePattern.current = "h:mm a";
                PreferenceManager.getInstance(getContext()).setTimePatternPreferences("h:mm a");
            } else if (id == com.calvitia.template_core.R.id.rb_24h) {
                Settings.DateTimePattern.current = "HH:mm";
                PreferenceManager.getInstance(getContext()).setTimePatternPreferences("HH:mm");
            } else {
                Logger.w("initViews: unknown state");
            }
        });

        // Accessibility has its own handler because turning it on or off resets the other three
        // switches. Changing one of the three only re-derives accessibility.
        binding.routeOptionsAccessibility.setOnCheckedChangeListener((compoundButton, value) -> {
            setAccessibilityOption(value);
        });

        binding.routeOptionsStairs.setOnCheckedChangeListener((compoundButton, value) -> {
            setRouteOptions();
        });

        binding.routeOptionsElevators.setOnCheckedChangeListener((compoundButton, value) -> {
            setRouteOptions();
        });

        binding.routeOptionsEscalators.setOnCheckedChangeListener((compoundButton, value) -> {
            setRouteOptions();
        });

        // Because the listeners are already attached, checking a button here fires the group
        // listener, which saves the same unit again. Any stored value other than 3 or 1 shows
        // feet.
        int userPreferredDistanceUnit = PreferenceManager.getInstance(getContext()).getDistancePreference();
        if (userPreferredDistanceUnit == 3) {
            binding.rbAuto.setChecked(true);
        } else if (userPreferredDistanceUnit == 1) {
            binding.rbMeter.setChecked(true);
        } else {
            binding.rbFeet.setChecked(true);
        }

        String userPreferredTimeValue = PreferenceManager.getInstance(getContext()).getTimeFormatPreference();
        // Any stored pattern other than "h:mm a" shows the 24-hour option.
        if (userPreferredTimeValue.equals("h:mm a")) {
            binding.rb12h.setChecked(true);
        } else {
            binding.rb24h.setChecked(true);
        }

        RouteOptions routeOptions = PreferenceManager.getInstance(getContext()).getRouteOptions();

        boolean isAccessible = routeOptions.isAccessibilityRequired();
        // Switching from off to on here runs setAccessibilityOption(true). That saves
        // elevators-only and locks the three switches before the stored elevator value is applied
        // below.
        binding.routeOptionsAccessibility.setChecked(isAccessible);
        // The saved accessibility state decides the layout. When it is on, stairs and escalators
        // are shown off and all three are locked. When it is off, the saved values are shown and
        // can be edited.
        if (isAccessible) {
            binding.routeOptionsStairs.setChecked(false);
            binding.routeOptionsElevators.setChecked(routeOptions.isAllowElevators());
            binding.routeOptionsEscalators.setChecked(false);

            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        } else {
            binding.routeOptionsStairs.setChecked(routeOptions.isAllowStairs());
            binding.routeOptionsElevators.setChecked(routeOptions.isAllowElevators());
            binding.routeOptionsEscalators.setChecked(routeOptions.isAllowEscalators());

            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        }
    }

    /**
     * Builds a fresh RouteOptions from the new switch state, updates the other three switches to
     * match and saves it. For example, isChecked true gives stairs false, elevators true and
     * escalators false, with all three locked. isChecked false allows all three and unlocks them.
     */
    private void setAccessibilityOption(boolean isChecked) {
        RouteOptions routeOptions = new RouteOptions();
        routeOptions.setAccessibilityRequired(isChecked);
        if (isChecked) {
            routeOptions.setAllowStairs(false);
            routeOptions.setAllowElevators(true);
            routeOptions.setAllowEscalators(false);

            // Each setChecked here that changes a switch runs setRouteOptions, which saves its own
            // options. The save at the end of this method comes last and wins.
            binding.routeOptionsStairs.setChecked(false);
            binding.routeOptionsElevators.setChecked(true);
            binding.routeOptionsEscalators.setChecked(false);

            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        } else {
            routeOptions.setAllowStairs(true);
            routeOptions.setAllowElevators(true);
            routeOptions.setAllowEscalators(true);

            binding.routeOptionsStairs.setChecked(true);
            binding.routeOptionsElevators.setChecked(true);
            binding.routeOptionsEscalators.setChecked(true);

            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        }
        PreferenceManager.getInstance(getContext()).addRouteOptions(routeOptions);
    }

    /**
     * Builds RouteOptions from the current switch states and decides accessibility from them. For
     * example, stairs off, elevators on and escalators off turns accessibility on. Stairs on with
     * elevators on leaves it off and keeps the switches editable.
     */
    private void setRouteOptions() {
        RouteOptions routeOptions = new RouteOptions();
        boolean isAccessible = binding.routeOptionsAccessibility.isChecked();
        boolean allowStairs = binding.routeOptionsStairs.isChecked();
        boolean allowElevators = binding.routeOptionsElevators.isChecked();
        boolean allowEscalators = binding.routeOptionsEscalators.isChecked();
        routeOptions.setAllowStairs(allowStairs);
        routeOptions.setAllowElevators(allowElevators);
        routeOptions.setAllowEscalators(allowEscalators);

        // Only elevators allowed means an accessible route. While accessibility is on, the
        // switches only change through setAccessibilityOption, which keeps it on.
        if (isAccessible || (!allowStairs && allowElevators && !allowEscalators)) {
            // If the accessibility switch was off, checking it here runs
            // setAccessibilityOption(true) first. The options saved at the end of this method then
            // replace that save.
            binding.routeOptionsAccessibility.setChecked(true);
            routeOptions.setAccessibilityRequired(true);

            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        } else {
            // With accessibility off, any combination other than elevators-only keeps it off
            // and unlocks the three switches.
            binding.routeOptionsAccessibility.setChecked(false);
            routeOptions.setAccessibilityRequired(false);

            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        }
        // Each call saves a whole new RouteOptions object, with every flag set from the switches
        // rather than merged with the stored one.
        PreferenceManager.getInstance(getContext()).addRouteOptions(routeOptions);
    }
}
