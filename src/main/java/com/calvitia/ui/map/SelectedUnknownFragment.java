/*
 * Reacts to taps and routing errors on the map screen while an unrecognised entity is selected. It
 * shares the activity-scoped MapViewModel with the rest of that screen. The tag button forwards to
 * the view model, and routing request errors are observed there. When the error says the user's
 * position is unknown for wayfinding, the parent fragment is asked to let the user choose a
 * mercator and then launch EntityDetailFragment. onAttach checks both the host activity and the
 * parent fragment before anything else runs.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapSelectedUnknownFragmentBinding;
import com.calvitia.ui.map.selected_entity.EntityDetailFragment;

public class SelectedUnknownFragment extends BaseFragment<MapViewModel> {
    public static final String TAG = "SelectedUnknownFragment";
    /**
     * Taken from the parent fragment in onAttach and used when a routing error needs the user to
     * choose a mercator.
     */
    private RoutingErrorHandler routingErrorHandler;

    public interface Listener{}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof CalvitiaMapUiApiProvider)) {
            throw new IllegalStateException(
                    "activity must implement " + CalvitiaMapUiApiProvider.class);
        }
        // Only the RoutingErrorHandler interface is checked, and the cast below relies on this
        // check.
        if(!(getParentFragment() instanceof RoutingErrorHandler)){
            throw new IllegalStateException("parent fragment must be " + MapFragment.class.getSimpleName());
        }
        routingErrorHandler = (RoutingErrorHandler) getParentFragment();
    }

    @Override
    public void createViewModel() {
        ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
        // Scoping to the activity returns the same MapViewModel instance that other fragments of
        // this activity get with the same scope, so the error event and tag clicks go through
        // shared state.
        mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final MapSelectedUnknownFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.map_selected_unknown_fragment, container, false);

        // Bound to the view lifecycle, so the observer is removed when this fragment's view is
        // destroyed.
        mViewModel.getRoutingRequestErrorEvent().observe(getViewLifecycleOwner(),
                event -> onRoutingRequestError(event));
        binding.selectedUnknownTagButton.setOnClickListener(v ->
                onTagButtonClicked(v));

        CalvitiaAnalyticsApi.getInstance().updateScreen("MAP:SELECT_UNKNOWN_ENTITY");

        return binding.getRoot();
    }

    private void onRoutingRequestError(ConsumableEvents.Event event){
        // A null event or payload is ignored, as is any error type other than the unknown-position
        // one below.
        if(event == null){
            return;
        }
        MapViewModel.RouteRequestError error = (MapViewModel.RouteRequestError) event.get();
        if(error == null){
            return;
        }
        if(error.errorType == CppRouteResponse.SDKErrorType.UNKNOWN_USER_POSITION_WAYFINDING){
            routingErrorHandler.onShowChooseMercatorThenLaunchFragment(EntityDetailFragment.class);
        }
    }

    /**
     * The click carries no data; the view model decides what tagging means.
     */
    private void onTagButtonClicked(View v) {
        mViewModel.onTagClicked();
    }


}
