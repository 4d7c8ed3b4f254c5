/*
 * Links licence handling to the callback interfaces it implements and to app listeners.
 * getLicenceFromFile reads the key through ReadClientLicenceManager. getLicenceFromServer sends
 * the licence the manager holds, with the device user id, to the server, stores the JSON reply and
 * returns whether the status should be recalculated. onLicenceStatusChanged caches the status and
 * pushes it to every listener. A newly added listener is sent the cached status, and onDestroy
 * clears both the cache and the listeners.
 */
package com.calvitia.positioning.cppObjects.modules.licence;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.LicenceRetrievalCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.LicenceStatusCallback;
import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.DeviceInfoUtils;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.R;
import com.calvitia.positioning.core.models.licences.ClientLicenceFile;
import com.calvitia.positioning.core.models.licences.ReadClientLicenceManager;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.core.utils.helpers.ErrorHelper;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthLogin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CalvitiaLicence implements LicenceRetrievalCallback, LicenceStatusCallback {
    private final ReadClientLicenceManager licenceManager;
    private final Context context;
    /**
     * Null when built with the one-argument constructor; its only use is the progress message in
     * getLicenceFromServer, which checks for null first.
     */
    private CoreApi.CoreInitCallback initCallback;

    /**
     * Null until the first onLicenceStatusChanged call and again after onDestroy; while it is
     * null, newly added listeners are sent nothing.
     */
    private LicenceStatus currentStatus = null;
    /**
     * A concurrent key set, so listeners can be added or removed while onLicenceStatusChanged is
     * iterating without a ConcurrentModificationException.
     */
    private Set<CoreApi.LicenceManager.LicenceStatusChangeListener> listeners = ConcurrentHashMap.newKeySet();

    public CalvitiaLicence(Context context, CoreApi.CoreInitCallback initCallback) {
        Logger.dStacktrace("CalvitiaLicence: Stack trace");
        this.context = context;
        this.initCallback = initCallback;
        licenceManager = new ReadClientLicenceManager(context);
    }

    public CalvitiaLicence(Context context) {
        this(context, null);
    }

    //------------------------------------------------------------------------
    // Public app interactable methods
    //------------------------------------------------------------------------

    public boolean addLicenceStatusChangeListener(CoreApi.LicenceManager.LicenceStatusChangeListener licenceStatusChangeListener) {
        boolean success = false;
        if (licenceStatusChangeListener != null) {
            success = listeners.add(licenceStatusChangeListener);

            // send the current status to the newly added listener
            if (success && currentStatus != null) {
                // Sent only when add returns true, so adding a listener that is already present
                // returns false and does not notify it again.
                licenceStatusChangeListener.accept(currentStatus);
            }
        }

        return success;
    }

    public boolean removeLicenceStatusChangeListener(CoreApi.LicenceManager.LicenceStatusChangeListener licenceStatusChangeListener) {
        // False when the listener was not registered; null is not filtered here, and the backing
        // concurrent set throws NullPointerException for it.
        boolean success = listeners.remove(licenceStatusChangeListener);

        return success;
    }

    public LicenceStatus getCurrentLicenceStatus() {
        return currentStatus;
    }

    @Override
    public String getLicenceFromFile() {
        licenceManager.readJsonFileData();

        if (licenceManager.getLicence() == null) {
            Logger.wtf("LicenceManager -> (Java) Licence file cannot found after read from disk. Did you put licence file under asset folder?");
            // An empty string, not null, tells the caller that no licence file was found.
            return "";
        }
        else {
            return licenceManager.getLicence().getKey();
        }
    }

    @Override
    public boolean getLicenceFromServer(String key) {
        // True tells the caller to recalculate the licence status; it stays true only when the
        // server returned JSON and storing it threw no exception.
        boolean shouldRecalculateLicenceStatus = true;

        try {

            if (initCallback != null) {
                initCallback.onMessage(MessageType.CHECK_LICENCE, context.getString(R.string.retrieving_licence_from_server));
            }

            ClientLicenceFile licenceFile = licenceManager.getLicence();

            if (licenceFile == null) {
                Logger.wtf("LicenceManager -> (Java) Licence file cannot found.");
                return false;
            }

            String userId = DeviceInfoUtils.getDeviceInfo(context).getUserId();

            AuthLogin.Api authLoginApi = new AuthLogin.Api();
            // validate the licence key with the server
            String jsonString = authLoginApi.validateAndUpdateLicence(userId, licenceFile.getKey());

            // A null reply leaves the stored licence untouched and returns false, so no
            // recalculation is requested.
            if (jsonString != null) {
                licenceManager.updateJsonFileData(jsonString);
            } else {
                shouldRecalculateLicenceStatus = false;
            }
        } catch (Exception exception) {
            // Any exception, from the device info, the server call or the file update, is reported
            // here and makes the result false.
            ErrorHelper.getError(exception);
            shouldRecalculateLicenceStatus = false;
        }

        return shouldRecalculateLicenceStatus;
    }

    @Override
    public void onLicenceStatusChanged(LicenceStatus newStatus) {
        // The cache is set before notifying, so a listener added while this runs is sent this
        // status on add and may receive it again from the loop.
        currentStatus = newStatus;

        // Listeners run one after another on the calling thread, in no defined order; an exception
        // from one stops the rest.
        listeners.forEach(licenceStatusChangeListener -> notifyListener(newStatus, licenceStatusChangeListener));
    }


    private static void notifyListener(LicenceStatus newStatus, CoreApi.LicenceManager.LicenceStatusChangeListener licenceStatusChangeListener) {
        licenceStatusChangeListener.accept(newStatus);
    }

    public boolean updateLicenceJson(String updatedLicenceJsonString) {
        // Hands the whole JSON to the manager and returns its result; no status change is
        // triggered here.
        return licenceManager.overrideJsonFileData(updatedLicenceJsonString);
    }

    public String getLicenceErrorMessage(LicenceStatus licenceStatus) {
        // VERIFIED and AWAITING_VERIFICATION yield null, meaning no message; a null status falls
        // through to the last branch, which logs it and also returns null.
        if (licenceStatus == LicenceStatus.VERIFIED) {
            return null;
        } else if (licenceStatus == LicenceStatus.AWAITING_VERIFICATION) {
            return null;
        } else if (licenceStatus == LicenceStatus.ERR_INVALID) {
            return context.getString(R.string.licence_is_valid);
        } else if (licenceStatus == LicenceStatus.ERR_EXPIRED) {
            return context.getString(R.string.licence_is_expired);
        } else if (licenceStatus == LicenceStatus.ERR_SYNC_REQUIRED) {
            return context.getString(R.string.neteork_issue_to_download_map);
        } else if (licenceStatus == LicenceStatus.ERR_INSUFFICIENT_INFO) {
            return context.getString(R.string.licence_is_invalid_insufficient_info);
        } else if (licenceStatus == LicenceStatus.ERR_INCORRECT_FORMAT) {
            return context.getString(R.string.licence_is_invalid_incorrect_format);
        } else if (licenceStatus == LicenceStatus.ERR_INCORRECT_LICENCE_FILE) {
            return context.getString(R.string.licence_is_invalid_incorrect_file);
        } else {
            Logger.wtf("LicenceManager -> (Java) Licence Status Type Not Handled. No Error Message Displayed. Status: " + licenceStatus);
            return null;
        }

    }

    public void onDestroy() {
        // Clearing the cache stops a listener added after destruction from being sent a stale
        // status.
        currentStatus = null;
        listeners.clear();
    }

}
