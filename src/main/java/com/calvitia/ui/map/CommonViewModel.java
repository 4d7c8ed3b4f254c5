/*
 * Drives the map screen's startup: it checks connectivity, fetches property infos from the
 * positioning core, picks the property to open first and reports the outcome through LiveData.
 * initPositioningOrPropertiesSetup is the entry point. It polls for infos on a scheduled
 * single-thread executor, then takes one of three routes: open the preselected property, search
 * near the user on a second single-thread executor, or fall back to the outside view. Every route
 * ends in processInitializationToIndoorHome or processInitializationToOutsideHome. Progress text
 * goes to appStartupProgressMessage and results to userPositionInitResult, both through postValue,
 * so background threads can write them. A network callback registered in the constructor feeds
 * connectionLiveData, and onCleared cancels the work, shuts down both executors and unregisters
 * that callback.
 */
package com.calvitia.ui.map;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvitia.corepositioning.cppObjects.swig.IZone;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.map.MapApi;
import com.calvitia.map.views.CalvitiaMapBounds;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MathCalc;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.core.utils.LogTime;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.calcs.MapCalc;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.R;
import com.calvitia.ui.base.BaseViewModel;
import com.calvitia.ui.managers.ModeManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

public abstract class CommonViewModel extends BaseViewModel {

  /**
   * Created lazily by getExecutorService and runs the nearby-property lookup; onCleared shuts it
   * down and nulls it.
   */
  private ExecutorService mExecutorService;

  /**
   * Handle of the latest property-info polling task, kept so onCleared can cancel it.
   */
  private ScheduledFuture<?> scheduledFuture;
  private ScheduledExecutorService mScheduledExecutorService;

  private int retryCounter = 0;

  /**
   * Property to open at startup; zero or less, including the default -1, means none was chosen and
   * the nearby search runs instead.
   */
  private int mSelectedPropertyId = -1;
  private final MutableLiveData<UserPositionInitResult> userPositionInitResult = new MutableLiveData<>();

  /**
   * Guards initPositioningOrPropertiesSetup against re-entry. Error paths clear it, but the
   * success paths leave it set, so later calls return at once.
   */
  final private AtomicBoolean isInitOrInProgress = new AtomicBoolean(false);

  /**
   * Holds no value until the callback first fires; isConnected treats that unset state as
   * connected.
   */
  private MutableLiveData<Boolean> connectionLiveData = new MutableLiveData<>();

  /**
   * Uses postValue so these callbacks can run on any thread without touching LiveData directly.
   */
  private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
    @Override
    public final void onAvailable(@NonNull Network network) {
      super.onAvailable(network);
      connectionLiveData.postValue(true);
    }

    @Override
    public final void onLost(@NonNull Network network) {
      super.onLost(network);
      connectionLiveData.postValue(false);
    }

    @Override
    public final void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
      super.onCapabilitiesChanged(network, networkCapabilities);
    }
  };

  final MutableLiveData<String> appStartupProgressMessage = new MutableLiveData<>();

  private final CoreApi coreApi;
  private final MapApi mapApi;

  protected CommonViewModel(@NonNull Application application, @NonNull MapUiApi mapUiApi) {
    super(application, mapUiApi);

    coreApi = getCoreApi();
    mapApi = getMapApi();

    // Matches only networks with internet capability carried over Wi-Fi or cellular; onAvailable
    // and onLost then flip connectionLiveData.
    NetworkRequest networkRequest = new NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        .build();

    ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    // The registration lasts as long as the view model; onCleared unregisters this same callback
    // object.
    connectivityManager.requestNetwork(networkRequest, networkCallback);
  }

  @Override
  public void onCleared() {
    // Cancels the poll with interruption before its executor is shut down.
    if (scheduledFuture != null)
      scheduledFuture.cancel(true);

    if (mScheduledExecutorService != null && !mScheduledExecutorService.isShutdown())
      mScheduledExecutorService.shutdownNow();
    // Nulling lets the lazy getters build fresh executors if work is started again later.
    mScheduledExecutorService = null;

    if (mExecutorService != null && !mExecutorService.isShutdown())
      mExecutorService.shutdownNow();
    mExecutorService = null;

    ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
        .unregisterNetworkCallback(networkCallback);

    super.onCleared();
  }

  /**
   * Retrieve all property infos from positioning server.
   */
  private void retrievePropertyInfos(Consumer<Map<Integer, PropertyInfo>> fetchCompleteConsumer) {
    // Polls once per second, starting immediately. The first run marks done, reads the infos and
    // hands them to the consumer, which may receive null or an empty map. Any later run sees done
    // already set and only cancels the task.
    AtomicInteger counter = new AtomicInteger();
    AtomicBoolean done = new AtomicBoolean(false);
    // Holds the task's own future so the lambda can cancel itself. It is filled only after
    // scheduleAtFixedRate returns, so the first run may find it empty; in that case the next tick
    // does the cancel.
    AtomicReference<ScheduledFuture<?>> self = new AtomicReference<>();
    scheduledFuture = getScheduledExecutorService().scheduleAtFixedRate(() -> {
      Map<Integer, PropertyInfo> infos;

      if (done.getAndSet(true)) {
        ScheduledFuture<?> own = self.get();
        if (own != null)
          own.cancel(false);
        return;
      }

      counter.getAndIncrement();
      if (counter.get() > 20)
        fetchCompleteConsumer.accept(null);//forced complete
      if (counter.get() > 10)
        appStartupProgressMessage.postValue(getContext().getString(R.string.network_congestion));

      infos = coreApi.propertyManager().getInfos();

      ScheduledFuture<?> own = self.get();
      if (own != null)
        own.cancel(true);
      // The consumer runs on the scheduler thread, so everything it triggers posts rather than
      // sets LiveData values.
      fetchCompleteConsumer.accept(infos);
    }, 0, 1, TimeUnit.SECONDS);
    self.set(scheduledFuture);
  }

  public void initPositioningOrPropertiesSetup() {
    if (isInitOrInProgress.get()) return;
    isInitOrInProgress.set(true);

    Logger.vStacktrace("initPositioningOrPropertiesSetup: Stack trace");

    LogTime.Ref time = LogTime.getInstance().start("initPositioningOrPropertiesSetup");

    // Fails fast without a network: it posts an error result, ends the timing and clears the flag
    // so the user can retry.
    if (!isConnected()) {
      String errorMessage = getApplication().getString(R.string.err_no_connection_try_again);
      userPositionInitResult.postValue(UserPositionInitResult.createError(errorMessage));
      time.end();
      isInitOrInProgress.set(false);
      return;
    }

    appStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.fetching_properties));

    retrievePropertyInfos(propInfos -> {
      // A null or empty map counts as a failed fetch and lands in the error branch at the bottom.
      if (propInfos != null && !propInfos.isEmpty()) {
        appStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.fetching_properties_complete));
        // A property chosen through setPropertyId wins over the user's location; if caching it
        // fails, the screen opens outside instead.
        if (mSelectedPropertyId > 0) {
          getMapApi().mapView().data().selectPropertyAndDrawIfNeeded(mSelectedPropertyId, new MapApi.DefaultSelectPropertyListener() {
            @Override
            public final void onCached(boolean success, int propertyId) {
              super.onCached(success, propertyId);
              if (success)
                processInitializationToIndoorHome(time);
              else
                processInitializationToOutsideHome(time);
            }
          });
          return;
        }

        // The nearby search needs positioning permission; without it, startup goes straight to the
        // outside view.
        if (SdkPermissionsWrapper.getInstance(getContext()).isPositioning()) {
          appStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.checking_for_near_by_properties));
          //Find nearby property
          CommonViewModel.this.retrieveNearbyProperty(propInfos, propertyId -> {
            appStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.checking_for_near_by_properties_complete));
            // retrieveNearbyProperty reports -1 when nothing matched, so only positive ids load a
            // property.
            if (propertyId > 0) {
              appStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.loading_property));
              getMapApi().mapView().data().selectPropertyAndDrawIfNeeded(propertyId, new MapApi.DefaultSelectPropertyListener() {
                @Override
                public final void onCached(boolean success, int propertyId) {
                  super.onCached(success, propertyId);
                  if (success) {
                    appStartupProgressMessage.postValue(getApplication().getResources().getString(R.string.loading_property_complete));
                    processInitializationToIndoorHome(time);
                  }
                  else
                    processInitializationToOutsideHome(time);
                }
              });
            } else {
              //No nearby property, Open outside home
              processInitializationToOutsideHome(time);
            }
          });
        } else {
          //User location permission not granted, skip nearby property check
          processInitializationToOutsideHome(time);
        }
      } else {
        // Reached when infos are null or empty; clears the in-progress flag so setup can run
        // again.
        String errorMessage = getApplication().getString(R.string.err_calvitia_init);
        userPositionInitResult.postValue(UserPositionInitResult.createError(errorMessage));
        time.end();
        isInitOrInProgress.set(false);
      }
    });
  }

  /**
   * Posts success, starts the mode manager in indoor mode and ends the timing begun by the setup
   * call; the in-progress flag stays set.
   */
  final void processInitializationToIndoorHome(LogTime.Ref time) {
    postUserPositionInitSuccess();
    ModeManager.getInstance().initializeMode(true);
    time.end();
  }

  /**
   * Same as the indoor path, but initializes the mode manager with false.
   */
  final void processInitializationToOutsideHome(LogTime.Ref time) {
    postUserPositionInitSuccess();
    ModeManager.getInstance().initializeMode(false);
    time.end();//End the time
  }

  /**
   * Find the Nearest property from given location
   *
   * @param propertyInfos Property infos to search from
   * @param location      Location to find nearest property
   * @return Nearest property or null if no near property found
   */
  private PropertyInfo findNearestProperty(Collection<PropertyInfo> propertyInfos, Mercator location) {
    // Picks the info whose centroid is closest to the location by MathCalc.distance; an empty
    // collection yields null.
    return propertyInfos.stream().min((p1, p2) -> {
      return Double.compare(MathCalc.distance(p1.getCentroid(), location), MathCalc.distance(p2.getCentroid(), location));
    }).orElse(null);
  }

  /**
   * Find near by property association with user
   *
   * @param propInfos  Available property info
   * @param onFinished Listener to listen when nearby property found
   */
  private void retrieveNearbyProperty(final Map<Integer, PropertyInfo> propInfos, Consumer<Integer> onFinished) {
    // Runs on the single-thread executor, so overlapping lookups queue one behind the other.
    getExecutorService().execute(() -> {
      IZone zone;
      int propertyId;

      zone = coreApi.locationManager().getCurrentUserZone();
      // A current zone from an initialized location manager is used directly, skipping the rough
      // location estimate.
      if (coreApi.locationManager().hasInit() && zone != null) {
        propertyId = zone.getPropertyId();
        onFinished.accept(propertyId);
      } else {
        // Otherwise falls back to a quick rough fix and matches it against the fetched properties.
        coreApi.locationManager().getQuickRoughEstimate(getApplication().getApplicationContext(), lastLocation -> {
          if (lastLocation == null) {
            //When location doesn't return
            onFinished.accept(-1);
            return;
          }
          // Converts latitude and longitude to Mercator so they compare with the property
          // centroids and corner points.
          Mercator location = MapCalc.toMercator(lastLocation.getLatitude(), lastLocation.getLongitude());
          PropertyInfo nearestProperty = findNearestProperty(propInfos.values(), location);

          boolean userInsideNearProperty;
          if (nearestProperty != null) {
            double distance = MathCalc.distance(nearestProperty.getCentroid(), location);
            // Being nearest by centroid is not enough: the location must also lie inside the box
            // spanned by the property's south-west and north-east points.
            userInsideNearProperty = new CalvitiaMapBounds(nearestProperty.getSouthWestMostPoint(), nearestProperty.getNorthEastMostPoint()).contains(location);
          } else {
            userInsideNearProperty = false;
          }

          // For example, a user closest to property 7's centroid but outside its box gets -1, and
          // startup opens outside.
          if (userInsideNearProperty)
            onFinished.accept(nearestProperty.getPropertyId());
          else {
            //No property nearby
            onFinished.accept(-1);
          }
        });
      }
    });
  }

  private void postUserPositionInitSuccess() {
    userPositionInitResult.postValue(UserPositionInitResult.createSuccess());
  }

  /**
   * Network errors are replaced by the generic init message. An app too old for the engine gives a
   * force-update result. Other errors pass their own text through. The in-progress flag is not
   * touched here.
   */
  public void sdkInitFailure(SdkError error) {
    // Force-update is checked first, so an error that is both a network error and a force-update
    // error yields a force-update result.
    if (error.isForceAppUpateErrorType()) {
      userPositionInitResult.postValue(UserPositionInitResult.createForceUpdate(error.errorMessage));
    } else if (error.isNetworkError()) {
      String errorMessage = getApplication().getString(R.string.err_calvitia_init);
      userPositionInitResult.postValue(UserPositionInitResult.createMessage(errorMessage));
    } else {
      userPositionInitResult.postValue(UserPositionInitResult.createMessage(error.errorMessage));
    }
  }

  public void setPropertyId(int propertyId) {
    mSelectedPropertyId = propertyId;
  }

  public int getSelectedPropertyId() {
    return mSelectedPropertyId;
  }

  public LiveData<UserPositionInitResult> getUserPositionInitResult() {
    return userPositionInitResult;
  }

  public LiveData<Boolean> getConnectionLiveData() {
    return connectionLiveData;
  }

  /**
   * Returns true until the network callback has posted a value, so a setup call made before
   * connectivity is known is not blocked.
   */
  public boolean isConnected() {
    Boolean connection = connectionLiveData.getValue();
    if (connection == null) {
      return true;
    } else {
      return connection;
    }
  }

  public LiveData<String> getStartupProgressMessageLiveData() {
    return appStartupProgressMessage;
  }

  public void setStartupProgressMessage(String message) {
    appStartupProgressMessage.postValue(message);
  }

  /**
   * Builds a new single-thread executor when none exists or the previous one was shut down.
   */
  private ExecutorService getExecutorService() {
    if (mExecutorService == null || mExecutorService.isShutdown())
      mExecutorService = Executors.newSingleThreadExecutor();
    return mExecutorService;
  }

  /**
   * Same lazy rebuild rule as getExecutorService, for the polling scheduler.
   */
  private ScheduledExecutorService getScheduledExecutorService() {
    if (mScheduledExecutorService == null || mScheduledExecutorService.isShutdown())
      mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    return mScheduledExecutorService;
  }

}
