package com.calvitia.map.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.carto.components.RenderProjectionMode;
import com.carto.core.MapBounds;
import com.carto.core.MapPos;
import com.carto.core.MapRange;
import com.carto.datasources.MBTilesTileDataSource;
import com.carto.datasources.TileDataSource;
import com.carto.layers.CartoBaseMapStyle;
import com.carto.layers.CartoVectorTileLayer;
import com.carto.layers.TileLayer;
import com.carto.layers.VectorTileLayer;
import com.carto.projections.EPSG3857;
import com.carto.projections.Projection;
import com.carto.vectortiles.VectorTileDecoder;
import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.R;
import com.calvitia.map.listeners.MapTopNotificationBarHeightListener;
import com.calvitia.map.models.CalvitiaMapManager;
import com.calvitia.map.models.events.MapEvent;
import com.calvitia.map.models.selection.SelectedLocation;
import com.calvitia.map.utils.MapPackageDownloader;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.map.utils.UnitsConverter;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.PropertyData;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is Fragment base class which must be inherited by other map implementations
 */
public abstract class BaseMapFragment extends Fragment implements MapViewAndBaseProjectionProvider {
    /**
     * Codes stored in MapTopNotification.notificationType. Duplicate checks, removals and the
     * info-click switch all compare against these values, so each code has to stay distinct from
     * the other five.
     */
    public static final int TOP_NOTIFICATION_TYPE_MISSING_SENSOR_WARNING = 0;
    public static final int TOP_NOTIFICATION_TYPE_WIFI_THROTTLING_WARNING = 1;
    public static final int TOP_NOTIFICATION_TYPE_COMPASS_ACCURACY_WARNING = 2;
    public static final int TOP_NOTIFICATION_TYPE_MISSING_SENSORS_ERROR = 10;
    public static final int TOP_NOTIFICATION_TYPE_SDK_CONFIG_ALWAYS_ERROR = 9;
    public static final int TOP_NOTIFICATION_TYPE_UNRELIABLE_DATA_ERROR = 20;

    /**
     * Retained only in source, so it lets lint check that an annotated int is one of the six codes
     * and leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TOP_NOTIFICATION_TYPE_MISSING_SENSOR_WARNING, TOP_NOTIFICATION_TYPE_WIFI_THROTTLING_WARNING, TOP_NOTIFICATION_TYPE_COMPASS_ACCURACY_WARNING, TOP_NOTIFICATION_TYPE_MISSING_SENSORS_ERROR, TOP_NOTIFICATION_TYPE_SDK_CONFIG_ALWAYS_ERROR, TOP_NOTIFICATION_TYPE_UNRELIABLE_DATA_ERROR})
    public @interface TopNotificationBarTypeDef {
    }

    /**
     * initMapView sets this true, including on calls where the map view already exists, and
     * onDestroyView sets it false. onCreateView logs when it is still false, and
     * updateLicenceState does nothing while it is false.
     */
    protected AtomicBoolean isMapInitialized;
    {
        // Instance initializer. It runs before any constructor body, so every fragment instance
        // starts with the flag false.
        isMapInitialized = new AtomicBoolean(false);
    }
    /**
     * Set by onAttach or by setContext. updateCalvitiaWatermarkPosition reads resources through
     * it, so one of those two must have run before that method is called.
     */
    protected Context mContext;

    //base layer
    protected CalvitiaMapView mMapView = null;
    protected boolean mPersistentTileCache = true;
    /**
     * The vector layer created by loadBaseLayer. It is kept so a later reload can remove it from
     * the layer list before inserting the new one, and so refreshMap can reload its tiles.
     */
    protected TileLayer mBaseLayer;

    /**
     * Set once, to EPSG:3857, in initMapView. initMapView applies its block of default map options
     * only while this is null, which means only for the first map view this fragment builds.
     */
    protected Projection mBaseProjection;
    protected VectorTileDecoder mVectorTileDecoder;
    protected TileDataSource mVectorTileDataSource;
    /**
     * The last visibility requested for the my-location button. It is written only when the core
     * reports the user's position as visible.
     */
    private final AtomicBoolean mMyLocationVisible = new AtomicBoolean(false);

    protected RelativeLayout mInfoView;
    protected RelativeLayout mLogoView;
    protected FrameLayout mMainView;
    protected FrameLayout mMainViewWithTopNotificationBar;
    protected RelativeLayout mCopyrightView;
    protected ConstraintLayout mMapButtonsContainer;

    protected ImageView mCalvitiaLicenceLogo;
    protected TextView mCalvitiaLicenceText;
    /**
     * Full-screen white cover holding the licence logo and message. updateLicenceState shows it in
     * place of the map when the licence is not verified or the map feature is not permitted.
     */
    protected ConstraintLayout mCalvitiaFakeView;

    /**
     * Builds the map view lazily, using the host activity as the context. The first call also
     * builds every overlay view through createMainViews.
     */
    public CalvitiaMapView getMapView() {
        if (mMapView == null) {
            initMapView(getActivity());
        }
        return mMapView;
    }

    /**
     * Stays null until initMapView has run.
     */
    @Override
    public Projection getBaseProjection() {
        return mBaseProjection;
    }

    // start of top notification bar related field #######################
    LinkedList<MapTopNotification> mTopNotifications = new LinkedList<>();
    MapTopNotificationAdapter mNotificationAdapter;
    RecyclerView mNotificationRecyclerView;
    /**
     * The last compass dialog shown. It is used to avoid stacking a second copy and to dismiss the
     * dialog when accuracy recovers.
     */
    private MapCompassInstructionDialog mCompassInstructionDialog = null;
    /**
     * The last explanation dialog shown. It is checked so that a second tap while it is open does
     * not open another.
     */
    MapTopNotificationExplanationDialog mExplanationDialog;
    // end of top notification bar related field #######################

    protected CalvitiaMapManager calvitiaMapManager;
    protected CalvitiaMapApi mapApi;

    protected BaseMapViewModel mBaseMapViewModel;

    /**
     * Kept as a field so that the object passed to addMapEventListener in onViewCreated is the
     * same one removed in onDestroyView. A method reference written out at each call would create
     * a different object, and the removal would not match.
     */
    private final MapApi.MapEventListener mMapEventListener = this::onMapEvent;
    /**
     * Kept for the same reason, so onDestroy removes the one registered for the location button.
     */
    private final CoreApi.LocationManager.PositionVisibilityListener mPositionVisibilityListener = this::onMyLocationVisibilityChanged;
    protected ConstraintLayout mUserLayoutContainer;
    protected Button mMyLocationButton;
    protected ImageButton mCompassButton;
    protected ImageButton mCenterBuildingButton;

    protected ImageView mCalvitiaLogo;
    protected TextView mCopyrightText;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The view model is obtained from the activity's ViewModelProvider. All map fragments in that
     * activity therefore share one instance, and the isInit check keeps its init from running more
     * than once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewModelProvider.Factory factory = BaseMapViewModel.createProvider(requireActivity().getApplication());
        mBaseMapViewModel = new ViewModelProvider(requireActivity(), factory).get(BaseMapViewModel.class);
        // Init runs here only if mapApi was assigned before onCreate. Otherwise initMapView
        // performs the same init once mapApi is available.
        if (mapApi != null && !mBaseMapViewModel.isInit()) {
           mBaseMapViewModel.init(mapApi.getCoreApi());
        }
    }

    /**
     * Builds the notification bar's adapter and RecyclerView, fills the bar from the view model's
     * current values, and subscribes to later changes. It returns the outer frame built by
     * createMainViews.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // start of top notification bar data source handling  ###################################
        mNotificationAdapter = new MapTopNotificationAdapter(new MapTopNotificationAdapter.Listener() {
            @Override
            public void onInfoClicked(MapTopNotification topNotification, int position) {
                // Opens the help that matches the tapped notification: the explanation dialog for
                // the sensor and unreliable-data types, the web fragment for Wi-Fi throttling, and
                // the compass dialog for compass accuracy. The SDK-config error has no case, so
                // tapping its info does nothing.
                switch (topNotification.notificationType) {
                    case TOP_NOTIFICATION_TYPE_MISSING_SENSORS_ERROR:
                    case TOP_NOTIFICATION_TYPE_UNRELIABLE_DATA_ERROR:
                    case TOP_NOTIFICATION_TYPE_MISSING_SENSOR_WARNING:
                        // The LiveData has no value until the view model emits one. In that case
                        // an empty list is passed to the dialog instead of null.
                        List<String> missingSensorList = mBaseMapViewModel.getMissingSensorsLiveData().getValue();
                        if (missingSensorList == null) {
                            missingSensorList = new ArrayList<>();
                        }
                        // getDialog() is null before the dialog fragment creates its dialog and
                        // after it is destroyed, so both nulls count as not showing. A new
                        // instance is created only then.
                        if (mExplanationDialog == null || mExplanationDialog.getDialog() == null
                                || !mExplanationDialog.getDialog().isShowing()) {
                            mExplanationDialog = MapTopNotificationExplanationDialog.newInstance(topNotification.notificationType, missingSensorList);
                            mExplanationDialog.show(getChildFragmentManager(), MapTopNotificationExplanationDialog.TAG);
                        }
                        break;
                    case TOP_NOTIFICATION_TYPE_WIFI_THROTTLING_WARNING:
                        // Looks up the fragment by tag in the child fragment manager, so repeated
                        // taps while it is added do not stack copies.
                        if (getChildFragmentManager().findFragmentByTag(WifiThrottleDisableWebFragment.TAG) == null) {
                            WifiThrottleDisableWebFragment
                                    .newInstance()
                                    .show(getChildFragmentManager(), WifiThrottleDisableWebFragment.TAG);
                        }
                        break;
                    case TOP_NOTIFICATION_TYPE_COMPASS_ACCURACY_WARNING:
                        showCompassInstructionDialog();
                        break;
                }
            }

            @Override
            public void onItemRemoved(MapTopNotification topNotification, int position) {
                // Removes every notification of the tapped type, not only the item at the given
                // position. The refresh and relayout run only if something was actually removed.
                if (mTopNotifications.removeIf(notification -> isSameNotificationType(topNotification, notification))) {
                    mNotificationAdapter.notifyDataSetChanged();
                    updateTopNotificationBarLayout();
                }
            }

            private boolean isSameNotificationType(MapTopNotification topNotification, MapTopNotification item) {
                return item.notificationType == topNotification.notificationType;
            }
        });
        mNotificationAdapter.setItems(mTopNotifications);

        // The RecyclerView is created here but joins the view tree only when
        // updateTopNotificationBarLayout finds a bar height above zero.
        mNotificationRecyclerView = new RecyclerView(getActivity());
        mNotificationRecyclerView.setAdapter(mNotificationAdapter);
        mNotificationRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mNotificationRecyclerView.setLayoutManager(layoutManager);
        // Fills the bar from the current values at once. The observers below deliver the same
        // values again when the view lifecycle starts. Each updater first checks for an existing
        // notification of its type, so the repeated delivery adds nothing.
        updateBlueDotErrorNotification(mBaseMapViewModel.getValidBlueDotErrorType().getValue());
        updateWifiThrottleNotification(mBaseMapViewModel.getWifiThrottleModeLiveData().getValue());
        updateCompassAccuracyNotification(mBaseMapViewModel.getMagnetometerAccuracyLiveData().getValue());
        updateMissingSensorsNotification(mBaseMapViewModel.getMissingSensorsLiveData().getValue());
        // Observers tied to the view lifecycle stop with the view and are registered again by the
        // next onCreateView.
        mBaseMapViewModel.getValidBlueDotErrorType().observe(getViewLifecycleOwner(), this::updateBlueDotErrorNotification);
        mBaseMapViewModel.getWifiThrottleModeLiveData().observe(getViewLifecycleOwner(), this::updateWifiThrottleNotification);
        mBaseMapViewModel.getMagnetometerAccuracyLiveData().observe(getViewLifecycleOwner(), this::updateCompassAccuracyNotification);
        mBaseMapViewModel.getMissingSensorsLiveData().observe(getViewLifecycleOwner(), this::updateMissingSensorsNotification);
        // A change in the criteria runs the compass check again with the latest accuracy value,
        // because the same accuracy can need a different decision under new criteria.
        MapParams.magneticAccuracyDialogCriteria.observe(getViewLifecycleOwner(), this::onMagneticAccuracyCriteriaChanged);
        // end of top notification bar data source handling ########################################
        if (!isMapInitialized.get()) {
            Logger.wtf("Map not initialized. Please call setup before add map fragment");
        }
        return mMainViewWithTopNotificationBar;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each restriction updater does nothing while mMapView is null. onResume and initMapView
        // also apply the current values directly.
        MapParams.restrictMapPan.observe(getViewLifecycleOwner(), this::updateRestrictedPanning);
        MapParams.restrictMapBounds.observe(getViewLifecycleOwner(), this::updatePanBounds);
        MapParams.restrictMapZoom.observe(getViewLifecycleOwner(), this::updateZoomRange);
        // Registered here and removed in onDestroyView, with the same listener object in both
        // calls.
        if (mapApi != null) {
            mapApi.mapView().addMapEventListener(mMapEventListener);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onStart and onResume both call mMapView.onResume, so it runs twice on a normal start. In the
     * same way, onPause and onStop both call mMapView.onPause.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mMapView == null) return;
        mMapView.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView == null) return;
        mMapView.onResume();
        // Applies the current restriction values to the map options again whenever the fragment
        // resumes. Bounds are applied after the pan flag, so updatePanBounds decides the final
        // restricted-panning state.
        updateRestrictedPanning(MapParams.restrictMapPan.getValue());
        updatePanBounds(MapParams.restrictMapBounds.getValue());
        updateZoomRange(MapParams.restrictMapZoom.getValue());
    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mMapView != null)
            mMapView.onPause();
        super.onStop();
    }

    /**
     * Detaches and drops the map view so that the next getMapView builds a new one. The overlay
     * views, the notification RecyclerView and mMainView are kept. createMainViews later inserts
     * the new map view at index 0 beneath them.
     */
    @Override
    public void onDestroyView() {
        if (mMapView != null) {
            mMapView.onPause();
            if (mMainView != null) mMainView.removeView(mMapView);
            mMapView = null;
        }
        isMapInitialized.set(false);
        if (mapApi != null) {
            mapApi.mapView().removeMapEventListener(mMapEventListener);
        }
        super.onDestroyView();
    }

    /**
     * Removes the position-visibility listener that constrainMyLocationButton registered. That
     * call can register the listener more than once, and all of those registrations share this
     * single object.
     */
    @Override
    public void onDestroy() {
        if (mapApi != null) {
            mapApi.getCoreApi().locationManager().removePositionVisibilityChange(mPositionVisibilityListener);
        }
        super.onDestroy();
    }

    /**
     * Stores the context and then queues a licence check on the main thread through updateView.
     */
    public void setContext(Context context) {
        this.mContext = context;
        updateView();
    }

    /**
     * Force the map to reload all the tiles
     */
    public void refreshMap() {
        if (mBaseLayer != null) {
            mBaseLayer.getDataSource().notifyTilesChanged(false);
            mBaseLayer.refresh();
        }
    }

    /**
     * Initialises the map with appropriate provider and map renderer
     */
    final void initMapView(final Context context) {
        // Repeats the view-model init from onCreate for the case where mapApi was assigned after
        // onCreate ran.
        if (mapApi != null && mBaseMapViewModel != null && !mBaseMapViewModel.isInit()) {
            mBaseMapViewModel.init(mapApi.getCoreApi());
        }

        if (mMapView != null) {
            isMapInitialized.set(true);
            return;
        }

        mMapView = new CalvitiaMapView(context);
        // Clears the map's own watermark bitmap and scale. The fragment draws its own logo in
        // mLogoView instead.
        mMapView.getOptions().setWatermarkBitmap(null);
        mMapView.getOptions().setWatermarkScale(0f);

        // Default options for the first map view: Web Mercator projection, spherical rendering,
        // 256-pixel tiles, four tile threads, rotation and kinetic gestures enabled, and zoom
        // limited to 3–24.
        if (mBaseProjection == null) {
            mBaseProjection = new EPSG3857();
            mMapView.getOptions().setBaseProjection(mBaseProjection);
            mMapView.getOptions().setRenderProjectionMode(RenderProjectionMode.RENDER_PROJECTION_MODE_SPHERICAL);
            mMapView.getOptions().setTileDrawSize(256);
            mMapView.getOptions().setTileThreadPoolSize(4);
            mMapView.getOptions().setRotatable(true);
            mMapView.getOptions().setZoomRange(new MapRange(3.0f, 24));
            mMapView.getOptions().setKineticPan(true);
            mMapView.getOptions().setKineticZoom(true);
            mMapView.getOptions().setKineticRotation(true);
            mMapView.getOptions().setSeamlessPanning(true);
        }

        // These calls come after the defaults so that configured limits override them. For
        // example, when MapParams holds a zoom range of 15–20, updateZoomRange replaces the
        // default range of 3–24.
        updateRestrictedPanning(MapParams.restrictMapPan.getValue());
        updatePanBounds(MapParams.restrictMapBounds.getValue());
        updateZoomRange(MapParams.restrictMapZoom.getValue());

        loadBaseLayer(context);

        // The flag is set before createMainViews runs. updateLicenceState also waits for
        // mCalvitiaFakeView, which createMainViews builds.
        isMapInitialized.set(true);

        // Map view is ready, create child views.
        createMainViews(context);
    }

    /**
     * Loads the base map vector layer for the MapView.
     * Override this method if you want to change base layer.
     */
    public void loadBaseLayer(Context context) {
        if (mMapView == null) {
            return;
        }

        // Only style values 2 and 3 choose a different decoder. Every other value, including unset
        // ones, falls through to the Voyager style.
        switch (MapParams.baseMapStyle) {
            case 2: // Dark matter basemap style
                mVectorTileDecoder = CartoVectorTileLayer.createTileDecoder(CartoBaseMapStyle.CARTO_BASEMAP_STYLE_DARKMATTER);
                break;
            case 3: // Positron basemap style
                mVectorTileDecoder = CartoVectorTileLayer.createTileDecoder(CartoBaseMapStyle.CARTO_BASEMAP_STYLE_POSITRON);
                break;
            default:
                mVectorTileDecoder = CartoVectorTileLayer.createTileDecoder(CartoBaseMapStyle.CARTO_BASEMAP_STYLE_VOYAGER);
                break;
        }

        try {
            // Opens the downloaded package as a tile source covering zoom levels 0 to 14. If
            // opening fails, the catch logs the error. The old base layer stays on the map in that
            // case, because it is removed only after this constructor succeeds.
            mVectorTileDataSource = new MBTilesTileDataSource(0, 14, MapPackageDownloader.getBaseLayerPath(context));

            if (mBaseLayer != null) {
                mMapView.getLayers().remove(mBaseLayer);
            }

            mBaseLayer = new VectorTileLayer(mVectorTileDataSource, mVectorTileDecoder);

            // Inserting at index 0 places the base layer under layers that are already present, so
            // overlays added before a reload stay on top. add is used only when the layer list is
            // empty.
            if (mMapView.getLayers().count() > 0) {
                mMapView.getLayers().insert(0, mBaseLayer);
            } else {
                mMapView.getLayers().add(mBaseLayer);
            }
        } catch (IOException e) {
            Log.e("BaseMapFragment", "Base map package could not be opened", e);
        }
    }

    /**
     * Only the values 20 and 30 turn restricted panning on. Null or any other value turns it off.
     * Where updatePanBounds runs after this method, as in onResume and initMapView, its result
     * replaces this flag.
     */
    private void updateRestrictedPanning(Integer value) {
        boolean isRestricted = value != null && (value == 20 || value == 30);
        if (mMapView != null) {
            mMapView.getOptions().setRestrictedPanning(isRestricted);
        }
    }

    /**
     * A null bounds value removes the pan restriction. Otherwise both corners are converted and
     * restricted panning is turned on. If the MapBounds constructor rejects the corner order with
     * IllegalArgumentException, the corners are swapped and tried again.
     */
    private void updatePanBounds(CalvitiaMapBounds calvitiaBounds) {
        if (mMapView != null) {
            if (calvitiaBounds == null) {
                mMapView.getOptions().setRestrictedPanning(false);
                return;
            }

            MapPos mapPosMin = PlotHelper.convert(calvitiaBounds.getMin());
            MapPos mapPosMax = PlotHelper.convert(calvitiaBounds.getMax());
            // Becomes true only in the catch. When the first attempt succeeds, the method returns
            // at once, so the refocusing below runs only on the swapped path.
            boolean horizontalFlip = false;

            try {
                mMapView.getOptions().setPanBounds(new MapBounds(mapPosMin, mapPosMax));
                mMapView.getOptions().setRestrictedPanning(true);
                return;
            } catch (IllegalArgumentException e) {
                // exception is thrown when min and max values are flipped horizontally
                horizontalFlip = true;
            }

            try {
                // reverse cases if pan bounds values are horizontally flipped
                if (horizontalFlip) {
                    mMapView.getOptions().setPanBounds(new MapBounds(mapPosMax, mapPosMin));
                    mMapView.getOptions().setRestrictedPanning(true);
                }

                // refocus on center of map if current position isn't within new pan bounds
                MapPos focusPos = mMapView.getFocusPos();
                // Tests the focus against mapPosMin and mapPosMax in the order they were given.
                // Any coordinate outside that range on either axis sets the flag.
                boolean isAtStartCoord = focusPos.getX() < mapPosMin.getX() || focusPos.getX() > mapPosMax.getX() ||
                        focusPos.getY() < mapPosMin.getY() || focusPos.getY() > mapPosMax.getY();
                if (isAtStartCoord) {
                    // Refocuses on the midpoint of the two corners, animated over 0.25 seconds.
                    // For example, corners (0, 0) and (100, 40) give a focus of (50, 20).
                    MapPos mapCenterPos = new MapPos(
                            (mapPosMin.getX() + mapPosMax.getX()) * 0.5,
                            (mapPosMin.getY() + mapPosMax.getY()) * 0.5);
                    mMapView.setFocusPos(mapCenterPos, 0.25f);
                }
            } catch (Exception e) {
                // Any failure on the swapped path, including in the refocus, leaves panning
                // unrestricted.
                mMapView.getOptions().setRestrictedPanning(false);
            }
        }
    }

    /**
     * Null restores the default range of 3–24. Otherwise the range is applied, and a current zoom
     * outside it is animated to the nearer limit. For example, with a range of 15–20, a zoom of 12
     * moves to 15 and a zoom of 22 moves to 20.
     */
    private void updateZoomRange(CalvitiaMapRange calvitiaRange) {
        if (mMapView != null) {
            if (calvitiaRange == null) {
                mMapView.getOptions().setZoomRange(new MapRange(3.0f, 24));
                return;
            }

            mMapView.getOptions().setZoomRange(new MapRange(calvitiaRange.getMin(), calvitiaRange.getMax()));

            float zoom = mMapView.getZoom();
            if (zoom < calvitiaRange.getMin()) {
                mMapView.setZoom(calvitiaRange.getMin(), 0.25f);
            } else if (zoom > calvitiaRange.getMax()) {
                mMapView.setZoom(calvitiaRange.getMax(), 0.25f);
            }
        }
    }

    // Re-evaluates the compass accuracy notification when the criteria change.
    private void onMagneticAccuracyCriteriaChanged(MagneticAccuracyNotificationCriteria criteria) {
        updateCompassAccuracyNotification(mBaseMapViewModel.getMagnetometerAccuracyLiveData().getValue());
    }

    // start of top notification bar data source handling ########################################
    private void updateBlueDotErrorNotification(ValidBlueDotErrorType blueDotErrorType) {
        if (blueDotErrorType==null) return;
        blueDotErrorType.name();

        boolean alwaysDisable = blueDotErrorType.equals(ValidBlueDotErrorType.kAlwaysDisable);
        boolean missingSensor =
                blueDotErrorType.equals(ValidBlueDotErrorType.kMissingInertialSensors)
                        || blueDotErrorType.equals(ValidBlueDotErrorType.kMissingBarometer);
        boolean unreliableData =
                blueDotErrorType.equals(ValidBlueDotErrorType.kUnreliableData);

        if (alwaysDisable)
        {
            // check that no such error or warning exists.
            if (!mTopNotifications.stream().anyMatch(item -> isSdkConfigErrorNotification(item))) {
                // addFirst puts the error at the top of the bar, above any warnings. The duplicate
                // check above keeps at most one notification of this type.
                mTopNotifications.addFirst(new MapTopNotification(TOP_NOTIFICATION_TYPE_SDK_CONFIG_ALWAYS_ERROR, getActivity().getResources().getString(R.string.msg_short_blue_dot_unavailable_sdk_settings), true, false));
                mNotificationAdapter.notifyDataSetChanged();
                updateTopNotificationBarLayout();
            }
        } else if (missingSensor) {
            // check that no such error or warning exists.
            if (!mTopNotifications.stream().anyMatch(item -> isMissingSensorsErrorNotification(item))) {
                mTopNotifications.addFirst(new MapTopNotification(TOP_NOTIFICATION_TYPE_MISSING_SENSORS_ERROR, getActivity().getResources().getString(R.string.msg_short_blue_dot_unavailable_missing_sensors), true, false));
                mNotificationAdapter.notifyDataSetChanged();
                updateTopNotificationBarLayout();
            }
        } else {
            // check if the warning isn't already shown
            boolean isAlreadyPresent = mTopNotifications.stream().anyMatch(item -> isUnreliableDataNotification(item));

            if(unreliableData && !isAlreadyPresent) {
                // add the notification
                mTopNotifications.addFirst(new MapTopNotification(TOP_NOTIFICATION_TYPE_UNRELIABLE_DATA_ERROR,
                        getActivity().getResources().getString(R.string.msg_short_blue_dot_unavailable_unreliable_data),
                        true,
                        false));

                mNotificationAdapter.notifyDataSetChanged();
                updateTopNotificationBarLayout();

            } else if (!unreliableData && isAlreadyPresent) {
                // remove the corresponding warning notification.
                if (mTopNotifications.removeIf(item -> isUnreliableDataNotificationToRemove(item))) {
                    mNotificationAdapter.notifyDataSetChanged();
                    updateTopNotificationBarLayout();
                }
            }
        }
    }

    private static boolean isSdkConfigErrorNotification(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_SDK_CONFIG_ALWAYS_ERROR;
    }

    private static boolean isMissingSensorsErrorNotification(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_MISSING_SENSORS_ERROR;
    }

    private static boolean isUnreliableDataNotificationToRemove(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_UNRELIABLE_DATA_ERROR;
    }

    /*
    Brief: Check if the warning is already present for the given criteria.
    Note: We could use isUnreliableDataNotificationToRemove.
     */
    private static boolean isUnreliableDataNotification(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_UNRELIABLE_DATA_ERROR;
    }

    /**
     * A mode of 0 or 1 counts as throttled and adds the warning at the end of the bar. Any other
     * non-null value removes it. Null leaves the bar unchanged.
     */
    private void updateWifiThrottleNotification(Integer wifiThrottleMode) {
        if (wifiThrottleMode==null) return;

        boolean throttle = (wifiThrottleMode == 1 || wifiThrottleMode == 0);
        boolean wasAdded = mTopNotifications.stream().anyMatch(item -> isWifiThrottleNotification(item));

        if (throttle && !wasAdded) {
            mTopNotifications.add(new MapTopNotification(TOP_NOTIFICATION_TYPE_WIFI_THROTTLING_WARNING, getActivity().getResources().getString(R.string.disable_wifi_throttling_message), true, true));
            mNotificationAdapter.notifyDataSetChanged();
            updateTopNotificationBarLayout();
        } else if (!throttle && wasAdded) {
            if (mTopNotifications.removeIf(item -> isWifiThrottleNotificationToRemove(item))) {
                mNotificationAdapter.notifyDataSetChanged();
                updateTopNotificationBarLayout();
            }
        }
    }

    private static boolean isWifiThrottleNotification(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_WIFI_THROTTLING_WARNING;
    }

    private static boolean isWifiThrottleNotificationToRemove(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_WIFI_THROTTLING_WARNING;
    }

    /**
     * Nothing happens until both an accuracy and the criteria are known. shouldShowTopBar decides
     * the bar warning, and shouldShowDialog separately decides the instruction dialog.
     */
    private void updateCompassAccuracyNotification(Integer accuracy) {
        if (accuracy==null) return;

        MagneticAccuracyNotificationCriteria notificationCriteria = MapParams.magneticAccuracyDialogCriteria.getValue();
        if (notificationCriteria== null) return;

        // The top-bar warning and the dialog below are decided separately. A given accuracy can
        // therefore add the bar warning without opening the dialog, or the other way round.
        boolean compassX = notificationCriteria.shouldShowTopBar(accuracy);
        boolean wasAdded = mTopNotifications.stream().anyMatch(item -> isCompassAccuracyNotification(item));

        if (compassX && !wasAdded) {
            mTopNotifications.add(new MapTopNotification(TOP_NOTIFICATION_TYPE_COMPASS_ACCURACY_WARNING, getResources().getString(R.string.calibrate_compass_message), true, true));
            mNotificationAdapter.notifyDataSetChanged();
            updateTopNotificationBarLayout();
        } else if (!compassX && wasAdded) {
            // perform a separate criteria specific removal handling:
            if (mTopNotifications.removeIf(item -> isCompassAccuracyNotificationToRemove(item))) {
                mNotificationAdapter.notifyDataSetChanged();
                updateTopNotificationBarLayout();
            }
        }

        // Checked on every call, whatever happened to the bar. showCompassInstructionDialog itself
        // avoids opening a second copy while one is showing.
        if (notificationCriteria.shouldShowDialog(accuracy)) {
            // switch the visibility of the compass instruction dialog fragment on the magnetic accuracy status :
            showCompassInstructionDialog();
        } else {
            // isVisible is false for a dialog fragment that is not added or is hidden, so only a
            // dialog that is actually shown gets dismissed.
            if (mCompassInstructionDialog != null && mCompassInstructionDialog.isVisible()) {
                mCompassInstructionDialog.dismiss();
            }
        }
    }

    private static boolean isCompassAccuracyNotification(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_COMPASS_ACCURACY_WARNING;
    }

    private static boolean isCompassAccuracyNotificationToRemove(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_COMPASS_ACCURACY_WARNING;
    }

    /**
     * Creates a new dialog only when no earlier instance has a dialog showing. After showing it,
     * the static disableDialog on MagneticAccuracyNotificationCriteria is called, but only when a
     * criteria value is set.
     */
    final void showCompassInstructionDialog() {
        boolean showCompassInstructionDialog = !(mCompassInstructionDialog != null && mCompassInstructionDialog.getDialog() != null && mCompassInstructionDialog.getDialog().isShowing());
        if (showCompassInstructionDialog) {
            mCompassInstructionDialog = MapCompassInstructionDialog.newInstance(mBaseMapViewModel);
            mCompassInstructionDialog.show(getChildFragmentManager(), MapCompassInstructionDialog.TAG);
            MagneticAccuracyNotificationCriteria notificationCriteria = MapParams.magneticAccuracyDialogCriteria.getValue();
            if (notificationCriteria != null) {
                MagneticAccuracyNotificationCriteria.disableDialog();
            }
        }
    }

    /**
     * Works by type, whatever the local names suggest. warningShown tests for the missing-sensors
     * error and errorShown tests for the missing-sensor warning. A non-empty list with neither
     * present adds the warning at the end. The warning is removed when the error type is present
     * or the list becomes empty. For example, ["gyro"] with nothing shown adds it, and a later
     * empty list removes it.
     */
    private void updateMissingSensorsNotification(List<String> list) {
        if (list == null) {
            return;
        }

        boolean missingSensorList = !list.isEmpty();

        boolean warningShown = mTopNotifications.stream().anyMatch(item -> isMissingSensorsErrorNotificationPresent(item));
        boolean errorShown = mTopNotifications.stream().anyMatch(item -> isMissingSensorWarningNotification(item));

        if (missingSensorList && !errorShown && !warningShown) {
            // If there is no warning, we are showing the warning
            mTopNotifications.add(new MapTopNotification(TOP_NOTIFICATION_TYPE_MISSING_SENSOR_WARNING, getActivity().getResources().getString(R.string.msg_missing_sensor_warning), true, false));
            mNotificationAdapter.notifyDataSetChanged();
            updateTopNotificationBarLayout();
        } else if ((warningShown || !missingSensorList) && errorShown) {
            // If there is a warning, remove the warning.
            if (mTopNotifications.removeIf(item -> isMissingSensorWarningNotificationToRemove(item))) {
                mNotificationAdapter.notifyDataSetChanged();
                updateTopNotificationBarLayout();
            }
        }
    }

    private static boolean isMissingSensorsErrorNotificationPresent(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_MISSING_SENSORS_ERROR;
    }

    private static boolean isMissingSensorWarningNotification(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_MISSING_SENSOR_WARNING;
    }

    private static boolean isMissingSensorWarningNotificationToRemove(MapTopNotification item) {
        return item.notificationType == TOP_NOTIFICATION_TYPE_MISSING_SENSOR_WARNING;
    }

    // end of top notification bar data source handling ########################################

    // start of top notification bar height change handling  ###################################
    private final List<MapTopNotificationBarHeightListener> mTopNotificationBarHeightListeners = new LinkedList<>();
    private int mTopNotificationBarHeight = 0;
    /**
     * The list accepts duplicates. A listener added twice is notified twice and needs two
     * removals.
     */
    public boolean addTopNotificationBarHeightListener(MapTopNotificationBarHeightListener listener) {
        return mTopNotificationBarHeightListeners.add(listener);
    }
    public boolean removeTopNotificationBarHeightListener(MapTopNotificationBarHeightListener listener) {
        return mTopNotificationBarHeightListeners.remove(listener);
    }
    /**
     * Height steps with the item count: one item gives dp_40, two give dp_80, and three or more
     * give dp_120. Beyond three items the bar stays at the dp_120 height and the list scrolls
     * inside it. getDimension returns pixels, and the cast truncates any fraction.
     */
    public int getTopNotificationBarHeight() {
        int topSize = mTopNotifications != null ? mTopNotifications.size() : 0;

        if (topSize != 0) {
            switch (topSize) {
                case 1:
                    // Height for 1 item
                    return (int) getActivity().getResources().getDimension(R.dimen.dp_40);
                case 2:
                    // Height for 2 items
                    return (int) getActivity().getResources().getDimension(R.dimen.dp_80);
                default:
                    // Height for 3 or more items
                    return (int) getActivity().getResources().getDimension(R.dimen.dp_120);
            }
        }
        return 0;
    }
    /**
     * Requires createMainViews to have run, because both frames are used here. The RecyclerView is
     * removed and added again so its new height takes effect, and a height of zero leaves it out
     * of the tree. The map frame is padded by the same height so that map content starts below the
     * bar.
     */
    final void updateTopNotificationBarLayout() {
        int topNotificationBarHeight = this.getTopNotificationBarHeight();

        mMainViewWithTopNotificationBar.removeView(mNotificationRecyclerView);
        if (topNotificationBarHeight > 0) {
            RecyclerView.LayoutParams recyclerLayoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topNotificationBarHeight);
            mNotificationRecyclerView.setLayoutParams(recyclerLayoutParams);
            mMainViewWithTopNotificationBar.addView(mNotificationRecyclerView);
        }

        mMainView.setPadding(0, topNotificationBarHeight, 0, 0);
        // Listeners hear only about real changes. They are called before the stored height is
        // updated, with the new value as the argument.
        if (mTopNotificationBarHeight != topNotificationBarHeight) {
            mTopNotificationBarHeightListeners.forEach(listener -> notifyTopNotificationBarHeightListener(topNotificationBarHeight, listener));
            mTopNotificationBarHeight = topNotificationBarHeight;
        }
    }
    private static void notifyTopNotificationBarHeightListener(int topNotificationBarHeight, MapTopNotificationBarHeightListener listener) {
        // Null entries in the listener list are skipped.
        if (listener == null) return;
        listener.onMapTopNotificationBarHeightChange(topNotificationBarHeight);
    }
    // end of top notification bar height change handling #######################################

    // Dynamically create layout for controls like compass and info...
    private void createMainViews(Context context) {
        // All views are built only once, keyed on mMainView. Later calls, including after
        // onDestroyView clears mMapView, only add a newly created map view.
        if (mMainView == null) {
            // The outer frame holds the map frame and, when there are notifications, the
            // RecyclerView that updateTopNotificationBarLayout adds over it.
            mMainViewWithTopNotificationBar = new FrameLayout(context);
            mMainViewWithTopNotificationBar
                    .setId(View.generateViewId());
            mMainView = new FrameLayout(context);
            mMainView.setId(View.generateViewId());

            if(mInfoView == null){
                mInfoView = new RelativeLayout(context);
                mInfoView.setBackgroundColor(Color.TRANSPARENT);
                mInfoView.setId(View.generateViewId());
            }

            if (mCopyrightView == null) {
                mCopyrightView = new RelativeLayout(context);
                mCopyrightView.setBackgroundColor(Color.TRANSPARENT);
                mCopyrightView.setId(View.generateViewId());
                mCopyrightText = new TextView(context);
                mCopyrightText.setText(context.getString(R.string.copyright_statement));
                mCopyrightText.setTextColor(Color.GRAY);
                mCopyrightText.setTextSize(11f);
                mCopyrightText.setPadding(5, 5, 5, 5);

                RelativeLayout.LayoutParams copyrightTextParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                copyrightTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                copyrightTextParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                // A 4dp bottom margin converted to pixels for the current screen density.
                final int bottomMargin = UnitsConverter.dpToPx(4,context);
                final int copyrightTextEndMargin = (int) context.getResources().getDimension(R.dimen.copyright_text_margin_end);
                copyrightTextParams.bottomMargin = bottomMargin;
                copyrightTextParams.setMarginEnd(copyrightTextEndMargin);
                mCopyrightText.setLayoutParams(copyrightTextParams);

                mCopyrightView.addView(mCopyrightText);

            }

            // Builds the logo view and the three buttons and constrains them. It also registers
            // the visibility observers and the position listener that the buttons depend on.
            createMapButtonsContainer(context);

            setupLicenceFakeView(context);

            mMainView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mMapView != null)
                mMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mCalvitiaFakeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLogoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mInfoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mCopyrightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMapButtonsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mMainView.addView(mMapView);
            mMainView.addView(mCalvitiaFakeView);
            mMainView.addView(mInfoView);
            mMainView.addView(mLogoView);
            mMainView.addView(mCopyrightView);
            mMainView.addView(mMapButtonsContainer);

            mMainViewWithTopNotificationBar.addView(mMainView);
        } else if (mMapView != null && mMapView.getParent() == null) {
            mMapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mMainView.addView(mMapView, 0);
        }
    }

    /**
     * Each call adds the logo and the text to the cover again. createMainViews calls this only on
     * its first pass, when none of the views has a parent yet.
     */
    private void setupLicenceFakeView(Context context) {
        if (mCalvitiaFakeView == null) {
            mCalvitiaFakeView = new ConstraintLayout(context);
            mCalvitiaFakeView.setBackgroundColor(Color.WHITE);
            mCalvitiaFakeView.setId(View.generateViewId());
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constrainLicenceViews(context, constraintSet);
        constraintSet.applyTo(mCalvitiaFakeView);

    }

    /**
     * A horizontal guideline at half the cover's height splits it. The logo, at half the width,
     * sits just above the guideline, and the message text hangs just below it. The side margins
     * are twice the logo's bottom margin, so a bottom margin of 16px gives side margins of 32px.
     */
    private void constrainLicenceViews(Context context, ConstraintSet constraintSet) {
        if (mCalvitiaLicenceLogo == null) {
            mCalvitiaLicenceLogo = new ImageView(context);
            mCalvitiaLicenceLogo.setId(View.generateViewId());
            mCalvitiaLicenceLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.calvitia_logo));
            mCalvitiaLicenceLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mCalvitiaLicenceLogo.setAdjustViewBounds(true);
            mCalvitiaLicenceLogo.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        if (mCalvitiaLicenceText == null) {
            mCalvitiaLicenceText = new TextView(context);
            mCalvitiaLicenceText.setId(View.generateViewId());
            mCalvitiaLicenceText.setTextSize(context.getResources().getDimension(R.dimen.licence_error_text_size));
        }

        mCalvitiaFakeView.addView(mCalvitiaLicenceLogo);
        mCalvitiaFakeView.addView(mCalvitiaLicenceText);

        // The cover starts out gone. updateLicenceState decides later whether it replaces the map.
        mCalvitiaFakeView.setVisibility(View.GONE);
        // Create a guideline at 50%
        final int guidelineId = View.generateViewId();
        float magnetometerAccuracyGuidePercent = 0.5f;
        constraintSet.create(guidelineId, ConstraintSet.HORIZONTAL);
        constraintSet.setGuidelinePercent(guidelineId, magnetometerAccuracyGuidePercent);
        final int logoMargin = (int) context.getResources().getDimension(R.dimen.calvitia_logo_margin_bottom);
        final int calvitiaLicenceLogoSideMargin = logoMargin << 1;
        final int licenceErrorTextMarginTop = (int) context.getResources().getDimension(R.dimen.licence_error_text_margin_top);
        constraintSet.constrainPercentWidth(mCalvitiaLicenceLogo.getId(), 0.5f);
        constraintSet.constrainHeight(mCalvitiaLicenceLogo.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(mCalvitiaLicenceLogo.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mCalvitiaLicenceLogo.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mCalvitiaLicenceLogo.getId(), ConstraintSet.BOTTOM, guidelineId, ConstraintSet.BOTTOM);
        constraintSet.setMargin(mCalvitiaLicenceLogo.getId(), ConstraintSet.BOTTOM, logoMargin);
        constraintSet.setMargin(mCalvitiaLicenceLogo.getId(), ConstraintSet.START, calvitiaLicenceLogoSideMargin);
        constraintSet.setMargin(mCalvitiaLicenceLogo.getId(), ConstraintSet.END, calvitiaLicenceLogoSideMargin);

        constraintSet.constrainWidth(mCalvitiaLicenceText.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(mCalvitiaLicenceText.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(mCalvitiaLicenceText.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(mCalvitiaLicenceText.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(mCalvitiaLicenceText.getId(), ConstraintSet.TOP, guidelineId, ConstraintSet.TOP);
        constraintSet.setMargin(mCalvitiaLicenceText.getId(), ConstraintSet.TOP, licenceErrorTextMarginTop);
        constraintSet.setMargin(mCalvitiaLicenceText.getId(), ConstraintSet.START, calvitiaLicenceLogoSideMargin);
        constraintSet.setMargin(mCalvitiaLicenceText.getId(), ConstraintSet.END, calvitiaLicenceLogoSideMargin);

    }

    /**
     * Moves the logo and the info view down by a dimension resource when an entity exists, and
     * back to zero otherwise. It needs mContext and needs createMainViews to have built both
     * views.
     */
    public void updateCalvitiaWatermarkPosition(boolean entityExist) {
        if (entityExist) {
            float newTY = mContext.getResources().getDimension(R.dimen.iv_watermark_margin_top_with_entity);
            mCalvitiaLogo.setTranslationY(newTY);
            mInfoView.setTranslationY(newTY);
        } else {
            mCalvitiaLogo.setTranslationY(0);
            mInfoView.setTranslationY(0);
        }
    }


    /**
     * Does nothing unless the compass button is enabled in MapParams. A rotation of exactly 0
     * hides the button. Any other value shows it and turns the icon by that many degrees.
     * Visibility is set directly here rather than through setViewVisibilityDeferred.
     */
    private void updateCompassRotation(float rotation) {
        if (MapParams.enableCompassButton.getValue() != null && MapParams.enableCompassButton.getValue()) {
            if (mCompassButton != null) {
                if (rotation == 0) {
                    mCompassButton.setVisibility(View.GONE);
                } else {
                    mCompassButton.setVisibility(View.VISIBLE);
                    mCompassButton.setRotation(rotation);
                }
            }
        }
    }

    /**
     * Does nothing unless the centre-building button is enabled in MapParams. Visibility is set
     * directly here rather than through setViewVisibilityDeferred.
     */
    private void updateCenterBuildingButtonVisibility(boolean isVisible) {
        if (MapParams.enableSelectedPropertyButton.getValue() != null && MapParams.enableSelectedPropertyButton.getValue()) {
            if (mCenterBuildingButton != null) {
                if (isVisible) {
                    mCenterBuildingButton.setVisibility(View.VISIBLE);
                } else {
                    mCenterBuildingButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posting to the main looper lets callers on any thread trigger the check. The check then runs
     * against the views and licence state as they are when it executes.
     */
    protected void updateView()
    {
        new Handler(Looper.getMainLooper()).post(this::updateLicenceState);
    }

    /**
     * Leads to one of three outcomes. If the licence is not VERIFIED, the map is hidden and the
     * cover shows the status code for LicenceStatus.ERR_INVALID, in every such case. If the map
     * permission is missing, the cover shows the unsupported-feature text. Otherwise the map is
     * shown and the cover is made INVISIBLE.
     */
    private void updateLicenceState()
    {
        if (!isMapInitialized.get() || mCalvitiaFakeView==null) return;

        CoreApi coreApi = mapApi.getCoreApi();
        if (coreApi.licenceManager().getLicenceStatus() != LicenceStatus.VERIFIED) {
            if (mMapView != null) mMapView.setVisibility(View.INVISIBLE);
            mCalvitiaLicenceText.setText(coreApi.licenceManager().getLicenceStatusCode(LicenceStatus.ERR_INVALID));
            mCalvitiaFakeView.setVisibility(View.VISIBLE);
            return;
        }

        // The fragment may not be attached yet (newInstance runs this before the host adds it), so
        // the context comes from the licence cover that initMapView built.
        SdkPermissionsWrapper wrapper = SdkPermissionsWrapper.getInstance(mCalvitiaFakeView.getContext());
        if (!wrapper.isMap()) {
            if (mMapView != null) mMapView.setVisibility(View.INVISIBLE);
            mCalvitiaLicenceText.setText(R.string.licence_not_support_this_feature);
            mCalvitiaFakeView.setVisibility(View.VISIBLE);
            return;
        }

        if (mMapView != null)  mMapView.setVisibility(View.VISIBLE);
        mCalvitiaFakeView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only events whose type is 10 are handled. The compass follows the map rotation. The
     * centre-building button is hidden when no property data is selected. Otherwise it is shown
     * when the focus is more than 1000 from the property centroid, as MathCalc.distance measures
     * it, or when the zoom is below 14. For example, a distance of 200 at zoom 16 hides it, while
     * the same distance at zoom 12 shows it.
     */
    private void onMapEvent(MapEvent mapEvent) {
        if (mapEvent.getEventType() == 10) {
            if (mapApi.getMapStatus() != null) {
                updateCompassRotation(mapApi.getMapStatus().getMapRotation());
            }

            SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();
            PropertyData propertyData = selectedLocation.getPropertyData();
            if (propertyData == null || mapApi.getMapStatus() == null) {
                updateCenterBuildingButtonVisibility(false);
                return;
            }

            final double jumpWarnThreshold = 1000;
            double distance = MathCalc.distance(mapApi.getMapStatus().getFocusPosition(),
                    propertyData.getPropertyInfo().getCentroid());
            boolean withinOuterBuildingBoundary = distance > jumpWarnThreshold;
            updateCenterBuildingButtonVisibility(withinOuterBuildingBoundary || mapApi.getMapStatus().getZoom() < 14);
        }
    }

    /**
     * A horizontal guideline at 60% of the container's height anchors the compass button. The
     * centre-building button hangs below the compass, and the my-location button sits at the
     * bottom start corner. All constraints are collected in one set and applied together at the
     * end.
     */
    private void createMapButtonsContainer(Context context)
    {
        if (mMapButtonsContainer == null) {
            mMapButtonsContainer = new ConstraintLayout(context);
            mMapButtonsContainer.setBackgroundColor(Color.TRANSPARENT);
            mMapButtonsContainer.setId(View.generateViewId());
        }

        ConstraintSet constraintSet = new ConstraintSet();
        final float guidePercent = 0.6f;
        final int guidelineId = View.generateViewId();

        constraintSet.create(guidelineId, ConstraintSet.HORIZONTAL);
        constraintSet.setGuidelinePercent(guidelineId, guidePercent);

        createLogoView(context);
        // The compass has to be constrained before the centre-building button, because that
        // button's top connects to the compass's bottom and reads mCompassButton's id.
        constrainCompassButton(context, constraintSet, guidelineId);
        constrainCenterBuildingButton(context, constraintSet);
        constrainMyLocationButton(context, constraintSet);

        constraintSet.applyTo(mMapButtonsContainer);
    }

    /**
     * The button is built once, but it is added to the container and constrained on every call.
     * Its visibility is requested as true through a posted task, which the core's position
     * visibility can still override. A custom height replaces the dimension resource when one is
     * set.
     */
    private void constrainMyLocationButton(Context context, ConstraintSet constraintSet)
    {
        if(mMyLocationButton == null){
            mMyLocationButton = new Button(new ContextThemeWrapper(context, R.style.RoundCornerButtonMyLocation), null, R.style.RoundCornerButtonMyLocation);
            final int buttonPaddingLeft = 0;
            final int buttonPaddingTop = 1;
            final int buttonPaddingRight = (int) context.getResources().getDimension(R.dimen.map_button_padding_right_my_location);
            final int buttonPaddingBottom = 0;
            mMyLocationButton.setPadding(buttonPaddingLeft, buttonPaddingTop, buttonPaddingRight, buttonPaddingBottom);
            mMyLocationButton.setId(View.generateViewId());
            ViewCompat.setElevation(mMyLocationButton, UnitsConverter.dpToPx(4,context));

            if (MapParams.customUserLocationDrawable != null) {
                mMyLocationButton.setCompoundDrawables(MapParams.customUserLocationDrawable, null, null, null);
                mMyLocationButton.setCompoundDrawablesWithIntrinsicBounds(MapParams.customUserLocationDrawable, null, null, null);
            } else {
                mMyLocationButton.setMaxLines(1);
                mMyLocationButton.setText(R.string.recentre);
                mMyLocationButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                mMyLocationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_map_icon_locator_with_shadow, 0, 0, 0);
                mMyLocationButton.setBackgroundResource(R.drawable.selector_map_round_corner_bg);
                mMyLocationButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            mMyLocationButton.setOnClickListener(this::onMyLocationButtonClicked);
        }

        mMapButtonsContainer.addView(mMyLocationButton);

        updateMyLocationButtonVisibility(true);

        int myLocationVerticalDimension;
        if (MapParams.customUserLocationDimensions != null) {
            myLocationVerticalDimension = MapParams.customUserLocationDimensions.getHeightDp();
        } else {
            myLocationVerticalDimension = (int) context.getResources().getDimension(R.dimen.map_button_height);
        }
        constraintSet.constrainHeight(mMyLocationButton.getId(), myLocationVerticalDimension);

        Number myLocationStartMargin;
        Number myLocationEndMargin;
        Number myLocationTopMargin = null;
        Number myLocationBottomMargin;
        if (MapParams.customUserLocationMargins != null) {
            myLocationStartMargin = MapParams.customUserLocationMargins.getStartDp();
            myLocationEndMargin = MapParams.customUserLocationMargins.getEndDp();
            myLocationTopMargin = MapParams.customUserLocationMargins.getTopDp();
            myLocationBottomMargin = MapParams.customUserLocationMargins.getBottomDp();
        } else {
            myLocationStartMargin = ((Number) context.getResources().getDimension(R.dimen.my_location_button_margin_left));
            myLocationEndMargin = ((Number) context.getResources().getDimension(R.dimen.my_location_button_margin_right));
            myLocationBottomMargin = ((Number) context.getResources().getDimension(R.dimen.my_location_button_margin_bottom));

        }

        constraintSet.connect(mMyLocationButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraintSet.connect(mMyLocationButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);

        if (myLocationStartMargin != null)
            constraintSet.setMargin(mMyLocationButton.getId(), ConstraintSet.START, myLocationStartMargin.intValue());

        if (myLocationEndMargin != null)
            constraintSet.setMargin(mMyLocationButton.getId(), ConstraintSet.END, myLocationEndMargin.intValue());

        if (myLocationTopMargin != null)
            constraintSet.setMargin(mMyLocationButton.getId(), ConstraintSet.TOP, myLocationTopMargin.intValue());

        // The bottom value is also written as the top margin, which replaces any custom top margin
        // set just above.
        if (myLocationBottomMargin != null) {
            constraintSet.setMargin(mMyLocationButton.getId(), ConstraintSet.BOTTOM, myLocationBottomMargin.intValue());
            constraintSet.setMargin(mMyLocationButton.getId(), ConstraintSet.TOP, myLocationBottomMargin.intValue());
        }

        // Listen out if mode changes
        CoreApi coreApi = mapApi.getCoreApi();
        // The same listener is registered each time this method runs, and removed in onDestroy. Its
        // callbacks go through updateMyLocationButtonVisibility, which posts to the main thread.
        coreApi.locationManager().addPositionVisibilityChange(mPositionVisibilityListener);
    }

    /**
     * When the user is in a zone, a floor id above zero switches to that floor. Otherwise the
     * zone's property is selected if it is not already the selected one. Following starts, and the
     * button is hidden, only when calvitiaMapManager is set. A later position-visibility callback
     * can show the button again.
     */
    private void onMyLocationButtonClicked(View view)
    {
        IZone iZone = mapApi.getCoreApi().locationManager().getCurrentUserZone();

        if (iZone!=null) {
            if (iZone.getFloorId() > 0) {
                mapApi.mapView().data().switchFloor(iZone.getBuildingId(), iZone.getFloorId());
            } else if (mapApi.mapView().data().getSelectedLocation().getPropertyId() != iZone.getPropertyId()) {
                mapApi.mapView().data().selectPropertyAndDrawIfNeeded(iZone.getPropertyId(), null);
            }
        }

        if (calvitiaMapManager!=null) {
            calvitiaMapManager.startFollowingUser(true);

            updateMyLocationButtonVisibility(false);
        }
    }

    /**
     * The core can deliver this on any thread. The update is therefore posted to the main thread
     * rather than applied here.
     */
    private void onMyLocationVisibilityChanged(Boolean visible) {
        updateMyLocationButtonVisibility(visible);
    }

    public void updateMyLocationButtonVisibility(boolean baseVisibility)
    {
        new Handler(Looper.getMainLooper()).post(() -> applyMyLocationButtonVisibility(baseVisibility));
    }

    /**
     * When the core's last position visibility is false, the button is hidden whatever was
     * requested, and mMyLocationVisible is left unchanged. Otherwise the requested visibility is
     * applied and recorded.
     */
    private void applyMyLocationButtonVisibility(boolean baseVisibility)
    {
        if (!mapApi.getCoreApi().locationManager().getLastPositionVisibility()) {
            setViewVisibilityDeferred(mMyLocationButton, false);
            return;
        }

        boolean isVisible = baseVisibility;

        setViewVisibilityDeferred(mMyLocationButton, isVisible);
        mMyLocationVisible.set(baseVisibility);
    }

    /**
     * Built once, and added and constrained on every call. A custom drawable replaces both the
     * default icon and its circular background.
     */
    private void constrainCenterBuildingButton(Context context, ConstraintSet constraintSet) {
        if (mCenterBuildingButton == null) {
            mCenterBuildingButton = new ImageButton(context);
            mCenterBuildingButton.setId(View.generateViewId());
            ViewCompat.setElevation(mCenterBuildingButton, UnitsConverter.dpToPx(4,context));

            if (MapParams.customSelectedPropertyDrawable != null) {
                mCenterBuildingButton.setImageDrawable(MapParams.customSelectedPropertyDrawable);
            } else {
                mCenterBuildingButton.setImageDrawable(context.getDrawable(R.drawable.ic_map_icon_recenter_building_with_shadow));
                mCenterBuildingButton.setBackgroundResource(R.drawable.selector_map_circular_icon);
            }
            mCenterBuildingButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

            mCenterBuildingButton.setOnClickListener(this::onCenterBuildingButtonClicked);
        }

        mMapButtonsContainer.addView(mCenterBuildingButton);

        setViewVisibilityDeferred(mCenterBuildingButton, MapParams.enableSelectedPropertyButton.getValue());

        // LiveData.observe must be called on the main thread, so the registration is posted there.
        // It uses the fragment's own lifecycle rather than the view's, so it lasts until
        // onDestroy.
        new Handler(Looper.getMainLooper()).post(() -> {
            observeSelectedPropertyButtonEnabled();
        });

        int centerSelectedPropertyWidth, centerSelectedPropertyHeight;

        if (MapParams.customSelectedPropertyDimensions != null) {
            centerSelectedPropertyWidth = MapParams.customSelectedPropertyDimensions.getWidthDp();
            centerSelectedPropertyHeight = MapParams.customSelectedPropertyDimensions.getHeightDp();
        } else {
            centerSelectedPropertyWidth = (int) context.getResources().getDimension(R.dimen.map_button_width);
            centerSelectedPropertyHeight = (int) context.getResources().getDimension(R.dimen.map_button_height);
        }

        constraintSet.constrainWidth(mCenterBuildingButton.getId(), centerSelectedPropertyWidth);
        constraintSet.constrainHeight(mCenterBuildingButton.getId(), centerSelectedPropertyHeight);

        Number selectedPropStartMargin = null, selectedPropEndMargin = null, selectedPropTopMargin = null, selectedPropBottomMargin = null;

        selectedPropStartMargin = MapParams.customSelectedPropertyMargins != null ? MapParams.customSelectedPropertyMargins.getStartDp() : null;
        selectedPropEndMargin = MapParams.customSelectedPropertyMargins != null ? MapParams.customSelectedPropertyMargins.getEndDp() : (Number) context.getResources().getDimension(R.dimen.center_building_button_margin_right);
        selectedPropBottomMargin = MapParams.customSelectedPropertyMargins != null ? MapParams.customSelectedPropertyMargins.getBottomDp() : (Number) context.getResources().getDimension(R.dimen.center_building_button_margin_bottom);
        selectedPropTopMargin = MapParams.customSelectedPropertyMargins != null ? MapParams.customSelectedPropertyMargins.getTopDp() : null;

        constraintSet.connect(mCenterBuildingButton.getId(), ConstraintSet.TOP, mCompassButton.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(mCenterBuildingButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        if (selectedPropStartMargin != null) {
            constraintSet.setMargin(mCenterBuildingButton.getId(), ConstraintSet.START, selectedPropStartMargin.intValue());
            // The gone margins apply when the view this edge connects to is GONE. For example,
            // when the compass is hidden, the button keeps its spacing from the parent.
            constraintSet.setGoneMargin(mCenterBuildingButton.getId(), ConstraintSet.START, selectedPropStartMargin.intValue());
        }

        if (selectedPropEndMargin != null) {
            constraintSet.setMargin(mCenterBuildingButton.getId(), ConstraintSet.END, selectedPropEndMargin.intValue());
            constraintSet.setGoneMargin(mCenterBuildingButton.getId(), ConstraintSet.END, selectedPropEndMargin.intValue());
        }

        if (selectedPropTopMargin != null) {
            constraintSet.setMargin(mCenterBuildingButton.getId(), ConstraintSet.TOP, selectedPropTopMargin.intValue());
            constraintSet.setGoneMargin(mCenterBuildingButton.getId(), ConstraintSet.TOP, selectedPropTopMargin.intValue());
        }

        if (selectedPropBottomMargin != null) {
            constraintSet.setMargin(mCenterBuildingButton.getId(), ConstraintSet.BOTTOM, selectedPropBottomMargin.intValue());
            // The bottom value is also written to the top margin and the top gone margin,
            // replacing the top values set just above.
            constraintSet.setMargin(mCenterBuildingButton.getId(), ConstraintSet.TOP, selectedPropBottomMargin.intValue());

            constraintSet.setGoneMargin(mCenterBuildingButton.getId(), ConstraintSet.BOTTOM, selectedPropBottomMargin.intValue());
            constraintSet.setGoneMargin(mCenterBuildingButton.getId(), ConstraintSet.TOP, selectedPropBottomMargin.intValue());
        }
    }

    /**
     * Prefers the selected building over the selected property. An id of zero or less, or no
     * selection at all, centres nothing. For example, building 0 with property 7 centres on
     * property 7. Following the user is turned off on every click.
     */
    private void onCenterBuildingButtonClicked(View view)
    {
        SelectedLocation selectedLocation = mapApi.mapView().data().getSelectedLocation();

        int selectedPropertyId = selectedLocation != null ? selectedLocation.getPropertyId() : -1;
        int selectedBuildingId = selectedLocation != null ? selectedLocation.getBuildingId() : -1;

        if (selectedBuildingId > 0) {
            mapApi.mapView().camera().centerMapOnBuilding(selectedBuildingId);
        } else if (selectedPropertyId > 0) {
            mapApi.mapView().camera().centerMapOnProperty(selectedPropertyId);
        }

        mapApi.mapView().camera().setCameraFollowUser(false);
    }

    private void observeSelectedPropertyButtonEnabled() {
        MapParams.enableSelectedPropertyButton.observe(this, this::onSelectedPropertyButtonEnabledChanged);
    }

    private void onSelectedPropertyButtonEnabledChanged(Boolean visibilityFlag)
    {
        setViewVisibilityDeferred(mCenterBuildingButton, visibilityFlag);
    }

    /**
     * Built once, and added and constrained on every call. A null enable flag counts as false
     * here. The button hangs below the 60% guideline on the end side, with custom margins
     * replacing the dimension defaults when set.
     */
    private void constrainCompassButton(Context context, ConstraintSet constraintSet, int guidelineId) {
        if (mCompassButton == null) {
            mCompassButton = new ImageButton(context);
            mCompassButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

            final int buttonPaddingLeft = 0;
            final int buttonPaddingTop = 1;
            final int buttonPaddingRight = 0;
            final int buttonPaddingBottom = 0;
            mCompassButton.setPadding(buttonPaddingLeft, buttonPaddingTop, buttonPaddingRight, buttonPaddingBottom);

            mCompassButton.setId(View.generateViewId());
            ViewCompat.setElevation(mCompassButton, UnitsConverter.dpToPx(4,context));

            if (MapParams.customCompassButtonDrawable != null) {
                mCompassButton.setImageDrawable(MapParams.customCompassButtonDrawable);
            } else {
                mCompassButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_map_icon_compass_with_shadow));
                mCompassButton.setBackgroundResource(R.drawable.selector_map_circular_icon);
            }
            mCompassButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

            mCompassButton.setOnClickListener(this::onCompassButtonClicked);
        }

        mMapButtonsContainer.addView(mCompassButton);

        Boolean compassEnabled = MapParams.enableCompassButton.getValue();
        setViewVisibilityDeferred(mCompassButton, compassEnabled != null ? compassEnabled : false);

        // Posted for the same reason as the centre-building observer: observe has to run on the
        // main thread. It is bound to the fragment's lifecycle.
        new Handler(Looper.getMainLooper()).post(() -> {
            observeCompassButtonEnabled();
        });

        int compassPropertyViewWidth, compassPropertyViewHeight;

        if (MapParams.customCompassButtonDimensions != null) {
            compassPropertyViewWidth = MapParams.customCompassButtonDimensions.getWidthDp();
            compassPropertyViewHeight = MapParams.customCompassButtonDimensions.getHeightDp();
        } else {
            compassPropertyViewWidth = (int) context.getResources().getDimension(R.dimen.map_button_width);
            compassPropertyViewHeight = (int) context.getResources().getDimension(R.dimen.map_button_height);
        }

        constraintSet.constrainWidth(mCompassButton.getId(), compassPropertyViewWidth);
        constraintSet.constrainHeight(mCompassButton.getId(), compassPropertyViewHeight);

        Number compassPropStartMargin = null;
        Number compassPropEndMargin = null;
        Number compassPropTopMargin = null;
        Number compassPropBottomMargin = null;

        compassPropStartMargin = MapParams.customCompassButtonMargins != null ? MapParams.customCompassButtonMargins.getStartDp() : null;
        compassPropEndMargin = MapParams.customCompassButtonMargins != null ? MapParams.customCompassButtonMargins.getEndDp() : (Number) context.getResources().getDimension(R.dimen.compass_button_margin_right);
        compassPropBottomMargin = MapParams.customCompassButtonMargins != null ? MapParams.customCompassButtonMargins.getBottomDp() : (Number) context.getResources().getDimension(R.dimen.compass_button_margin_bottom);
        compassPropTopMargin = MapParams.customCompassButtonMargins != null ? MapParams.customCompassButtonMargins.getTopDp() : null;

        constraintSet.connect(mCompassButton.getId(), ConstraintSet.TOP, guidelineId, ConstraintSet.BOTTOM);
        constraintSet.connect(mCompassButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);

        if (compassPropStartMargin != null) {
            constraintSet.setMargin(mCompassButton.getId(), ConstraintSet.START, compassPropStartMargin.intValue());
        }

        if (compassPropEndMargin != null) {
            constraintSet.setMargin(mCompassButton.getId(), ConstraintSet.END, compassPropEndMargin.intValue());
        }

        if (compassPropTopMargin != null) {
            constraintSet.setMargin(mCompassButton.getId(), ConstraintSet.TOP, compassPropTopMargin.intValue());
        }

        if (compassPropBottomMargin != null) {
            constraintSet.setMargin(mCompassButton.getId(), ConstraintSet.BOTTOM, compassPropBottomMargin.intValue());
        }
    }

    /**
     * Hides the button first, provided the compass button is enabled, and then asks the camera to
     * rotate so that north is up.
     */
    private void onCompassButtonClicked(View view)
    {
        updateCompassRotation(0);

        mapApi.mapView().camera().rotateToAlignNorth();
    }

    private void observeCompassButtonEnabled() {
        MapParams.enableCompassButton.observe(this, this::onCompassButtonEnabledChanged);
    }

    private void onCompassButtonEnabledChanged(Boolean visibilityFlag)
    {
        setViewVisibilityDeferred(mCompassButton, visibilityFlag);
    }

    /**
     * Built only once. Custom drawable, size and margins from MapParams replace the resource
     * defaults when they are set.
     */
    private void createLogoView(Context context)
    {
        if (mLogoView == null) {
            // Create watermark view
            mLogoView = new RelativeLayout(context);
            mLogoView.setBackgroundColor(Color.TRANSPARENT);

            mCalvitiaLogo = new ImageView(context);
            if (MapParams.customDynamicLogoDrawable != null) {
                mCalvitiaLogo.setImageDrawable(MapParams.customDynamicLogoDrawable);
            } else {
                mCalvitiaLogo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.calvitia_logo));
            }
            RelativeLayout.LayoutParams calvitiaLogoParams;
            if (MapParams.customDynamicLogoDimensions != null) {
                calvitiaLogoParams = new RelativeLayout.LayoutParams(MapParams.customDynamicLogoDimensions.getWidthDp(), MapParams.customDynamicLogoDimensions.getHeightDp());
            } else {
                calvitiaLogoParams = new RelativeLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.iv_watermark_width), (int) context.getResources().getDimension(R.dimen.iv_watermark_height));
            }

            Number calvitiaLogoLeftMargin;
            Number calvitiaLogoTopMargin;

            if (MapParams.customDynamicLogoMargins != null) {
                calvitiaLogoLeftMargin = MapParams.customDynamicLogoMargins.getStartDp();
                calvitiaLogoTopMargin = MapParams.customDynamicLogoMargins.getTopDp();
            } else {
                calvitiaLogoLeftMargin = (int) context.getResources().getDimension(R.dimen.iv_watermark_margin_left);
                calvitiaLogoTopMargin = (int) context.getResources().getDimension(R.dimen.iv_watermark_margin_top);
            }

            calvitiaLogoParams.setMarginStart(calvitiaLogoLeftMargin.intValue());
            calvitiaLogoParams.topMargin = calvitiaLogoTopMargin.intValue();

            mCalvitiaLogo.setLayoutParams(calvitiaLogoParams);

            mLogoView.addView(mCalvitiaLogo);
        }
    }

    /**
     * Does nothing for a null view or when the view already has the target visibility. The change
     * is posted to the view's own queue, so it runs on the UI thread, and a view that is not yet
     * attached applies it once it attaches.
     */
    private static void setViewVisibilityDeferred(View view, boolean visibilityFlag)
    {
        if (view == null) return;

        final int visibility = visibilityFlag ? View.VISIBLE : View.GONE;
        if (view.getVisibility() == visibility) return;

        view.post(() -> setViewVisibility(view, visibility));
    }

    private static void setViewVisibility(View view, int visibility)
    {
        view.setVisibility(visibility);
    }

    /**
     * Sets a fixed top margin of 150 pixels, whatever the bar's actual height. It requires
     * createLogoView to have built mCalvitiaLogo.
     */
    public void setWatermarkUnderTopNotificationBar()
    {
        RelativeLayout.LayoutParams calvitiaLogoParams = (RelativeLayout.LayoutParams) mCalvitiaLogo.getLayoutParams();
        calvitiaLogoParams.topMargin = 150;
        mCalvitiaLogo.setLayoutParams(calvitiaLogoParams);
        mLogoView.invalidate();
    }

    /**
     * Restores the margin from the dimension resource. It returns without changes while the
     * fragment has no context.
     */
    public void setWatermarkOnTop()
    {
        Context context = getContext();

        if (context == null) return;

        int calvitiaLogoTopMargin = (int) context.getResources().getDimension(R.dimen.iv_watermark_margin_top);
        RelativeLayout.LayoutParams calvitiaLogoParams = (RelativeLayout.LayoutParams) mCalvitiaLogo.getLayoutParams();
        calvitiaLogoParams.topMargin = calvitiaLogoTopMargin;
        mCalvitiaLogo.setLayoutParams(calvitiaLogoParams);
        mLogoView.invalidate();
    }
}
