package com.calvitia.ui;

import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.MapApi;
import com.calvitia.positioning.CalvitiaInitCallback;
import com.calvitia.ui.data.local.db.repositories.search.SearchRepository;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.data.local.db.repositories.tags.TagInfo;
import com.calvitia.ui.managers.ItineraryManager;
import com.calvitia.ui.map.MapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The UI SDK: starts the map SDK for an activity, places the map screen and forwards the
 * activity's life cycle to it. Made by {@link CalvitiaSdkController#newInstance}.
 */
public interface MapUiApi {

    MapApi getMapApi();

    /**
     * Whether the fragment given to {@link #injectCustomUI} replaces the default map screen.
     */
    void useCustomUI(boolean customUI);

    void injectCustomUI(Fragment fragment);

    /**
     * Visibility (View constant) of the search view given on initialisation.
     */
    void setMapViewVisibility(int visibility);

    /**
     * Checks permissions, then sets up the map; the callback tells the outcome.
     */
    void initializeCalvitiaSDK(AppCompatActivity activityInstance, View searchView, CalvitiaInitCallback initCallback);

    /**
     * As the 3-argument form; on success the map screen is placed in entitySelectionView.
     */
    void initializeCalvitiaSDK(AppCompatActivity activityInstance, View entitySelectionView, View searchView, CalvitiaInitCallback initCallback);

    /**
     * The map screen placed by the SDK, or null when none was placed.
     */
    MapFragment getMapFragment();

    void onResume();

    void onPause();

    void onDestroy();

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    String getLocationLongName();

    void onConfigurationChanged(AppCompatActivity activityInstance, Configuration newConfig);

    /**
     * Adds a view on the map on the given floor and returns its id.
     */
    String addViewToMap(String floorId, View view);

    View getViewOnMap(String viewId);

    void removeViewFromMap(String viewId);

    ItineraryManager itineraryManager();

    SearchRepository getSearchRepository();

    void setCustomTag(Tag tag);

    void setEnableTagUI(boolean enableTagUI);

    void showAllCustomTagsOnMap(boolean show);

    /**
     * Lets the user pick a position on the map; the callback gets it, or null on cancel.
     */
    void chooseMercatorZone(Consumer<MercatorZone> callback);

    void createCustomTag(TagInfo newTag, MercatorZone mercatorZone, Consumer<Tag> callback);

    void updateCustomTag(TagInfo newTag, Consumer<Tag> callback);

    void deleteCustomTag(int id, Consumer<Tag> callback);

    void deleteCustomTags(ArrayList<Integer> idList, Consumer<Boolean> callback);

    void requestAllCustomsTags(Consumer<List<Tag>> callback);
}
