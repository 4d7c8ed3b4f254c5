package com.calvitia.ui.base;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.ConsumableEvents;
import com.calvitia.positioning.CoreApi;
import com.calvitia.ui.MapUiApi;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.managers.ItineraryManager;

/**
 * View model of the SDK screens: gives access to the SDK objects owned by the {@link MapUiApi}.
 */
public class BaseViewModel extends AndroidViewModel {

    private final MapUiApi mapUiApi;

    /**
     * One-shot error messages for the screen to show.
     */
    protected final MutableLiveData<ConsumableEvents.Event<String>> errorEventLiveData = new MutableLiveData<>();

    public BaseViewModel(@NonNull Application application, @NonNull MapUiApi mapUiApi) {
        super(application);
        this.mapUiApi = mapUiApi;
    }

    public MapApi getMapApi() {
        return mapUiApi.getMapApi();
    }

    public CoreApi getCoreApi() {
        return mapUiApi.getMapApi().getCoreApi();
    }

    public Context getContext() {
        return getApplication().getApplicationContext();
    }

    public ItineraryManager getItineraryManager() {
        return mapUiApi.itineraryManager();
    }

    public SearchRepository getSearchRepository() {
        return mapUiApi.getSearchRepository();
    }

    public LiveData<ConsumableEvents.Event<String>> getErrorEventLiveData() {
        return errorEventLiveData;
    }

    /**
     * True while a property is selected on the map.
     */
    public boolean isInsideAProperty() {
        return getMapApi().data().getSelectedPropertyId() > 0;
    }

    /**
     * Selects the property on the map, drawing it if needed. A null listener gets the default one.
     */
    public void selectProperty(int propertyId, MapApi.SelectPropertyListener listener) {
        getMapApi().mapView().data().selectPropertyAndDrawIfNeeded(propertyId,
                listener != null ? listener : new MapApi.DefaultSelectPropertyListener());
    }
}
