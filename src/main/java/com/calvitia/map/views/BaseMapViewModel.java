/*
 * Republishes the positioning core's sensor and status callbacks as LiveData for map UI observers.
 * init registers fixed listener instances with the CoreApi once, guarded by the setup flag, and
 * posts updateStatus to the main looper to seed the Wi-Fi throttle and blue-dot values. Callbacks
 * use postValue, so they may arrive on any thread, while the seeding uses setValue on the main
 * thread. onCleared unregisters the listeners and resets setup. Instances come from createProvider
 * because the constructor is private.
 */
package com.calvitia.map.views;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.ValidBlueDotCallback;
import com.calvitia.corepositioning.cppObjects.swig.ValidBlueDotErrorType;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;
import com.calvitia.positioning.core.utils.Logger;

import java.util.List;

public class BaseMapViewModel extends AndroidViewModel {
    private final MutableLiveData<List<String>> missingSensorsLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> magnetometerAccuracyLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> wifiThrottleModeLiveData = new MutableLiveData<>();
    private final MutableLiveData<ValidBlueDotErrorType> validBlueDotErrorTypeLiveData = new MutableLiveData<>();
    private CoreApi coreApi;
    private boolean setup;

    /**
     * Each listener is held in a final field so the exact instance registered in init is the one
     * removed in onCleared; a new method reference would not match.
     */
    private final CoreApi.SensorManager.MagnetometerAccuracyListener magnetometerAccuracyListener = magnetometerAccuracyLiveData::postValue;
    private final CoreApi.SensorManager.MissingSensorsCallback missingSensorsCallback = missingSensorsLiveData::postValue;
    private final ValidBlueDotCallback validBlueDotStatusListener = validBlueDotErrorTypeLiveData::postValue;
    private final CalvitiaCoreApi.WifiThrottleChangeListener wifiThrottleListener = wifiThrottleModeLiveData::postValue;

    /**
     * Private, so instances can only be made through the factory from createProvider.
     */
    private BaseMapViewModel(@NonNull Application application) {
        super(application);
        setup = false;
    }

    /**
     * Unregisters the added listeners when a core API was set; the casts require coreApi to be a
     * CalvitiaCoreApi, or a ClassCastException is thrown.
     */
    @Override
    protected void onCleared() {
        Logger.vStacktrace("onCleared: Stack trace");
        if (coreApi != null) {
            coreApi.sensorManager().removeMagnetometerAccuracyListener(magnetometerAccuracyListener);
            coreApi.sensorManager().removeValidBlueDotStatusListener(validBlueDotStatusListener);
            ((CalvitiaCoreApi) coreApi).removeWifiThrottleModeListener(wifiThrottleListener);
        }

        // Resetting the flag means a later init call on this instance would register again.
        setup = false;
        super.onCleared();
    }

    public void init(CoreApi coreApi) {
        // Guards against registering listeners twice; repeat calls are ignored, even with a
        // different CoreApi.
        if (!setup) {
            Logger.dStacktrace("init: Stack trace");

            // Assigned before posting updateStatus, which reads this field when it runs later on
            // the main thread.
            this.coreApi = coreApi;
            // Seed the live data with the current statuses on the main thread
            new Handler(Looper.getMainLooper()).post(this::updateStatus);
            coreApi.sensorManager().addMagnetometerAccuracyListener(magnetometerAccuracyListener);
            coreApi.sensorManager().addValidBlueDotStatusListener(validBlueDotStatusListener);
            ((CalvitiaCoreApi) coreApi).addWifiThrottleModeListener(wifiThrottleListener);

            // The missing-sensors callback is set rather than added, so it replaces any callback
            // previously set on the sensor manager.
            coreApi.sensorManager().setMissingSensorsCallback(missingSensorsCallback);

            setup = true;
        }
    }

    /**
     * Uses setValue, which must run on the main thread, which is why init posts this through a
     * main-looper Handler.
     */
    private void updateStatus() {
        wifiThrottleModeLiveData.setValue(((CalvitiaCoreApi) coreApi).getWifiThrottleMode());
        validBlueDotErrorTypeLiveData.setValue(coreApi.sensorManager().getValidBlueDotStatus());
    }

    public boolean isInit() {
        return setup;
    }

    /**
     * Returns a factory that builds this view model only for classes assignable from
     * BaseMapViewModel and throws IllegalArgumentException for any other class.
     */
    @NonNull
    public static ViewModelProvider.Factory createProvider(@NonNull Application application) {
        return new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass.isAssignableFrom(BaseMapViewModel.class)) {
                    return (T) new BaseMapViewModel(application);
                } else {
                    throw new IllegalArgumentException("Cannot create model for " + modelClass.getName());
                }
            }
        };
    }

    /**
     * Exposed as read-only LiveData so observers cannot push values themselves.
     */
    public LiveData<Integer> getMagnetometerAccuracyLiveData() {
        return magnetometerAccuracyLiveData;
    }

    public LiveData<List<String>> getMissingSensorsLiveData() {
        return missingSensorsLiveData;
    }

    public LiveData<Integer> getWifiThrottleModeLiveData() {
        return wifiThrottleModeLiveData;
    }

    public LiveData<ValidBlueDotErrorType> getValidBlueDotErrorType() {
        return validBlueDotErrorTypeLiveData;
    }
}
