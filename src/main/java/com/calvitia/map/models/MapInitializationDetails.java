package com.calvitia.map.models;

import android.app.Activity;
import android.view.View;

/**
 * What the host hands the map SDK to initialise it: the activity that shows the map and the
 * host's search bar view (may be null).
 */
public class MapInitializationDetails {

    private final Activity activity;
    private final View searchBar;

    public MapInitializationDetails(Activity activity, View searchBar) {
        this.activity = activity;
        this.searchBar = searchBar;
    }

    public Activity getActivity() {
        return activity;
    }

    public View getSearchBar() {
        return searchBar;
    }
}
