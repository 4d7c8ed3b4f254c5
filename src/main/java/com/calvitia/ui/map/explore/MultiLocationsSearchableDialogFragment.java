/*
 * Shows a dialog that lists the separate locations of one SearchEntity, which is handed in when
 * the dialog is built. onCreate gets an ExploreLocationOptionDialogViewModel from a factory built
 * from the application and the MapUiApi. onViewCreated sets up the list adapter, the header name
 * and the icon, then calls viewModel.init and observes two LiveData values: one drives the
 * nearest-location button and the other fills the list. A tapped row or the nearest button reports
 * back through Listener, and onResume sizes the window to a share of the screen.
 */
package com.calvitia.ui.map.explore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.calvitia.positioning.CalvitiaAnalyticsApi;
import com.calvitia.positioning.coreObjects.EntityZone;
import com.calvitia.positioning.coreObjects.SearchEntity;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.MultiLocationsSearchableDialogFragmentBinding;

import java.util.List;

public class MultiLocationsSearchableDialogFragment extends DialogFragment {
  public static final String TAG = "MultiLocationsSearchableDialogFragment";

  private SearchEntity searchEntity;
  private Listener listener;
  private ExploreLocationOptionDialogViewModel viewModel;
  private MapUiApi mapUiApi;

  private MultiLocationsSearchableDialogFragmentBinding binding;

  public MultiLocationsSearchableDialogFragment() { // Default constructor required by the Android framework
  }

  /**
   * Passes the three collaborators to the field-setting constructor. Nothing is put into the
   * fragment arguments, so they live only in this instance's fields.
   */
  public static MultiLocationsSearchableDialogFragment newInstance(SearchEntity searchEntity, MapUiApi mapUiApi, Listener listener) {
    MultiLocationsSearchableDialogFragment fragment = new MultiLocationsSearchableDialogFragment(searchEntity, listener, mapUiApi);
    return fragment;
  }
  public MultiLocationsSearchableDialogFragment(SearchEntity searchEntity, Listener listener, MapUiApi mapUiApi) {
    this.searchEntity = searchEntity;
    this.listener = listener;
    this.mapUiApi = mapUiApi;
  }
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(true);
    // getActivity() must be non-null here, which holds once the fragment is attached. The
    // ViewModel is scoped to this fragment through ViewModelProvider.
    ViewModelProvider.Factory viewModelProvider = ExploreLocationOptionDialogViewModel.createProvider(this.getActivity().getApplication(), mapUiApi);
    this.viewModel = new ViewModelProvider(this, viewModelProvider).get(ExploreLocationOptionDialogViewModel.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.multi_locations_searchable_dialog_fragment, container, false);
    return binding.getRoot();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    Context context = this.getContext();
    // A fragment rebuilt through the no-argument constructor has no SearchEntity, so the dialog
    // closes itself instead of binding empty data.
    if(searchEntity == null) { dismiss(); return; }

    // The adapter's click callback sends each tapped row to onLocationSelected.
    MultiLocationsSearchableAdapter adapter = new MultiLocationsSearchableAdapter(this.getViewLifecycleOwner(), model -> {
      onLocationSelected(model);
    });

    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    binding.rvExploreLocationOptionList.setLayoutManager(linearLayoutManager);
    binding.rvExploreLocationOptionList.setAdapter(adapter);
    binding.rvExploreLocationOptionList.addItemDecoration(new DividerItemDecoration(binding.rvExploreLocationOptionList.getContext(), DividerItemDecoration.VERTICAL));
    binding.rvExploreLocationOptionList.scrollToPosition(0);

    binding.tvExploreLocationPropertyName.setText(searchEntity.getName());
    // The logo loads only when a URL exists. Glide applies the transformations in order: corners
    // rounded by 8 pixels, then the image scaled to fit inside the view.
    if(searchEntity.getIconUrl() != null) {
      Glide.with(view.getContext())
          .load(searchEntity.getIconUrl())
          .transform(new MultiTransformation(new RoundedCorners(8), new FitCenter())).into(binding.ivExploreLocationOptionLogo);
    }

    // init receives the entity before the observers attach. The observers are tied to the view
    // lifecycle, so they stop when the dialog's view is destroyed.
    viewModel.init(searchEntity);
    viewModel.getShowNearestButton().observe(getViewLifecycleOwner(), this::updateNearestButtonVisibility);
    viewModel.getMultiLocationListLiveData().observe(getViewLifecycleOwner(), locationList -> updateLocations(adapter, locationList));
    // The lambda captures the same adapter instance, so a click reads the nearest item from the
    // list currently shown.
    binding.btnNavigateClosestLocation.setOnClickListener(v -> onNavigateClosestClicked(adapter, v));

    // Reports this screen name to analytics each time the view is created.
    CalvitiaAnalyticsApi.getInstance().updateScreen("OUTDOOR:EXPLORE_LIST");
  }

  /**
   * Dismisses first, allowing state loss so the call does not throw if state was already saved. It
   * then hands the tapped zone and the parent entity to the listener.
   */
  private void onLocationSelected(MultiLocationModel model) {
    EntityZone value = model.getEntityZone();
    dismissAllowingStateLoss();
    listener.onViewClicked(value, searchEntity);
  }
  /**
   * true shows the button; false sets it to GONE, which also removes its space from the layout.
   */
  private void updateNearestButtonVisibility(Boolean visibility) {
    if(visibility) { binding.btnNavigateClosestLocation.setVisibility(View.VISIBLE);
    } else {  binding.btnNavigateClosestLocation.setVisibility(View.GONE); }
  }
  /**
   * Null emissions are ignored. Otherwise the adapter gets the list, and the header shows the
   * count through the n_locations format string, so three items format that string with 3.
   */
  private void updateLocations(MultiLocationsSearchableAdapter adapter, List<MultiLocationModel> locationList) {
    if(locationList == null) return;
    Integer locationListSize = locationList.size();
    adapter.setItems(locationList);
    String numLocations = getString(R.string.n_locations, locationList.size());
    binding.tvExploreLocationOptionNumLocations.setText(numLocations);
  }
  /**
   * Nothing happens when the adapter has no nearest item. Otherwise this fragment, the parent name
   * and the zone go to the listener.
   */
  private void onNavigateClosestClicked(MultiLocationsSearchableAdapter adapter, View v) {
    MultiLocationModel nearestItem = adapter.getNearestItem();
    if(nearestItem != null) {
      EntityZone entityZone = nearestItem.getEntityZone();
      listener.navigateClosestLocationClicked(this, searchEntity.getName(), entityZone);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Sizing happens in onResume, when the dialog window exists. Each early return skips sizing
    // when the context, dialog or window is missing.
    Context context = getContext();
    if(context == null) { return; }
    final Activity mainActivity = (Activity) context;

    final Dialog dialog = getDialog();
    if(mainActivity == null || dialog == null) { return; }
    Window window = dialog.getWindow();
    if(window == null) { return; }

    // The window is 93% of the screen width and 50% of its height, in pixels. On a 1080x2400
    // screen this gives 1004x1200, since the int cast truncates 1004.4.
    DisplayMetrics displayMetrics = requireActivity().getResources().getDisplayMetrics();
    int width = (int) (displayMetrics.widthPixels * 0.93);
    int height = (int) (displayMetrics.heightPixels * 0.5);
    window.setGravity(Gravity.CENTER);
    window.setLayout(width, height);

    final View decorView = window.getDecorView();
  }

  /**
   * Callbacks for the two ways the dialog returns a choice: a tapped row or the nearest-location
   * button.
   */
  public interface Listener {
    void onViewClicked(EntityZone entityZone, SearchEntity searchEntity);
    void navigateClosestLocationClicked(MultiLocationsSearchableDialogFragment fragment, String parentName, EntityZone entityZone);
  }
}
