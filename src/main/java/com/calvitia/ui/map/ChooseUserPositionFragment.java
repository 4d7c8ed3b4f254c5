/*
 * Hosts the pick-a-position step of the map UI. The caller builds it with newInstance and must
 * call setCallback before onCreate. onAttach takes the MapUiApi from the activity and the pin
 * controller from the parent fragment, and fails fast if either is missing. When its view is
 * created, it may show an instruction dialog and tells the parent to show the center pin. When its
 * view is destroyed, it tells the parent to hide the pin. Confirming reads the camera's focus zone
 * and hands it to the Listener. Cancelling only notifies the Listener, which decides what happens
 * to the fragment.
 */
package com.calvitia.ui.map;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseFragment;
import com.calvitia.ui.databinding.MapWayfindingFragmentBinding;

/**
 * Lets the user pan the map under a center pin and confirm the position. The host activity must
 * implement CalvitiaMapUiApiProvider, the parent fragment must implement CenterMercatorPin, and a
 * Listener must be set before onCreate.
 */
public class ChooseUserPositionFragment extends BaseFragment<MapViewModel> {

  public static final String TAG = "ChooseUserPositionFragment";
  private static final String ARG_SHOW_ALERT_FIRST = "ARG_SHOW_ALERT_FIRST";
  private Listener listener;
  private MapUiApi mapUiApi;
  private CenterMercatorPin centerMercatorPin;

  /**
   * Passing false skips the instruction dialog. The flag goes in the arguments Bundle, so it
   * survives recreation of the fragment.
   */
  public static ChooseUserPositionFragment newInstance(boolean showAlertDialog) {
    Bundle args = new Bundle();
    args.putBoolean(ARG_SHOW_ALERT_FIRST, showAlertDialog);
    ChooseUserPositionFragment fragment = new ChooseUserPositionFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The listener is an ordinary field and is not saved in the arguments. After the system
   * recreates the fragment, setCallback must be called again, or onCreate throws.
   */
  public void setCallback(Listener listener) {
    this.listener = listener;
  }

  /**
   * Takes the MapUiApi from the host activity and the center pin callback from the parent fragment.
   */
  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (!(context instanceof CalvitiaMapUiApiProvider)) {
      throw new IllegalStateException("activity must implement " + CalvitiaMapUiApiProvider.class);
    } else {
      mapUiApi = ((CalvitiaMapUiApiProvider) context).provideCalvitiaUiApi();
    }
    if(!(getParentFragment() instanceof CenterMercatorPin)){
      throw new IllegalStateException("ParentFragment must implement " + CenterMercatorPin.class);
    }else{
      centerMercatorPin = (CenterMercatorPin)getParentFragment();
    }
  }

  @Override
  public void createViewModel() {
    // Scoped to the activity, so this fragment shares its MapViewModel instance with other users
    // of the same activity-scoped provider.
    ViewModelProvider.Factory factory = MapViewModel.createProvider(requireActivity().getApplication(), ((CalvitiaMapUiApiProvider) requireActivity()).provideCalvitiaUiApi());
    mViewModel = new ViewModelProvider(requireActivity(), factory).get(MapViewModel.class);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Checked here, before any view exists, so the button handlers can assume a listener is
    // present.
    if (listener == null) {
      throw new IllegalStateException("callback was null. use setCallback.");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    MapWayfindingFragmentBinding binding = DataBindingUtil.inflate(inflater, R.layout.map_wayfinding_fragment, container, false);
    binding.btnSetLocation.setOnClickListener(this::onSetLocationClicked);
    binding.btnCancel.setOnClickListener(this::onCancelClicked);
    return binding.getRoot();
  }

  private void onSetLocationClicked(View view) {
    // The focus zone under the camera center is null when the center is over no zone. In that case
    // a toast asks for another spot, the listener is not called, and the fragment stays open.
    MercatorZone mercatorPin = mapUiApi.getMapApi().mapView().camera().getMapFocusZone();
    if (mercatorPin != null) {
      listener.onUserPositionSet(mercatorPin);
    } else {
      Toast.makeText(getContext(), R.string.choose_different_location, Toast.LENGTH_LONG).show();
    }
  }

  private void onCancelClicked(View view) {
    listener.onCancel();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    String alertDialogMessage = getString(R.string.pan_the_map_to_set_location);
    // When the arguments ask for it, the instruction dialog appears each time the view is created.
    // The pin is shown right after it.
    Bundle args = getArguments();
    // If the arguments are missing or lack the flag, the dialog is shown by default.
    if (args == null || args.getBoolean(ARG_SHOW_ALERT_FIRST, true)) {
      new AlertDialog.Builder(getContext())
        .setMessage(alertDialogMessage)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogOkClicked(dialog, which))
        .show();
    }
    // The pin is shown whether or not the dialog appeared.
    centerMercatorPin.showCenterMercatorPin(true);
  }

  private static void onDialogOkClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  @Override
  public void onDestroyView() {
    // Hides the pin before the view is torn down, so it does not stay on the parent's map.
    centerMercatorPin.showCenterMercatorPin(false);
    super.onDestroyView();
  }

  /**
   * Receives the chosen zone or the cancel action; the host removes the fragment in response.
   */
  public interface Listener {
    void onUserPositionSet(MercatorZone mercatorZone);

    void onCancel();
  }

  /**
   * communication with the parent fragment
   */
  public interface CenterMercatorPin {
    void showCenterMercatorPin(boolean show);
  }

}
