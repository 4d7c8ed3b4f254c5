package com.calvitia.template_core.ui;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.listeners.interfaces.OnMapNotifiedListener;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.map_download.PropertyDownloadManager;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.positioning.deeplink.DeeplinkData;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.managers.ModeManager;
import com.calvitia.ui.map.CommonViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of the app's main activity: the start-up flow of {@link CommonViewModel} plus the
 * app's indoor/outdoor mode, the known property ids, finished property downloads and the deeplink
 * being handled.
 */
public class MallmAppViewModel extends CommonViewModel {

    /**
     * Ids of the properties known once the SDK is up (null before); the feed lists their campaigns.
     */
    public final MutableLiveData<List<Integer>> propertyIdsLiveData = new MutableLiveData<>();

    private final MutableLiveData<Boolean> isInside = new MutableLiveData<>();
    private final MutableLiveData<Boolean> settingsOptionsClicked = new MutableLiveData<>();
    private final MutableLiveData<Integer> propertyDownloadedEvent = new MutableLiveData<>();
    private final MutableLiveData<DeeplinkData> deeplinkLiveData = new MutableLiveData<>();

    private volatile String userCountryCode;
    private boolean enablePropertiesFilter;
    private boolean isInit;

    /**
     * A property selected on the map (id above 0) means indoor mode, none means outdoor mode.
     * Delivered on the main thread.
     */
    private final OnMapNotifiedListener mapNotifiedListener = (type, data) -> {
        if (type == CalvitiaMapNotification.Type.propertyChange) {
            boolean inside = data instanceof Integer && (Integer) data > 0;
            ModeManager.getInstance().initializeMode(inside);
            isInside.setValue(inside);
        }
    };

    /**
     * Every finished property download, whichever screen started it.
     */
    private final PropertyDownloadManager.Listener downloadListener = new PropertyDownloadManager.Listener() {
        @Override
        public void onComplete(int propertyId) {
            propertyDownloadedEvent.postValue(propertyId);
        }

        @Override
        public void onFail(int propertyId, Exception ex) {
        }
    };

    private MallmAppViewModel(@NonNull Application application, @NonNull MapUiApi mapUiApi) {
        super(application, mapUiApi);
        CalvitiaMapNotification.addListener(mapNotifiedListener);
    }

    public static ViewModelProvider.Factory createProvider(Application application, MapUiApi mapUiApi) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass.isAssignableFrom(MallmAppViewModel.class)) {
                    //noinspection unchecked
                    return (T) new MallmAppViewModel(application, mapUiApi);
                }
                throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
            }
        };
    }

    /**
     * Called once the SDK is initialized: listens to property downloads, publishes the known
     * property ids and starts positioning or the property setup. Later calls only start that setup
     * again (it runs once until it fails).
     */
    public void init() {
        if (!isInit) {
            isInit = true;
            if (getCoreApi() instanceof CalvitiaCoreApi) {
                try {
                    ((CalvitiaCoreApi) getCoreApi()).getCalvitiaPrivateApi().getPropertyDownloadManager()
                            .addListener(downloadListener);
                } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException ignored) {
                }
            }
            propertyIdsLiveData.postValue(new ArrayList<>(getCoreApi().propertyManager().getAllIds()));
        }
        initPositioningOrPropertiesSetup();
    }

    @Override
    public void onCleared() {
        CalvitiaMapNotification.removeListener(mapNotifiedListener);
        if (isInit && getCoreApi() instanceof CalvitiaCoreApi) {
            try {
                ((CalvitiaCoreApi) getCoreApi()).getCalvitiaPrivateApi().getPropertyDownloadManager()
                        .removeListener(downloadListener);
            } catch (CalvitiaCoreApi.CalvitiaServiceNotInitException ignored) {
            }
        }
        super.onCleared();
    }

    /**
     * The app's mode: set by the start-up (user at a property or not), by selecting a property and
     * by {@link #goOutdoorMode()}.
     */
    @Override
    public boolean isInsideAProperty() {
        return ModeManager.getInstance().isInside();
    }

    /**
     * Leaves the property: outdoor mode, and the screens observing {@link #getIsInside()} move to
     * the outside home.
     */
    public void goOutdoorMode() {
        ModeManager.getInstance().initializeMode(false);
        isInside.setValue(false);
    }

    public LiveData<Boolean> getIsInside() {
        return isInside;
    }

    /**
     * True when a screen asks for the settings; no screen of this app does.
     */
    public LiveData<Boolean> isSettingsOptionsClicked() {
        return settingsOptionsClicked;
    }

    /**
     * The id of each property whose download finished.
     */
    public LiveData<Integer> getPropertyDownloadedEvent() {
        return propertyDownloadedEvent;
    }

    /**
     * Downloaded, or downloaded with an update available.
     */
    public boolean isPropertyIdDownloaded(int propertyId) {
        short status = getCoreApi().propertyManager().getDownloadStatus(propertyId).getStatus();
        return status == DownloadStatus.DOWNLOADED || status == DownloadStatus.UPDATE_AVAILABLE;
    }

    public void startPropertyDownload(Context context, int propertyId, PropertyDownloadManager.Listener listener) {
        getMapApi().data().startPropertyDownload(context, propertyId, listener);
    }

    /**
     * The deeplink being handled (its property and, for an alert, the alert JSON).
     */
    public void setDeeplinkLiveData(DeeplinkData deeplinkData) {
        deeplinkLiveData.postValue(deeplinkData);
    }

    /**
     * Country of the user (ISO code, either case), or null before the SDK start succeeded.
     */
    public String getUserCountryCode() {
        return userCountryCode;
    }

    public void setUserCountryCode(String userCountryCode) {
        this.userCountryCode = userCountryCode;
    }

    /**
     * Whether the property list is to be limited for the user; no screen of this app reads it.
     */
    public void setEnablePropertiesFilter(boolean enablePropertiesFilter) {
        this.enablePropertiesFilter = enablePropertiesFilter;
    }
}
