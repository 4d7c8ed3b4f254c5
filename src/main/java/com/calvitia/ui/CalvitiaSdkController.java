/*
 * Bridges a host activity to the map engine behind MapUiApi, using either a MapApi it creates
 * itself or one the caller injects. initializeCalvitiaSDK records the activity, the views and the
 * starting locale, then runs the permission checks. Once permission is granted, the map is set up;
 * on success the entity-selection container receives a map or custom fragment, a background thread
 * starts applying language changes, and the caller's callback is told. The tag and custom-view
 * methods forward to the placed MapFragment or to the map view. onDestroy clears the start-up
 * flags so a later grant can set the map up again.
 */
package com.calvitia.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.MapInitializationDetails;
import com.calvitia.positioning.CalvitiaInitCallback;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.util.PermissionChecks;
import com.calvitia.positioning.util.interfaces.OnPermissionsReadyCallback;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.data.local.db.repositories.tags.TagsRepository;
import com.calvitia.ui.managers.ItineraryManager;
import com.calvitia.ui.managers.LocaleManager;
import com.calvitia.ui.map.MapFragment;
import com.calvitia.ui.map.UiParams;
import com.calvitia.ui.map.interfaces.IUpdateMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public class CalvitiaSdkController implements MapUiApi {
  /**
   * Written only when a fragment is placed into the entity-selection container, and never read
   * here.
   */
  private final AtomicBoolean propertyListSelection = new AtomicBoolean(false);
  /**
   * Set once map setup succeeds and cleared in onDestroy; while set, a fresh permission grant does
   * not start a second setup.
   */
  private final AtomicBoolean itineraryEnabled = new AtomicBoolean(false);
  /**
   * Guards the permission callback so repeated grants do not re-run setup until onDestroy clears
   * it.
   */
  private final AtomicBoolean initialized = new AtomicBoolean(false);
  private final AtomicBoolean pendingFlag = new AtomicBoolean();
  /**
   * Layout direction and locale are captured at initialization as the baseline that
   * onConfigurationChanged compares against.
   */
  private int currentLayoutDirection;
  private Locale locale;
  private boolean customUiEnabled = false;

  /**
   * True only through the two-argument factory; onDestroy then leaves the MapApi running because
   * the caller owns it.
   */
  private final boolean apiInjected;
  private final MapApi mapApi;
  private final SearchRepository searchRepository;
  private final ItineraryManager itineraryManager;

  /**
   * Map fragment placed in the entity selection view when no custom UI is used
   */
  private MapFragment mapFragment;
  /**
   * Used instead of a new MapFragment only when customUiEnabled is also true; injecting alone has
   * no effect.
   */
  private Fragment customFragment;

  /**
   * Activity passed in by the caller on initialization
   */
  private AppCompatActivity activity;

  /**
   * This is the View of the SearchView
   */
  private View searchBar;

  /**
   * Container view that hosts the map fragment, or null if none was given
   */
  private View entitySelectionView;

  /**
   * This callback reports whether the SDK loaded successfully or not
   */
  private CalvitiaInitCallback initCallback;

  /**
   * Handles the permission checks required before the SDK can run
   */
  private PermissionChecks permissionChecks;

  /**
   * Thread that carries out language changes, quit on destroy
   */
  private HandlerThread languageHandlerThread;

  /**
   * Both setters post to the main looper, so map callbacks on any thread can call them before
   * views are touched.
   */
  private IUpdateMapView viewVisibilityUpdater = new IUpdateMapView() {
    @Override
    public void setMapViewVisibility(int visibility) {
      final Handler handler = new Handler(Looper.getMainLooper());
      handler.post( () -> applySearchBarVisibility(visibility));
    }

    private void applySearchBarVisibility(int visibility){
      if (searchBar != null) {
        searchBar.setVisibility(visibility);
      }
    }

    @Override
    public void setMapUIViewVisibility(int visibility) {
      final Handler handler = new Handler(Looper.getMainLooper());
      handler.post( () -> applyEntitySelectionVisibility(visibility));
    }


    // Each call replaces the container's fragment whatever the visibility value is, so hiding also
    // swaps the fragment; the container view's id is used as the fragment container and must be
    // valid.
    private void applyEntitySelectionVisibility(int visibility){
      if (entitySelectionView != null) {
        try{
          if (customUiEnabled && customFragment != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(entitySelectionView.getId(), customFragment)
                    .commitAllowingStateLoss();
            propertyListSelection.set(true);
          }else{
            // A new MapFragment is made on each call and overwrites the field, so the tag methods
            // always reach the latest one.
            mapFragment = MapFragment.newInstance();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(entitySelectionView.getId(), mapFragment)
                    .commitAllowingStateLoss();
            propertyListSelection.set(true);
          }


        } catch (Exception ignore) {
        }

        entitySelectionView.setVisibility(visibility);
      }
    }
  };


  /**
   * The search repository and the itinerary manager share the same MapApi as this controller.
   */
  private CalvitiaSdkController(Context context, MapApi mapApi, boolean apiInjected) {
    this.mapApi = mapApi;
    this.apiInjected = apiInjected;
    this.searchRepository = new SearchRepository(context, mapApi);
    this.itineraryManager = new ItineraryManager(context, mapApi, searchRepository);
  }

  @Override
  public MapApi getMapApi() {
    return mapApi;
  }

  /**
   * The controller owns this MapApi, so onDestroy also destroys it.
   */
  public static MapUiApi newInstance(Context context) {
    MapApi mapApi = CalvitiaMapApi.newInstance(context);
    return new CalvitiaSdkController(context, mapApi, false);
  }

  public static MapUiApi newInstance(Context context, MapApi mapApi) {
    return new CalvitiaSdkController(context, mapApi,true);
  }

  @Override
  public void useCustomUI(boolean customUI) {
    customUiEnabled = customUI;
  }

  @Override
  public void injectCustomUI(Fragment fragment) {
    customFragment = fragment;
  }

  @Override
  public void setMapViewVisibility(int visibility) {
    viewVisibilityUpdater.setMapViewVisibility(visibility);
  }

  @Override
  public void initializeCalvitiaSDK(AppCompatActivity activityInstance, View searchView, CalvitiaInitCallback initCallback) {
    // Assigned before the null check, so a failed start leaves activity null.
    this.activity = activityInstance;

    if (activityInstance == null) {
      int errorCode = 9101;
      // No context is available to resolve a localized message here
      String errorMessage = "Cannot initializeGPS Calvitia SDK with a null activity";
      // initCallback itself is called without a null check here, so it must not be null.
      initCallback.onFailure(new SdkError(errorCode, errorMessage));
      Logger.wtf("initializeCalvitiaSDK: Cannot initializeGPS Calvitia SDK with a null activity");
      return;
    }

    Configuration configuration = activityInstance.getBaseContext().getResources().getConfiguration();
    currentLayoutDirection = configuration.getLayoutDirection();
    locale = configuration.getLocales().get(0);

    // Params must be set up from the activity before the permission flow, which can trigger map
    // setup.
    Params.initialize(activityInstance);

    this.searchBar = searchView;
    this.initCallback = initCallback;

    // The SDK only loads its maps once the required permissions are granted
    permissionChecks = new PermissionChecks(activity, searchView, permissionCallback);
    // Completion arrives in permissionCallback, possibly later, after onRequestPermissionsResult
    // forwards the user's answer.
    permissionChecks.processPermissionChecks();
  }

  @Override
  public MapFragment getMapFragment() {
    return mapFragment;
  }

  @Override
  public void initializeCalvitiaSDK(AppCompatActivity activityInstance, View entitySelectionView, View searchView, CalvitiaInitCallback initCallback) {
    // Only this overload sets the container; with the three-argument form no fragment is placed,
    // mapFragment stays null, and the tag methods do nothing.
    this.entitySelectionView = entitySelectionView;
    initializeCalvitiaSDK(activityInstance, searchView, initCallback);
  }

  /*
   * This listener gets called when the required permissions have been granted, and starts loading the map
   * */
  private final OnPermissionsReadyCallback permissionCallback = new OnPermissionsReadyCallback() {
    @Override
    public void onLocationPermissionisGranted() {
      if (initialized.get()) return;

      initialized.set(true);

      // initialized has just been set, so an earlier success blocks setup until onDestroy clears
      // both flags.
      if (itineraryEnabled.get()) {
        return;
      }

      MapInitializationDetails initializationDetails = new MapInitializationDetails(activity, searchBar);

      // A Handler with no looper argument binds to the current thread's looper, so setup runs
      // after this callback returns, on the same thread.
      Handler handler = new Handler();
      handler.post(() -> {
        initializeMap(initializationDetails);
      });
    }

    private void initializeMap(MapInitializationDetails initialzationDetails) {
      // Callbacks forward to the caller's initCallback; onMapInitialized comes before the UI is
      // shown and onSuccess comes last.
      mapApi.setup()
              .initialize(initialzationDetails, new MapApi.MapInitCallback() {

                @Override
                public void onCoreInitiated() {
                  initCallback.onCoreInitialized();
                }

                @Override
                public void onMessage(MessageType messageType, String message) {
                  initCallback.onMessage(messageType, message);
                }

                @Override
                public void onSuccess() {
                  initCallback.onMapInitialized();

                  // Places the map or custom fragment and shows the container before success is
                  // reported.
                  viewVisibilityUpdater.setMapUIViewVisibility(View.VISIBLE);

                  HandlerThread langHandlerThread = new HandlerThread("LanguageSupport");
                  langHandlerThread.start();
                  // Kept so onDestroy can quit this thread; a new one is started on every
                  // successful setup.
                  languageHandlerThread = langHandlerThread;

                  // LiveData.observe must run on the main thread, so observation is posted there
                  // while the work itself runs on the language thread.
                  new Handler(Looper.getMainLooper()).post(() -> {
                    observeLanguage(langHandlerThread);
                  });

                  itineraryEnabled.set(true);

                  if (initCallback != null) {
                    initCallback.onSuccess();
                  }
                }

                @Override
                public void onFailure(SdkError sdkError) {
                  String errorMessage = sdkError.errorMessage;

                  if (sdkError.isBuildingErrorType() ||
                          sdkError.isGpsErrorType() ||
                          sdkError.isMaploadErrorType()) {

                  } else {
                    if (sdkError.isForceAppUpateErrorType()) {

                    }
                  }
                  // Every error type reaches the caller.
                  if (initCallback != null) {
                    initCallback.onFailure(sdkError);
                  }
                }

              });

    }
  };

  @Override
  public void onResume() {
    mapApi.onResume();
  }

  @Override
  public void onPause() {
    mapApi.onPause();
  }


  /*
   * Resets the initialization state and releases the map api unless it was injected by the caller.
   * */
  @Override
  public void onDestroy() {
    // Clearing both flags lets the next permission grant run map setup again.
    itineraryEnabled.set(false);
    initialized.set(false);
    TagsRepository.onDestroy();
    if (languageHandlerThread != null) {
      languageHandlerThread.quitSafely();
      languageHandlerThread = null;
    }
    // An injected MapApi stays alive because the caller manages its lifecycle.
    if (!apiInjected)
      mapApi.onDestroy();
  }

  @Override
  public boolean onRequestPermissionsResult(
          int requestCode,
          String permissions[],
          int[] grantResults) {
    // initializeCalvitiaSDK must be called first, because it creates permissionChecks.
    if (permissionChecks == null) {
      // Calling this before initializeCalvitiaSDK has no checks object to forward to, so it fails
      // loudly.
      throw new RuntimeException("permissionChecks was null. Did you forget to call CalvitiaSdkController.initialize ?");
    }
    return permissionChecks.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public String getCityName() {
    // Returns null until initializeCalvitiaSDK has created permissionChecks.
    if (permissionChecks != null) {
      // Returns null until initializeCalvitiaSDK has created permissionChecks.
      return permissionChecks.getCityName();
    }

    return null;
  }

  @Override
  public String getLocationLongName() {
    if (permissionChecks != null) {
      return permissionChecks.getLocationLongName();
    }

    return null;
  }

  /*
   * Observes language changes on the main thread, as LiveData observation requires.
   * */
  private void observeLanguage(HandlerThread handlerThread) {
    // Observation is tied to the activity's lifecycle, and each emitted language code is handed to
    // the background thread.
    LocaleManager.getInstance(activity.getApplicationContext())
            .getLanguageMutableLiveData()
            .observe(activity, lang -> {
              startLanguageHandler(handlerThread, lang);
            });
  }

  /*
   * Applies the language change on the given background thread instead of the main thread.
   * */
  private void startLanguageHandler(HandlerThread languageThread, String lang) {
    Looper looper = languageThread.getLooper();
    // getLooper returns null once the thread has ended, such as after onDestroy quits it, and the
    // change is then dropped.
    if (looper == null) {
      return;
    }
    new Handler(looper).post(() -> {
      applyLanguageCode(lang);
    });
  }

  /*
   * Sets the language code used by the map view.
   * */
  private void applyLanguageCode(String lang) {
    mapApi.mapView().config().setLanguageCode(lang);
  }

  public PropertyInfo getPropertyInfo(CppEntity cppEntity) {
    // The entity's property id is resolved through the core property manager; cppEntity must not
    // be null.
    return mapApi.getCoreApi().propertyManager().getInfo(cppEntity.getPropertyId());
  }


  @Override
  public void onConfigurationChanged(AppCompatActivity activityInstance, Configuration newConfig) {
    Locale newLocale = newConfig.getLocales().get(0);
    int newLayoutDirection = newConfig.getLayoutDirection();

    // Acts only when the direction or the language changed. For example, a new locale pt-BR gives
    // language pt, which applies code pt, while de falls through to en.
    if (currentLayoutDirection != newLayoutDirection || !locale.getLanguage().equals(newLocale.getLanguage())) {
      if (newLocale.getLanguage().startsWith("ar") ) {
        applyLanguageCode("ar");
      }else if (newLocale.getLanguage().startsWith("pt") ) {
        applyLanguageCode("pt");
      }else if (newLocale.getLanguage().startsWith("fr") ) {
        applyLanguageCode("fr");
      }else {
        applyLanguageCode("en");
      }
      // After the language is applied, resources are released and every activity in the task is
      // finished, so the app must restart to pick up the new layout.
      onDestroy();
      activityInstance.finishAffinity();
    }
  }

  @Override
  public String addViewToMap(String floorId, View view) {
    // The returned id is the key for getViewOnMap and removeViewFromMap.
    return mapApi.mapView().customView().addViewToMapFragment(floorId, view);

  }

  @Override
  public View getViewOnMap(String viewId) {
    return mapApi.mapView().customView().getViewOnMap(viewId);
  }

  @Override
  public void removeViewFromMap(String viewId) {
    mapApi.mapView().customView().removeViewFromMap(viewId);
  }

  @Override
  public ItineraryManager itineraryManager() {
    return this.itineraryManager;
  }

  @Override
  public void setCustomTag(Tag tag) {
    // Tag calls do nothing when no MapFragment was placed by the four-argument start.
    if (mapFragment != null) {
      mapFragment.setCustomTag(tag);
    }
  }

  @Override
  public void setEnableTagUI(boolean enableTagUI) {
    // A static flag shared by all controllers and map fragments, not tied to this instance.
    UiParams.enableTagUI.set(enableTagUI);
  }

  @Override
  public void showAllCustomTagsOnMap(boolean show) {
    if (mapFragment != null)
      mapFragment.showAllCustomTagsOnMap(show);
  }

  @Override
  public void chooseMercatorZone(Consumer<MercatorZone> priceTagPositionCallback) {
    // Unlike the other tag calls, this one also searches the activity's fragments, and it reports
    // null to the callback when no map is found.
    MapFragment shown = shownMapFragment();
    if (shown != null) {
      shown.chooseMercatorZone(priceTagPositionCallback);
    } else if (priceTagPositionCallback != null) {
      priceTagPositionCallback.accept(null);
    }
  }

  /**
   * The MapFragment placed by the four-argument start, else the one the activity shows: MapFragment
   * makes itself the primary navigation fragment of its host, directly or inside a navigation host.
   */
  private MapFragment shownMapFragment() {
    if (mapFragment != null) {
      return mapFragment;
    }
    // Walks down the chain of primary navigation fragments until it finds a MapFragment, and
    // returns null if the chain ends first.
    Fragment fragment = activity.getSupportFragmentManager().getPrimaryNavigationFragment();
    while (fragment != null && !(fragment instanceof MapFragment)) {
      fragment = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
    }
    return (MapFragment) fragment;
  }

  @Override
  public void createCustomTag(TagInfo newTag, MercatorZone m, Consumer<Tag> callback) {
    if (mapFragment != null)
      mapFragment.createCustomTag(newTag, m, callback);
  }

  @Override
  public void updateCustomTag(TagInfo newTag, Consumer<Tag> callback) {
    if (mapFragment != null)
      mapFragment.updateCustomTag(newTag, callback);
  }

  @Override
  public void deleteCustomTag(int id, Consumer<Tag> callback) {
    if (mapFragment != null)
      mapFragment.deleteCustomTag(id, callback);
  }


  @Override
  public void deleteCustomTags(ArrayList<Integer> idList, Consumer<Boolean> callback) {
    if (mapFragment != null) {
      mapFragment.deleteCustomTags(idList, callback);
    }
  }


  @Override
  public void requestAllCustomsTags(Consumer<List<Tag>> callback) {
    if (mapFragment != null) mapFragment.requestAllCustomsTags(callback);
  }

  /**
   * The same repository the itinerary manager was built with.
   */
  public SearchRepository getSearchRepository() {
    return searchRepository;
  }
}
