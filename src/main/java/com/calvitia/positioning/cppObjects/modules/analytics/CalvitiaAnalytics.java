/*
 * Queues packages from four native callback interfaces for upload. Each send method takes the
 * package stored under the session id in the given map. It writes that package to the unsent-data
 * table with a fixed number for that method and the no-calibration mode value, then asks the sync
 * manager to sync. When the map is null or has no entry for the session id, nothing is stored and
 * no sync is requested.
 */
package com.calvitia.positioning.cppObjects.modules.analytics;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AnalyticsCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.AnalyticsSessionCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.CppInternalStateCallback;
import com.calvitia.corepositioning.cppObjects.bridge_interfaces.MobileAnalyticsCallback;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.ObjectDataMap;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.database.SyncManager;
import com.calvitia.positioning.core.database.UnsentDataTable;

public class CalvitiaAnalytics implements AnalyticsCallback,
        AnalyticsSessionCallback, CppInternalStateCallback, MobileAnalyticsCallback {

    private final CalvitiaPrivateApi privateApi;
    private final SyncManager syncManager;
    private final UnsentDataTable unsentDataTable;

    public CalvitiaAnalytics(CalvitiaPrivateApi privateApi, SyncManager syncManager) {
        this.privateApi = privateApi;
        this.syncManager = syncManager;
        // Each instance builds its own table object from privateApi instead of receiving one.
        this.unsentDataTable = new UnsentDataTable(privateApi);
    }

    @Override
    public void sendAnalyticsSessionPackage(int sessionId, ObjectDataMap analyticsSessPkgMap) {
        if (analyticsSessPkgMap != null && analyticsSessPkgMap.containsKey(sessionId)) {
            // 600 tells this sender's rows apart from those of the other three methods, which pass
            // 100, 400 and 500.
            unsentDataTable.insertData(sessionId, 600, Common.CalibrationMode.NO_CALIBRATION.swigValue(), analyticsSessPkgMap.get(sessionId));
            // Sync is requested once for each stored package and never when the guard above fails.
            syncManager.requestSync(privateApi);
        }
    }

    @Override
    public void sendAnalyticsPackage(int sessionId, ObjectDataMap analyticsPkgMap) {
        if (analyticsPkgMap != null && analyticsPkgMap.containsKey(sessionId)) {
            // Same steps as the session sender, but rows are stored with 100.
            unsentDataTable.insertData(sessionId, 100, Common.CalibrationMode.NO_CALIBRATION.swigValue(), analyticsPkgMap.get(sessionId));
            syncManager.requestSync(privateApi);
        }

    }

    @Override
    public void sendCppInternalStatePackage(int sessionId, ObjectDataMap internalStatePkgMap) {
        if (internalStatePkgMap != null && internalStatePkgMap.containsKey(sessionId)) {
            unsentDataTable.insertData(sessionId, 400, Common.CalibrationMode.NO_CALIBRATION.swigValue(), internalStatePkgMap.get(sessionId));
            syncManager.requestSync(privateApi);
        }

    }

    @Override
    public void sendMobileAnalyticsPackage(int sessionId, ObjectDataMap mobileAnalyticsPkgMap) {
        if (mobileAnalyticsPkgMap != null && mobileAnalyticsPkgMap.containsKey(sessionId)) {
            unsentDataTable.insertData(sessionId, 500, Common.CalibrationMode.NO_CALIBRATION.swigValue(), mobileAnalyticsPkgMap.get(sessionId));
            syncManager.requestSync(privateApi);

        }
    }
}
