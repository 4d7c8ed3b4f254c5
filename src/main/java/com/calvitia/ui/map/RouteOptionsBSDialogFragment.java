/*
 * Shows a bottom sheet where the user picks route preferences: shortest route or the other order,
 * and whether accessibility mode, stairs, elevators and escalators are allowed. It saves them
 * through PreferenceManager. onViewCreated copies the stored RouteOptions onto the toggles, or
 * applies the non-accessible defaults when none are stored, and only then registers the change
 * listeners. From then on the transport toggles lead into syncAccessibilityState and the
 * accessibility toggle into applyAccessibility, which keep the toggles in step and both finish in
 * updateApplyButtonState. Apply reads the toggles back into a fresh RouteOptions, stores it and
 * dismisses the sheet.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MapRouteOptionsFragmentBinding;
import com.calvitia.ui.managers.PreferenceManager;
import com.calvitia.ui.models.beans.map.RouteOptions;

public class RouteOptionsBSDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "RouteOptionsBSDialogFragment";
    /**
     * Assigned in onCreateView and read by every handler below, so none of them may run before the
     * layout is inflated.
     */
    private MapRouteOptionsFragmentBinding binding;

    /**
     * Fails at attach time if the host activity does not implement CalvitiaMapUiApiProvider,
     * instead of failing later in use.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException(
                    "activity must implement " + CalvitiaMapUiApiProvider.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.map_route_options_fragment, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null result means nothing to restore, and the else branch falls back to accessibility
        // off with stairs, elevators and escalators all allowed.
        RouteOptions routeOptions = PreferenceManager.getInstance(getContext()).getRouteOptions();

        if(routeOptions != null){
            binding.routeOptionsSetRouteShortest.setChecked(routeOptions.isShortestRoute());
            // The order toggle is set as the inverse of shortest, but on Apply only the shortest
            // toggle is read back.
            binding.routeOptionsSetRouteOrder.setChecked(!routeOptions.isShortestRoute());

            final boolean accessibility = routeOptions.isAccessibilityRequired(), stairs = routeOptions.isAllowStairs(),
                    elevators = routeOptions.isAllowElevators(), escalators = routeOptions.isAllowEscalators();

            binding.routeOptionsAccessibility.setChecked(accessibility);
            binding.routeOptionsElevators.setChecked(elevators);
            binding.routeOptionsStairs.setChecked(stairs);
            binding.routeOptionsEscalators.setChecked(escalators);

            // Locks the transport toggles only for the exact profile applyAccessibility(true)
            // produces, for example accessibility on, elevators on, stairs and escalators off; any
            // other stored mix, such as accessibility on with stairs on, leaves them editable.
            if(accessibility && !stairs && elevators && !escalators) {
                binding.routeOptionsStairs.setEnabled(false);
                binding.routeOptionsElevators.setEnabled(false);
                binding.routeOptionsEscalators.setEnabled(false);
            } else {
                binding.routeOptionsStairs.setEnabled(true);
                binding.routeOptionsElevators.setEnabled(true);
                binding.routeOptionsEscalators.setEnabled(true);
            }
        }else {
            applyAccessibility(false);
        }

        // Listeners are registered after the restored values are set, so the setChecked calls
        // above do not fire the sync and preset handlers and cannot overwrite the stored state.
        binding.routeOptionsStairs.setOnCheckedChangeListener((buttonView, isChecked) ->
                onStairsChanged(buttonView, isChecked));
        binding.routeOptionsElevators.setOnCheckedChangeListener((buttonView, isChecked) ->
                onElevatorsChanged(buttonView, isChecked));
        binding.routeOptionsEscalators.setOnCheckedChangeListener((buttonView, isChecked) ->
                onEscalatorsChanged(buttonView, isChecked));
        binding.routeOptionsAccessibility.setOnCheckedChangeListener((buttonView, isChecked) ->
                onAccessibilityChanged(buttonView, isChecked));
        binding.routeOptionsApply.setOnClickListener(v ->
                onApplyClicked(v));

        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:ROUTE_OPTIONS");
    }

    /**
     * The three transport handlers ignore their arguments and re-derive the lock state from all
     * four toggles.
     */
    private void onStairsChanged(CompoundButton buttonView, boolean isChecked) {
        syncAccessibilityState();
    }

    private void onElevatorsChanged(CompoundButton buttonView, boolean isChecked) {
        syncAccessibilityState();
    }

    private void onEscalatorsChanged(CompoundButton buttonView, boolean isChecked) {
        syncAccessibilityState();
    }

    /**
     * The accessibility toggle does not merge with the user's picks; it forces one of the two
     * presets in applyAccessibility.
     */
    private void onAccessibilityChanged(CompoundButton buttonView, boolean isChecked) {
        applyAccessibility(isChecked);
    }

    private void onApplyClicked(View v) {
        // A new object is built from the current toggles, so nothing from the restored
        // RouteOptions carries over except what the toggles show.
        RouteOptions options = new RouteOptions();

        options.setAccessibilityRequired(binding.routeOptionsAccessibility.isChecked());
        options.setAllowElevators(binding.routeOptionsElevators.isChecked());
        options.setAllowEscalators(binding.routeOptionsEscalators.isChecked());
        options.setAllowStairs(binding.routeOptionsStairs.isChecked());
        options.setShortestRoute(binding.routeOptionsSetRouteShortest.isChecked());

        PreferenceManager.getInstance(getContext()).addRouteOptions(options);

        // Allows state loss so the dismiss still goes through if the host has already saved its
        // state.
        dismissAllowingStateLoss();
    }

    // An elevator-only selection switches to accessibility mode and locks the transport options
    private void syncAccessibilityState() {
        // The setChecked calls below fire the listeners registered in onViewCreated whenever a
        // value actually changes, so changing accessibility here re-enters applyAccessibility.
        boolean accessibility = binding.routeOptionsAccessibility.isChecked(),
                stairs = binding.routeOptionsStairs.isChecked(),
                elevators = binding.routeOptionsElevators.isChecked(),
                escalators = binding.routeOptionsEscalators.isChecked();

        if (!accessibility && !stairs && elevators && !escalators) {
            binding.routeOptionsAccessibility.setChecked(true);
            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        } else {
            // Any other combination clears accessibility and re-enables the three transport
            // toggles.
            binding.routeOptionsAccessibility.setChecked(false);
            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        }

        updateApplyButtonState();
    }

    /**
     * Accessibility on forces elevators only and locks the three transport toggles. Off allows all
     * three and unlocks them. Each setChecked that changes a value fires that toggle's listener.
     */
    private void applyAccessibility(boolean isAccessibility) {
        binding.routeOptionsAccessibility.setChecked(isAccessibility);

        if (isAccessibility) {
            binding.routeOptionsStairs.setChecked(false);
            binding.routeOptionsElevators.setChecked(true);
            binding.routeOptionsEscalators.setChecked(false);

            binding.routeOptionsStairs.setEnabled(false);
            binding.routeOptionsElevators.setEnabled(false);
            binding.routeOptionsEscalators.setEnabled(false);
        } else {
            binding.routeOptionsStairs.setChecked(true);
            binding.routeOptionsElevators.setChecked(true);
            binding.routeOptionsEscalators.setChecked(true);

            binding.routeOptionsStairs.setEnabled(true);
            binding.routeOptionsElevators.setEnabled(true);
            binding.routeOptionsEscalators.setEnabled(true);
        }

        updateApplyButtonState();
    }

    /**
     * Apply is disabled only when all four toggles are off. For example, stairs off, elevators
     * off, escalators off and accessibility off disables it, while turning any one of them on
     * enables it again.
     */
    private void updateApplyButtonState() {
        boolean accessibility = binding.routeOptionsAccessibility.isChecked(),
                elevators = binding.routeOptionsElevators.isChecked(),
                escalators = binding.routeOptionsEscalators.isChecked(),
                stairs = binding.routeOptionsStairs.isChecked();
        if (!accessibility && !elevators && !escalators && !stairs) {
            binding.routeOptionsApply.setEnabled(false);
        } else {
            binding.routeOptionsApply.setEnabled(true);
        }
    }
}
