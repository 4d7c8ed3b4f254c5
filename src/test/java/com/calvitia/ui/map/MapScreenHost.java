package com.calvitia.ui.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.calvitia.corepositioning.cppObjects.swig.CalvitiaPositioningCpp;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts CalvitiaMapActivity as a user would open it; behind the licence, test code hands the
 * engine stand-in a verified licence once its first licence check has run.
 */
final class MapScreenHost {
    final CoreApi coreApi;
    final ActivityController<CalvitiaMapActivity> controller;
    final CalvitiaMapActivity activity;

    private MapScreenHost(CoreApi coreApi, ActivityController<CalvitiaMapActivity> controller) {
        this.coreApi = coreApi;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The activity started with the given property id (none for -1), without any licence. */
    static MapScreenHost start(int propertyId) {
        CoreApi coreApi = SdkHost.coreApi();
        Intent intent = new Intent(SdkHost.app(), CalvitiaMapActivity.class);
        if (propertyId != -1) {
            intent.putExtra(CalvitiaMapActivity.SET_PROPERTY_ID, propertyId);
        }
        return new MapScreenHost(coreApi, Robolectric.buildActivity(CalvitiaMapActivity.class, intent).setup());
    }

    /** The activity started behind the licence, once its MapFragment is shown. */
    static MapScreenHost startBehindLicence(int propertyId) throws Exception {
        MapScreenHost host = start(propertyId);
        if (!host.awaitLicenceCheck()) {
            throw new AssertionError("The SDK did not reach the licence check");
        }
        SdkHost.grantLicence(SdkHost.engine(host.coreApi));
        if (!SdkHost.waitFor(() -> host.mapFragment() != null && host.mapFragment().getView() != null, 20_000)) {
            throw new AssertionError("MapFragment was not shown behind the licence");
        }
        return host;
    }

    /** Waits until the engine has run its first licence check. */
    boolean awaitLicenceCheck() {
        return SdkHost.waitFor(() -> licenceStatus() != null, 10_000);
    }

    private Object licenceStatus() {
        try {
            CalvitiaPositioningCpp engine = SdkHost.engine(coreApi);
            if (engine == null) {
                return null;
            }
            Field status = CalvitiaPositioningCpp.class.getDeclaredField("licenceStatus");
            status.setAccessible(true);
            return status.get(engine);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Like SdkHost.waitFor, but lets the clock run as well (100 ms a step), so delayed posts on
     * the main and background loopers (map plotting threads, sheet animations) come due.
     */
    static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    MapFragment mapFragment() {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
    }

    /** The fragment MapFragment shows in the child container with the given id. */
    Fragment childIn(int containerId) {
        return mapFragment().getChildFragmentManager().findFragmentById(containerId);
    }
}
