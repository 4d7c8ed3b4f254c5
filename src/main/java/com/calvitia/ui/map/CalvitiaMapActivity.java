package com.calvitia.ui.map;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaInitCallback;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.CalvitiaMapUiApiProvider;
import com.calvitia.ui.CalvitiaSdkController;
import com.calvitia.ui.R;
import com.calvitia.ui.databinding.CalvitiaMapActivityBinding;
import com.calvitia.ui.search.SearchCallbacksProvider;

/**
 * Activity that will hold the {@link com.calvitia.ui.map.MapFragment}
 * It is also responsible for holding components on Map that are not part
 * of {@link MapFragment}.
 */
public class CalvitiaMapActivity extends AppCompatActivity implements CalvitiaMapUiApiProvider, SearchCallbacksProvider {

    /**
     * If Activity should load Map for given property you should
     * pass it as AppCompatActivity::startActivity(Intent)
     * with Intent.putExtras, and use this String to store
     * propertyId as KEY
     *
     * Intent intent = new Intent(context, CalvitiaMapActivity.class);
     * intent.putExtra(SET_PROPERTY_ID, propertyId);
     * context.startActivity(intent);
     */
    public static final String SET_PROPERTY_ID = "Set_Property_Id";

    /**
     * Instance of CalvitiaSDK, it is created when activity is created
     * it should be used to perform actions on Calvitia SDK
     */
    protected MapUiApi mapUiApi;
    protected MapApi mapApi;
    protected CoreApi coreApi;

    /*Data binding*/
    private CalvitiaMapActivityBinding binding;
    private MapViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.calvitia_map_activity);
        // -1 means no property id was passed, and the view model receives it as is.
        int propertyId = getIntent().getIntExtra(SET_PROPERTY_ID, -1);
        if (propertyId == -1 && getIntent().getExtras() != null) {
            propertyId = getIntent().getExtras().getInt(SET_PROPERTY_ID, -1);
        }

        /*get mapped api*/
        mapUiApi = CalvitiaSdkController.newInstance(this);
        mapApi = mapUiApi.getMapApi();
        coreApi = mapApi.getCoreApi();

        /*Setup View Model*/
        binding = DataBindingUtil.setContentView(this, R.layout.calvitia_map_activity);
        ViewModelProvider.Factory factory = MapViewModel.createProvider(getApplication(), mapUiApi);
        viewModel = new ViewModelProvider(this, factory).get(MapViewModel.class);
        viewModel.setPropertyId(propertyId);
        // The map view and MapFragment are shown only when user position init reports SUCCESS.
        // Other results leave them as they are.
        viewModel.getUserPositionInitResult().observe(this, this::onUserPositionInitResult);

        // On success the view model starts positioning or property setup. A failure is passed to
        // it as an SdkError.
        setupCalvitiaSdk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The SDK sees the permission result first. The framework default runs only when the SDK
        // returns false.
        if(!mapUiApi.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The binding observes LiveData only between onStart and onStop. Clearing the owner in
        // onStop stops updates to a stopped UI.
        binding.setLifecycleOwner(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapUiApi.onResume();
    }

    @Override
    public void onPause() {
        // The SDK is paused before super.onPause, the reverse of onResume, where it resumes after
        // super.
        mapUiApi.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        binding.setLifecycleOwner(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mapUiApi.onDestroy();
        setMapViewVisible(View.GONE);
        super.onDestroy();
    }

    private void onUserPositionInitResult(UserPositionInitResult result){
        if(result.getResultType() == UserPositionInitResult.ResultType.SUCCESS){
            setMapViewVisible(View.VISIBLE);
        }
    }

    //region SDK Setup

    /**
     * This method will initialize the Calvitia SDK through {@link MapUiApi}
     * inside the map content container.
     */
    public void setupCalvitiaSdk(){
        FrameLayout flMapContent = binding.flMapContent;
        mapUiApi.initializeCalvitiaSDK(this, flMapContent, new CalvitiaInitCallback() {
            @Override
            public void onFailure(SdkError error) {
                viewModel.sdkInitFailure(error);
            }
            @Override
            public void onSuccess() {
                viewModel.initPositioningOrPropertiesSetup();
            }
            @Override
            public void onCoreInitialized() {
                // Starts the view model's position and zone-confirmation listening, which the
                // assisted-positioning button waits for.
                viewModel.init();
            }
            @Override
            public void onMapInitialized() {}
            @Override
            public void onMessage(MessageType messageType, String s) {}
        });
    }
    //endregion

    //region View Setups
    private void setMapViewVisible(int visibility){
        // Only VISIBLE adds the fragment. Any other value only updates the SDK map view and leaves
        // flMapFragment and the fragment unchanged.
        boolean isVisible = visibility == View.VISIBLE;
        mapUiApi.setMapViewVisibility(visibility);
        if(isVisible){
            binding.flMapFragment.setVisibility(View.VISIBLE);
            // The lookup by tag keeps repeated SUCCESS results, or a fragment restored after
            // recreation, from adding a second MapFragment.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
            if(fragment == null){
                fragment = MapFragment.newInstance();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_map_fragment, fragment, MapFragment.TAG);
                // commit() is asynchronous, so the fragment is added on a later main-thread pass,
                // not by the time this returns.
                transaction.commit();
            }
        }
    }

    public void hideProgressBar(){
        binding.progressBar.setVisibility(View.GONE);
    }
    public void showProgressBar() {
        binding.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public MapUiApi provideCalvitiaUiApi() {
        return mapUiApi;
    }

    // MapFragment's search button opens SearchDialogFragment, which needs its host to provide
    // these; this activity has no alert, core-search or feed handlers of its own.
    @Override
    public SearchAlertCallback getSearchAlertCallback() {
        return null;
    }

    @Override
    public SearchCoreSdkCallback getSearchCoreSdkCallback() {
        return null;
    }

    @Override
    public SearchFeedCallback getSearchFeedCallback() {
        return null;
    }

    //endregion
}
