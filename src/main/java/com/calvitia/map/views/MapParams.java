package com.calvitia.map.views;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static, app-wide parameters for the map view.
 */
public class MapParams {

    // User Location Button
    public static MutableLiveData<Boolean> cameraFollowUser = new MutableLiveData<>(true);
    public static Drawable customUserLocationDrawable = null;
    public static Dimensions customUserLocationDimensions = null;
    public static Margins customUserLocationMargins = null;

    // Dynamic logo
    public static Drawable customDynamicLogoDrawable = null;
    public static Dimensions customDynamicLogoDimensions = null;
    public static Margins customDynamicLogoMargins = null;

    // Property selection
    public static MutableLiveData<Boolean> enableSelectedPropertyButton = new MutableLiveData<>(true);
    public static Drawable customSelectedPropertyDrawable = null;
    public static Dimensions customSelectedPropertyDimensions = null;
    public static Margins customSelectedPropertyMargins = null;

    //Compass Button
    public static MutableLiveData<Boolean> enableCompassButton = new MutableLiveData<>(true);
    public static Drawable customCompassButtonDrawable = null;
    public static Dimensions customCompassButtonDimensions = null;
    public static Margins customCompassButtonMargins = null;

    /**
     * AtomicBoolean lets the flag be toggled and read across threads without locking.
     */
    public static AtomicBoolean allowAutomatedClickProcessing = new AtomicBoolean(true);


    public static int mapPerspective = 20;

    public static int baseMapStyle = 1;

    /**
     * Read through LiveData, so observers see changes.
     */
    public static MutableLiveData<Integer> restrictMapPan = new MutableLiveData<>(10);

    /**
     * Optional bounds restricting the map; null for none.
     */
    public static MutableLiveData<CalvitiaMapBounds> restrictMapBounds = new MutableLiveData<>(null);

    /**
     * Optional zoom range restricting the map; null for none.
     */
    public static MutableLiveData<CalvitiaMapRange> restrictMapZoom = new MutableLiveData<>(null);

    public static AtomicBoolean enableMapOverlayFeature = new AtomicBoolean(true);

    /**
     * Criteria for notifying the user about the magnetic accuracy.
     */
    public static MutableLiveData<MagneticAccuracyNotificationCriteria> magneticAccuracyDialogCriteria = new MutableLiveData<>(new MagneticAccuracyNotificationCriteria());

    /**
     * Style of the user position error boundary.
     */
    public static int userPositionErrBoundaryStyle = 1;


    // Maps each user position colour scheme type to the scheme that is drawn
    protected static Map<Integer, Integer> userPositionColourSchemes = new HashMap<Integer, Integer>() {{
        // Types 3 and 4 draw scheme 1, and type 2 draws scheme 2.
        put(1, 1);
        put(2, 2);
        put(3, 1);
        put(4, 1);
    }};

    /**
     * Returns the colour scheme drawn for the given scheme type.
     * Unmapped types fall back to 2 for type 2, otherwise to 1.
     */
    public static int getUserPositionColourScheme(int userPositionSchemeType) {
        // A missing key gives null here and falls through to the defaults below. The map is
        // mutable, so the fallback still covers removed entries: type 2 still gives 2, and type 5
        // gives 1.
        Integer activeType = userPositionColourSchemes.get(userPositionSchemeType);
        if (activeType != null)
            return activeType;
        else
            return (userPositionSchemeType == 2) ? 2 : 1;
    }
}
