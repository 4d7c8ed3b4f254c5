/*
 * Starts the map SDK in a Robolectric host activity and checks, through MapApi's facades, licence
 * gating, property plotting, floor and building selection, entity taps, the camera, styling,
 * highlights, custom views, the blue dot, building redraws and the top notification bar. startMap
 * is the common entry: it initializes CoreApi behind the licence, waits for property 1's info,
 * then initializes the map into HostActivity's container and waits for success and a fragment
 * view; most tests then call selectCampus. Several checks read Carto layers and private fields of
 * CartoCssMapLayer by reflection to see what is drawn. MapParams and the Wi-Fi flag are static, so
 * restoreMapParams resets them and destroys the map after each test.
 */
package com.calvitia.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.map.models.MapInitializationDetails;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.positioning.R;
import com.calvitia.testing.SdkHost;

import static org.junit.Assert.assertSame;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;
import com.carto.core.MapPos;
import com.carto.core.Variant;
import com.carto.datasources.GeoJSONVectorTileDataSource;
import com.carto.geometry.Feature;
import com.carto.geometry.FeatureCollection;
import com.carto.geometry.PointGeometry;
import com.carto.graphics.Color;
import com.carto.layers.LayerVector;
import com.carto.layers.VectorTileLayer;
import com.carto.ui.ClickType;
import com.carto.ui.MapClickInfo;
import com.carto.ui.VectorTileClickInfo;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.VectorElementVector;
import com.carto.vectortiles.MBVectorTileDecoder;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.map.models.events.MapClickEvent;
import com.calvitia.map.models.events.UpdateMapViewEvent;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.CartoCssMapLayer;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.MapLayer;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.views.CalvitiaMapView;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.coreObjects.Entity;
import com.calvitia.positioning.coreObjects.PropertyInfo;
import com.calvitia.positioning.core.utils.helpers.StringHelper;
import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The map SDK as a host starts it: CalvitiaMapApi.newInstance, then setup().initialize with an
 * activity and the container the map fragment goes into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalvitiaMapApiTest.ThrottlingWifiManager.class)
public class CalvitiaMapApiTest {

    /** The platform's Wi-Fi manager with the developer option "Wi-Fi scan throttling" the user sets. */
    @Implements(WifiManager.class)
    public static class ThrottlingWifiManager extends ShadowWifiManager {
        /**
         * Static so a test can flip it without a handle on the shadow instance; restoreMapParams
         * sets it back to false.
         */
        static volatile boolean throttleEnabled = false;

        /**
         * Shadowed only from API level R, where WifiManager has isScanThrottleEnabled.
         */
        @Implementation(minSdk = Build.VERSION_CODES.R)
        protected boolean isScanThrottleEnabled() {
            return throttleEnabled;
        }
    }

    /** A plain host activity with one container for the map. */
    public static class HostActivity extends AppCompatActivity {
        /**
         * Fixed id so mapFragmentIn can find the fragment the SDK adds to this container.
         */
        static final int CONTAINER_ID = 0x7f0a7001;
        FrameLayout container;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container = new FrameLayout(this);
            container.setId(CONTAINER_ID);
            setContentView(container);
        }
    }

    /** What MapInitCallback received, in order. */
    static final class InitEvents implements MapApi.MapInitCallback {
        /**
         * Every callback in order, named success, failure, coreInitiated and message, so tests can
         * assert the whole sequence.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * messages and texts are filled together, so their entries match index for index.
         */
        final List<MessageType> messages = new CopyOnWriteArrayList<>();
        final List<String> texts = new CopyOnWriteArrayList<>();
        final List<SdkError> failures = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onFailure(SdkError error) {
            // A failure goes into events too, so its order against other callbacks can be checked.
            events.add("failure");
            failures.add(error);
        }

        @Override
        public void onCoreInitiated() {
            events.add("coreInitiated");
        }

        @Override
        public void onMessage(MessageType type, String message) {
            events.add("message");
            messages.add(type);
            texts.add(message);
        }
    }

    /**
     * Set by startMap and used by the helpers and restoreMapParams; they stay null in the licence
     * test, which keeps its own locals.
     */
    private HostActivity activity;
    private CalvitiaMapApi mapApi;
    private InitEvents init;


    /**
     * Null until the SDK has added a fragment to the container.
     */
    private static Fragment mapFragmentIn(HostActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(HostActivity.CONTAINER_ID);
    }

    /** Starts the map behind the licence, in the host activity's container. */
    private CalvitiaMapApi startMap() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.initializeBehindLicence(coreApi);
        // Property 1's info must be loaded before the map starts; later tests rely on its
        // buildings 10 and 20.
        assertTrue(SdkHost.waitFor(() -> coreApi.propertyManager().getInfo(1) != null, 10_000));
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        mapApi = CalvitiaMapApi.newInstance(activity);
        init = new InitEvents();
        // The activity and its container are passed together; the map fragment is added into that
        // container.
        mapApi.setup().initialize(new MapInitializationDetails(activity, activity.container), init);
        // Success alone is not enough: the fragment and its view must exist before tests reach
        // into the map view.
        assertTrue(SdkHost.waitFor(() -> init.events.contains("success")
                && mapFragmentIn(activity) != null && mapFragmentIn(activity).getView() != null, 10_000));
        return mapApi;
    }

    @Test
    public void withoutALicenceTheMapDoesNotStart() {
        CoreApi coreApi = SdkHost.coreApi();
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        CalvitiaMapApi mapApi = CalvitiaMapApi.newInstance(activity);
        InitEvents init = new InitEvents();

        // There is no initializeBehindLicence call here, so the licence check never completes.
        mapApi.setup().initialize(new MapInitializationDetails(activity, activity.container), init);

        // The SDK reports CHECK_LICENCE with the in-progress text and reaches neither
        // coreInitiated nor success.
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        assertTrue(init.texts.contains(SdkHost.app().getString(R.string.licence_verification_in_progress)));
        assertFalse(init.events.contains("success"));
        assertFalse(init.events.contains("coreInitiated"));
        assertFalse(mapApi.setup().isInitialized());
        assertFalse(coreApi.isInitialized());
        assertNotEquals(LicenceStatus.VERIFIED, coreApi.licenceManager().getLicenceStatus());
        // No fragment and no child views: nothing is added to the container while the licence is
        // unverified.
        assertNull(mapFragmentIn(activity));
        assertEquals(0, activity.container.getChildCount());
    }

    @Test
    public void behindTheLicenceTheMapShowsAndPlotsTheSelectedProperty() throws Exception {
        startMap();

        // Exactly these two events in this order, so coreInitiated precedes success and no message
        // or failure occurs.
        assertEquals(List.of("coreInitiated", "success"), init.events);
        assertTrue(mapApi.setup().isInitialized());
        assertTrue(mapFragmentIn(activity) instanceof MainMapFragment);
        assertTrue(activity.container.getChildCount() > 0);

        List<String> property = new CopyOnWriteArrayList<>();
        mapApi.mapView().data().selectPropertyAndDrawIfNeeded(1, new MapApi.SelectPropertyListener() {
            @Override
            public void onCached(boolean isSuccess, int pid) {
                property.add("cached " + isSuccess + " " + pid);
            }

            @Override
            public void onPlotted(boolean isSuccess, int pid) {
                property.add("plotted " + isSuccess + " " + pid);
            }
        });
        // Cached is reported before plotted, both successful and both for property 1.
        SdkHost.waitWhileTimePasses(() -> property.size() == 2, 10_000);
        assertEquals(List.of("cached true 1", "plotted true 1"), property);
        assertEquals(1, mapApi.mapView().data().getSelectedPropertyId());
        assertNotNull(mapApi.mapView().layers().getPropertyLayer(1));
        // Plotting property 1 creates layers for both its buildings, 10 and 20.
        assertNotNull(mapApi.mapView().layers().getBuildingLayers(10));
        assertNotNull(mapApi.mapView().layers().getBuildingLayers(20));
    }

    // Web-mercator points of the sample campus: inside Lecture Hall A101 (entity 1003, building 10,
    // floor 101), inside the Arts Building (building 10), and far north of the campus.
    private static final double HALL_X = -8190819.65, HALL_Y = 5700598.43;
    /**
     * Inside the Arts Building but outside the hall; the blue-dot tests add 1 or 3 to x to get a
     * first position that differs from the second.
     */
    private static final double ARTS_X = -8190845, ARTS_Y = 5700610;
    /**
     * About 9400 units north of the hall's y, so a tap there hits no entity.
     */
    private static final double FAR_X = -8190760, FAR_Y = 5710000;

    @After
    public void restoreMapParams() {
        // MapParams are static and outlive the test.
        ThrottlingWifiManager.throttleEnabled = false;
        // Style 1 and perspective 20 are the defaults the styling test asserts first.
        MapParams.baseMapStyle = 1;
        MapParams.mapPerspective = 20;
        MapParams.allowAutomatedClickProcessing.set(true);
        MapParams.cameraFollowUser.setValue(true);
        // mapApi stays null in the licence test, so there is nothing to destroy.
        if (mapApi != null) {
            mapApi.onDestroy();
        }
    }

    /** Selects property 1 and waits until it is plotted. */
    private void selectCampus() {
        List<String> property = new CopyOnWriteArrayList<>();
        // DefaultSelectPropertyListener lets this override only onPlotted.
        mapApi.mapView().data().selectPropertyAndDrawIfNeeded(1, new MapApi.DefaultSelectPropertyListener() {
            @Override
            public void onPlotted(boolean isSuccess, int pid) {
                property.add("plotted " + isSuccess);
            }
        });
        // Exactly one plotted callback, and it must report success.
        assertTrue(SdkHost.waitWhileTimePasses(() -> !property.isEmpty(), 10_000));
        assertEquals(List.of("plotted true"), property);
    }

    private CalvitiaMapView mapView() {
        // Reads the Carto view from the fragment for renderer-level calls such as getLayers,
        // getZoom and getMapEventListener.
        return ((MainMapFragment) mapFragmentIn(activity)).getMapView();
    }

    /** The decoder that styles a CartoCSS layer's tiles. */
    private static MBVectorTileDecoder decoderOf(MapLayer layer) throws Exception {
        // decoder is private in CartoCssMapLayer; reflection reads the decoder the layer renders
        // with, so style assertions see what is drawn.
        Field decoder = CartoCssMapLayer.class.getDeclaredField("decoder");
        decoder.setAccessible(true);
        return (MBVectorTileDecoder) decoder.get(layer);
    }

    /** The CartoCSS layers of property 1: the entity layers of its buildings' floors. */
    private List<MapLayer> campusCartoLayers() {
        List<MapLayer> layers = new ArrayList<>();
        // Buildings 10 and 20 belong to property 1; the styling test expects four entity layers
        // over their floors.
        for (int building : new int[]{10, 20}) {
            SparseArray<FloorLayer> floors = mapApi.mapView().layers().getBuildingLayers(building).getFloorLayers();
            for (int i = 0; i < floors.size(); i++) {
                // One entity layer per floor, in SparseArray key order.
                layers.add(floors.valueAt(i).getEntityLayer());
            }
        }
        return layers;
    }

    /** The map's tile layer that holds the entity's feature, and the feature, as a tap finds them. */
    private Object[] tileFeature(int entityId) {
        // Walks every map layer, keeping only vector tile layers fed by a
        // GeoJSONVectorTileDataSource; the first one holding a matching feature wins.
        LayerVector all = mapView().getLayers().getAll();
        for (int l = 0; l < all.size(); l++) {
            if (!(all.get(l) instanceof VectorTileLayer)) {
                continue;
            }
            VectorTileLayer layer = (VectorTileLayer) all.get(l);
            if (!(layer.getDataSource() instanceof GeoJSONVectorTileDataSource)) {
                continue;
            }
            List<Feature> features = entityFeatures((GeoJSONVectorTileDataSource) layer.getDataSource(), entityId);
            if (!features.isEmpty()) {
                // Layer and feature come back together because the tap must reach that layer's own
                // listener with that feature.
                return new Object[]{layer, features.get(0)};
            }
        }
        // Null until the building's tiles hold the entity, which is why tests poll for a non-null
        // result.
        return null;
    }

    /** The entity's features in the data source, in the order of its layers. */
    private static List<Feature> entityFeatures(GeoJSONVectorTileDataSource source, int entityId) {
        List<Feature> found = new ArrayList<>();
        // Probes layer indices 0 to 19; an index past the source's layers throws
        // IndexOutOfBoundsException and is skipped, so entities in higher indices are not found.
        for (int i = 0; i < 20; i++) {
            FeatureCollection features;
            try {
                features = source.getLayerFeatureCollection(i);
            } catch (IndexOutOfBoundsException e) {
                continue;
            }
            for (int f = 0; features != null && f < features.getFeatureCount(); f++) {
                Feature feature = features.getFeature(f);
                // ENTITY_ID is read as a long and compared with the int id.
                if (feature.getProperties().getObjectElement("ENTITY_ID").getLong() == entityId) {
                    found.add(feature);
                }
            }
        }
        return found;
    }

    @Test
    public void switchingTheFloorOfTheSelectedBuildingShowsItAndTellsTheListeners() throws Exception {
        startMap();
        selectCampus();
        MapApi.DataSources data = mapApi.mapView().data();
        List<String> heard = new CopyOnWriteArrayList<>();
        // Only building and floor changes are recorded; property and entity changes are ignored.
        data.addMapSelectionChangeListener(new MapSelectionChangeListener() {
            @Override
            public void onPropertySelectionChange(int propertyId, int previousPropertyId) {
            }

            @Override
            public void onBuildingSelectionChange(int propertyId, int buildingId, int previousBuildingId) {
                heard.add("building " + propertyId + " " + buildingId);
            }

            @Override
            public void onFloorSelectionChange(int propertyId, int buildingId, int floorId) {
                heard.add("floor " + propertyId + " " + buildingId + " " + floorId);
            }

            @Override
            public void onEntitySelectionChange(Entity entity) {
            }
        });

        data.setSelectedBuilding(10);
        // Selection applies asynchronously; the wait lets building 10 settle before its floor
        // switches.
        assertTrue(SdkHost.waitWhileTimePasses(() -> data.getSelectedLocation().getBuildingId() == 10, 5_000));
        data.switchFloor(10, 102);
        // Floor 102 is reported as "1 10 102", with the property filled in for the building.
        assertTrue(SdkHost.waitWhileTimePasses(() -> heard.contains("floor 1 10 102"), 5_000));

        BuildingLayers arts = mapApi.mapView().layers().getBuildingLayers(10);
        assertEquals(Integer.valueOf(102), arts.getCurrentFloorId());
        assertEquals(102, arts.getCurFloorLayer().getFloorId());
        // The layers of the selected building equal building 10's layers.
        assertEquals(arts, mapApi.mapView().layers().getSelectedBuildingLayers());
        assertTrue(heard.contains("building 1 10"));
        // The camera's focus zone moves to floor 102 along with the switch.
        assertEquals(102, mapApi.mapView().camera().getMapFocusZone().getFloorId());
    }

    @Test
    public void aTapOnAnEntitySelectsItAndATapOnEmptyMapDeselectsIt() throws Exception {
        startMap();
        selectCampus();
        MapApi.DataSources data = mapApi.mapView().data();
        data.setSelectedBuilding(10);
        // Waits for both the plot and the hall's tile feature, since the tap below needs the
        // feature.
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.isBuildingPlotted(10) && tileFeature(1003) != null, 10_000));
        List<MapClickEvent> clicks = new CopyOnWriteArrayList<>();
        assertTrue(mapApi.mapView().addMapClickListener(clicks::add));
        // The tap below relies on automated click processing, which restoreMapParams keeps at true
        // across tests.
        assertTrue(mapApi.mapView().config().isAutomatedClickProcessing());

        // The renderer hands the tap on the lecture hall to the listener of the layer that drew it.
        Object[] found = tileFeature(1003);
        VectorTileLayer layer = (VectorTileLayer) found[0];
        // Calls the layer's own tile listener as the renderer would, with the hall's position and
        // its feature; true means the SDK took the tap.
        boolean handled = layer.getVectorTileEventListener().onVectorTileClicked(new VectorTileClickInfo(
                ClickType.CLICK_TYPE_SINGLE, new MapPos(HALL_X, HALL_Y), (Feature) found[1]));
        assertTrue(handled);
        assertTrue(SdkHost.waitWhileTimePasses(() -> clicks.size() == 1, 5_000));
        MapClickEvent tap = clicks.get(0);
        // The SDK's event has its own ClickType, separate from Carto's, hence the full name.
        assertEquals(com.calvitia.map.models.events.ClickType.CLICK_TYPE_SINGLE, tap.getClickType());
        assertEquals(1003, tap.getClickEntity().getEntityId());
        assertEquals(10, tap.getClickLocation().getBuildingId());
        assertEquals(101, tap.getClickLocation().getFloorId());
        // The click location keeps the tapped x within 0.01.
        assertEquals(HALL_X, tap.getClickLocation().getX(), 0.01);
        assertNotNull(data.getSelectedEntity());
        assertEquals(1003, data.getSelectedEntity().getEntityId());

        // A tap on empty map deselects it.
        mapView().getMapEventListener().onMapClicked(
                new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, new MapPos(FAR_X, FAR_Y)));
        assertTrue(SdkHost.waitWhileTimePasses(() -> clicks.size() == 2, 5_000));
        assertEquals(com.calvitia.map.models.events.ClickType.CLICK_TYPE_DESELECT, clicks.get(1).getClickType());
        assertNull(clicks.get(1).getClickEntity());
        assertNull(data.getSelectedEntity());
    }

    @Test
    public void theCameraCentresOnThePropertyFollowsTheUserAndTurnsNorth() throws Exception {
        startMap();
        selectCampus();
        MapApi.MapCamera camera = mapApi.mapView().camera();
        CoreApi coreApi = mapApi.getCoreApi();

        // Following is off so only centerMapOnProperty moves the camera here.
        camera.setCameraFollowUser(false);
        assertTrue(camera.centerMapOnProperty(1));
        PropertyInfo campus = coreApi.propertyManager().getInfo(1);
        MercatorZone focus = camera.getMapFocusZone();
        // The focus must fall strictly inside the property's box from its south-west and
        // north-east points.
        assertTrue(focus.getX() > campus.getSouthWestMostPoint().getX() && focus.getX() < campus.getNorthEastMostPoint().getX());
        assertTrue(focus.getY() > campus.getSouthWestMostPoint().getY() && focus.getY() < campus.getNorthEastMostPoint().getY());
        assertEquals(1, focus.getPropertyId());

        // The user appears on the map (the blue dot shows); "follow me" takes the focus to the
        // user, and the SDK's next position moves it along.
        SdkHost.gpsFix(coreApi, ARTS_X + 3, ARTS_Y, 5);
        // The top layer holds the blue dot; a visible marker there means the position is shown.
        VectorElementMapLayer top = mapApi.mapView().layers().getTopLayer();
        assertTrue(SdkHost.waitWhileTimePasses(() -> visibleMarker(top) != null, 10_000));
        mapApi.getCalvitiaMapManager().startFollowingUser();
        assertTrue(camera.isCameraFollowUser());
        // The focus x must come within 0.5 of the position; a zoom of at least 19 is checked next.
        assertTrue(SdkHost.waitWhileTimePasses(() -> Math.abs(camera.getMapFocusZone().getX() - (ARTS_X + 3)) < 0.5, 5_000));
        assertTrue(mapView().getZoom() >= 19);
        // A second position 3 units west; the focus must follow in x and y while following stays
        // on.
        SdkHost.gpsFix(coreApi, ARTS_X, ARTS_Y, 5);
        assertTrue(SdkHost.waitWhileTimePasses(() -> Math.abs(camera.getMapFocusZone().getX() - ARTS_X) < 0.5
                && Math.abs(camera.getMapFocusZone().getY() - ARTS_Y) < 0.5, 10_000));
        assertTrue(camera.isCameraFollowUser());

        ArrayList<UpdateMapViewEvent> turn = new ArrayList<>();
        // Rotates the map 45 degrees through an UpdateMapEvent, so rotateToAlignNorth has a
        // non-zero rotation to undo.
        turn.add(new UpdateMapViewEvent(UpdateMapViewEvent.ROTATE, 45f));
        UpdateMapEvent event = new UpdateMapEvent();
        event.setUpdateMapViewEvents(turn);
        camera.onUpdateMapEvent(event);
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapView().getMapRotation() != 0, 5_000));
        camera.rotateToAlignNorth();
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapView().getMapRotation() == 0, 5_000));
    }

    @Test
    public void mapStyleAndPerspectiveRestyleTheLayersAndAreKept() throws Exception {
        startMap();
        selectCampus();
        MapApi.Config config = mapApi.mapView().config();
        // Defaults that restoreMapParams puts back after every test.
        assertEquals(1, config.getMapStyle());
        assertEquals(20, config.getMapPerspective());
        List<MapLayer> layers = campusCartoLayers();
        // The floors of the two buildings give four entity layers.
        assertEquals(4, layers.size());
        for (MapLayer layer : layers) {
            assertTrue(decoderOf(layer).getCompiledStyleSet().toString().contains("styleName=defaultstyle"));
            // Style parameters are strings: perspective 20 gives use_3d "false" and 30 gives
            // "true".
            assertEquals("false", decoderOf(layer).getStyleParameter("use_3d"));
        }

        // Both changes restyle the layers already on the map; the same decoders are read again
        // below.
        config.applyMapStyle(2, activity);
        config.applyMapPerspective(30);

        assertEquals(2, config.getMapStyle());
        assertEquals(30, config.getMapPerspective());
        for (MapLayer layer : layers) {
            assertTrue(decoderOf(layer).getCompiledStyleSet().toString().contains("styleName=darkstyle"));
            assertEquals("true", decoderOf(layer).getStyleParameter("use_3d"));
        }

        // A new language rebuilds the texts in it, in place of the old ones.
        mapApi.mapView().data().setSelectedBuilding(10);
        // Polls until the hall has texts in one language, so a later "fr" cannot be mixed up with
        // texts still loading.
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.isBuildingPlotted(10)
                && textLanguages(campusCartoLayers(), 1003).size() == 1, 10_000));
        config.setLanguageCode("fr");
        assertTrue(SdkHost.waitWhileTimePasses(() -> textLanguages(campusCartoLayers(), 1003).contains("fr"), 5_000));
        // Exactly ["fr"]: the old texts are gone, not kept beside the new ones.
        assertEquals(List.of("fr"), textLanguages(campusCartoLayers(), 1003));
    }

    /** The languages of the entity's texts in the layers' data. */
    private static List<String> textLanguages(List<MapLayer> layers, int entityId) {
        List<String> languages = new ArrayList<>();
        try {
            // dataSource is private in CartoCssMapLayer; the entity layers' sources are read as
            // GeoJSONVectorTileDataSource.
            Field dataSource = CartoCssMapLayer.class.getDeclaredField("dataSource");
            dataSource.setAccessible(true);
            for (MapLayer layer : layers) {
                for (Feature feature : entityFeatures((GeoJSONVectorTileDataSource) dataSource.get(layer), entityId)) {
                    Variant language = feature.getProperties().getObjectElement("lang");
                    // Features with no lang property add nothing.
                    if (language != null) {
                        languages.add(language.getString());
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
        return languages;
    }

    @Test
    public void highlightsAndCustomViewsShowOnTheMap() throws Exception {
        startMap();
        selectCampus();
        mapApi.mapView().data().setSelectedBuilding(10);
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.isBuildingPlotted(10), 10_000));
        Entity hall = mapApi.getCoreApi().propertyManager().getEntity(1, 10, 101, 1003);
        assertNotNull(hall);
        // The decoder of floor 101's entity layer is where highlight parameters land.
        MBVectorTileDecoder floor = decoderOf(mapApi.mapView().layers().getBuildingLayers(10).getFloorLayer(101).getEntityLayer());

        mapApi.mapView().customPlot().highlightEntity(hall, "#FF0000");
        // Highlight colour and entity ids are style parameters of slot 0; the ids become an
        // anchored pattern, 1003 giving "(^1003$)".
        assertEquals("#FF0000", floor.getStyleParameter(StringHelper.MetaDataElements.HIGHLIGHT_COLORS[0]));
        assertEquals("(^1003$)", floor.getStyleParameter(StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS[0]));
        mapApi.mapView().customPlot().removeEntityHighlight(hall);
        // After removal the id pattern is empty, so no entity matches.
        assertEquals("", floor.getStyleParameter(StringHelper.MetaDataElements.HIGHLIGHT_ENTITY_IDS[0]));

        MapApi.CustomViews views = mapApi.mapView().customView();
        TextView label = new TextView(activity);
        assertNotNull(views.addViewToMapFragment("label", label));
        SdkHost.waitFor(() -> true, 100);
        // getViewOnMap returns the same instance for its key, and the view has a parent once
        // added.
        assertSame(label, views.getViewOnMap("label"));
        assertNotNull(label.getParent());
        views.removeViewFromMap("label");
        SdkHost.waitFor(() -> true, 100);
        assertNull(views.getViewOnMap("label"));
        // Removal both forgets the key and detaches the view.
        assertNull(label.getParent());
    }

    @Test
    public void theBlueDotShowsAtTheUsersPositionInTheColourOfItsFloor() throws Exception {
        startMap();
        selectCampus();
        MapApi.DataSources data = mapApi.mapView().data();
        data.setSelectedBuilding(10);
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.isBuildingPlotted(10), 10_000));

        // The first fix makes the position visible; the dot moves with the fix that follows.
        SdkHost.gpsFix(mapApi.getCoreApi(), ARTS_X + 1, ARTS_Y, 5);
        VectorElementMapLayer top = mapApi.mapView().layers().getTopLayer();
        // Waits until the first position puts a visible marker on the top layer.
        assertTrue(SdkHost.waitWhileTimePasses(() -> visibleMarker(top) != null, 10_000));
        SdkHost.gpsFix(mapApi.getCoreApi(), ARTS_X, ARTS_Y, 5);
        // Waits until the dot has moved to the second position and its floor boundary polygon is
        // visible.
        assertTrue(SdkHost.waitWhileTimePasses(() -> visibleMarker(top) != null && visibleBoundary(top) != null
                && Math.abs(((PointGeometry) visibleMarker(top).getGeometry()).getPos().getX() - ARTS_X) < 0.5, 10_000));
        MapPos dot = ((PointGeometry) visibleMarker(top).getGeometry()).getPos();
        assertEquals(ARTS_X, dot.getX(), 0.5);
        assertEquals(ARTS_Y, dot.getY(), 0.5);
        // On the floor shown: blue.
        assertEquals(new Color(0x0A7AFF).getB(), visibleBoundary(top).getStyle().getColor().getB());
        assertEquals(new Color(0x0A7AFF).getG(), visibleBoundary(top).getStyle().getColor().getG());

        // The user pans away (the camera stops following) and shows another floor of the
        // building: the user is elsewhere, grey.
        mapApi.mapView().camera().setCameraFollowUser(false);
        data.switchFloor(10, 102);
        // Grey here means red and blue both at 0x66.
        assertTrue(SdkHost.waitWhileTimePasses(() -> visibleBoundary(top).getStyle().getColor().getR() == 0x66
                && visibleBoundary(top).getStyle().getColor().getB() == 0x66, 5_000));
    }

    @Test
    public void aBuildingTakenOffTheMapAndDrawnAgainStillShowsAPin() throws Exception {
        startMap();
        selectCampus();
        MapApi.DataSources data = mapApi.mapView().data();
        data.setSelectedBuilding(10);
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.isBuildingPlotted(10), 10_000));

        // As on a tap on the building next door: the Arts Building's drawing is taken off the map;
        // selected again, it is drawn again.
        mapApi.removeBuildingFromMap(10, false);
        data.setSelectedBuilding(20);
        assertTrue(SdkHost.waitWhileTimePasses(() -> data.getSelectedLocation().getBuildingId() == 20, 10_000));
        data.setSelectedBuilding(10);
        assertTrue(SdkHost.waitWhileTimePasses(() -> mapApi.isBuildingPlotted(10)
                && data.getSelectedLocation().getBuildingId() == 10, 10_000));

        // Pin on floor 101 at the hall's position of the redrawn building.
        mapApi.mapView().customPlot().setMapPin(new MercatorZone(1, 10, 101, HALL_X, HALL_Y));
        VectorElementMapLayer pins = mapApi.mapView().layers().getBuildingLayers(10).getFloorLayer(101).getPinLayer();
        // The floor still has a live pin layer after the redraw, and the pin is visible on it.
        assertFalse(pins.isNull());
        assertNotNull(visibleMarker(pins));
    }

    /** The visible marker of the layer (the blue dot or a pin); null when none shows. */
    public static Marker visibleMarker(VectorElementMapLayer layer) {
        // Returns the first visible Marker in layer order; hidden markers are skipped.
        VectorElementVector all = layer.getAll();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof Marker && all.get(i).isVisible()) {
                return (Marker) all.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first visible Polygon, the dot's floor boundary on the top layer, or null.
     */
    private static Polygon visibleBoundary(VectorElementMapLayer layer) {
        VectorElementVector all = layer.getAll();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof Polygon && all.get(i).isVisible()) {
                return (Polygon) all.get(i);
            }
        }
        return null;
    }

    @Test
    public void theTopNotificationBarListsMissingSensorsAndWifiThrottling() throws Exception {
        startMap();
        MapApi.Layout layout = mapApi.mapView().layout();
        // Robolectric's device has no sensors: the bar shows one item, the missing-sensors error.
        assertTrue(SdkHost.waitWhileTimePasses(() -> layout.getTopNotificationBarHeight() > 0, 5_000));
        // One item's height equals the dp_40 dimension.
        int oneItem = layout.getTopNotificationBarHeight();
        assertEquals(activity.getResources().getDimensionPixelSize(com.calvitia.map.R.dimen.dp_40), oneItem);
        assertTrue(textsOnMap().contains(activity.getString(com.calvitia.map.R.string.msg_short_blue_dot_unavailable_missing_sensors)));
        List<Integer> heights = new CopyOnWriteArrayList<>();
        // Listener added after the first item, so it should hear only the change to two items.
        assertTrue(layout.addTopNotificationBarHeightListener(heights::add));

        // The user turns Wi-Fi scan throttling on; the next scan results tell the SDK.
        ThrottlingWifiManager.throttleEnabled = true;
        // Scan results are set empty, so the broadcast below carries no access points.
        shadowOf((WifiManager) SdkHost.app().getSystemService(android.content.Context.WIFI_SERVICE))
                .setScanResults(Collections.emptyList());
        Intent results = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true);
        // A broadcast sent before the SDK has registered its receiver would be missed, so the test
        // waits for a receiver first.
        assertTrue(SdkHost.waitFor(() -> shadowOf(SdkHost.app()).hasReceiverForIntent(results), 5_000));
        SdkHost.app().sendBroadcast(results);

        assertTrue(SdkHost.waitWhileTimePasses(() -> !heights.isEmpty(), 5_000));
        int twoItems = activity.getResources().getDimensionPixelSize(com.calvitia.map.R.dimen.dp_80);
        // Heard exactly once, with the dp_80 height for two items.
        assertEquals(List.of(twoItems), heights);
        assertEquals(twoItems, layout.getTopNotificationBarHeight());
        assertTrue(textsOnMap().contains(activity.getString(com.calvitia.map.R.string.disable_wifi_throttling_message)));
    }

    private List<String> textsOnMap() {
        // The fragment's root view is measured and laid out at a fixed 1080 by 1920 before its
        // texts are read.
        View bar = mapFragmentIn(activity).getView();
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(bar, texts);
        return texts;
    }

    /**
     * Depth-first, each parent before its children; empty texts are skipped, so only shown
     * messages are collected.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
