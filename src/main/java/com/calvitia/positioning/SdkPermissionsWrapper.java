package com.calvitia.positioning;

import android.content.Context;

import com.calvitia.positioning.core.models.licences.ClientLicenceFile;
import com.calvitia.positioning.core.models.licences.ReadClientLicenceManager;

/**
 * Tells which SDK features the client licence grants. Every flag is false while no licence is held
 * or the licence does not list the feature.
 */
public class SdkPermissionsWrapper {
    private static final String FEATURE_POSITIONING = "positioning";
    private static final String FEATURE_ROUTING = "routing";
    private static final String FEATURE_MAP = "map";

    private static SdkPermissionsWrapper instance;

    /**
     * Null for an instance made without a context, which grants nothing.
     */
    private final ReadClientLicenceManager licenceManager;
    private boolean licenceRead = false;

    private SdkPermissionsWrapper(ReadClientLicenceManager licenceManager) {
        this.licenceManager = licenceManager;
    }

    public static synchronized SdkPermissionsWrapper getInstance(Context context) {
        if (instance == null || instance.licenceManager == null) {
            instance = new SdkPermissionsWrapper(new ReadClientLicenceManager(context));
        }
        return instance;
    }

    /**
     * The instance made earlier with a context, else one that grants nothing.
     */
    public static synchronized SdkPermissionsWrapper getInstance() {
        if (instance == null) {
            instance = new SdkPermissionsWrapper(null);
        }
        return instance;
    }

    public boolean isPositioning() {
        return isGranted(FEATURE_POSITIONING);
    }

    public boolean isRouting() {
        return isGranted(FEATURE_ROUTING);
    }

    public boolean isMap() {
        return isGranted(FEATURE_MAP);
    }

    /**
     * Uses the licence the SDK last read or stored. If none was read yet, the licence file is read
     * once here.
     */
    private synchronized boolean isGranted(String feature) {
        if (licenceManager == null) {
            return false;
        }

        ClientLicenceFile licence = licenceManager.getLicence();
        if (licence == null && !licenceRead) {
            licenceRead = true;
            licenceManager.readJsonFileData();
            licence = licenceManager.getLicence();
        }
        return licence != null && licence.hasPermission(feature);
    }
}
