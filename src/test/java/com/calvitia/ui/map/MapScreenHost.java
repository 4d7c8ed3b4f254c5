package com.calvitia.ui.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.corepositioning.cppObjects.swig.CalvitiaPositioningCpp;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.map.routing.preview.RoutePreviewBottomFragment;
import com.calvitia.ui.map.routing.preview.RoutePreviewFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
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
     * SdkHost.waitWhileTimePasses with steps of at least 100 ms, so delayed posts on the main and
     * background loopers (map plotting threads, sheet animations) come due.
     */
    static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        return SdkHost.waitWhileTimePasses(condition, timeoutMs, 100);
    }

    /**
     * Gives the device the inertial sensors and barometer the blue dot needs (Robolectric has
     * none); call before start.
     */
    static void addPositioningSensors() {
        ShadowSensorManager sensors = shadowOf((SensorManager) SdkHost.app().getSystemService(Context.SENSOR_SERVICE));
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE,
                Sensor.TYPE_PRESSURE, Sensor.TYPE_GRAVITY}) {
            sensors.addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** Selects the entity on the map and returns the entity sheet once it shows the entity's name. */
    View showEntity(int propertyId, int buildingId, int floorId, int entityId, String name) {
        mapFragment().selectEntity(propertyId, buildingId, floorId, entityId);
        if (!waitFor(() -> {
            Fragment sheet = childIn(com.calvitia.ui.R.id.selectedEntityFragmentContainer);
            return sheet != null && sheet.getView() != null
                    && name.equals(text(sheet.getView(), com.calvitia.ui.R.id.selectedEntityName));
        }, 10_000)) {
            throw new AssertionError("The entity sheet did not show " + name);
        }
        return childIn(com.calvitia.ui.R.id.selectedEntityFragmentContainer).requireView();
    }

    /** The row at the position of a list, laid out first as the screen would. */
    static View row(RecyclerView list, int position) {
        if (list.getWidth() == 0) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1920), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + Math.max(list.getHeight(), 1920));
            holder = list.findViewHolderForAdapterPosition(position);
        }
        if (holder == null) {
            throw new AssertionError("No row " + position + " in the list");
        }
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    MapFragment mapFragment() {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(MapFragment.TAG);
    }

    /** The fragment MapFragment shows in the child container with the given id. */
    Fragment childIn(int containerId) {
        return mapFragment().getChildFragmentManager().findFragmentById(containerId);
    }

    /** The route preview's bottom sheet once the preview and the sheet have their views; null before. */
    RoutePreviewBottomFragment previewBottom() {
        Fragment preview = childIn(R.id.fullScreenOverlayContainer);
        if (!(preview instanceof RoutePreviewFragment) || preview.getView() == null) {
            return null;
        }
        Fragment bottom = preview.getChildFragmentManager().findFragmentById(R.id.route_preview_bottom_fragment_container);
        return bottom instanceof RoutePreviewBottomFragment && bottom.getView() != null ? (RoutePreviewBottomFragment) bottom : null;
    }
}
