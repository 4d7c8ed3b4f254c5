/*
 * Turns low-level map SDK callbacks into the library's own map events and click events, and
 * delivers them to registered listeners on the main looper. Camera callbacks fan out directly.
 * Clicks first pass a shared repeat-position filter. Vector element and vector tile clicks then
 * resolve metadata ids into an Entity, decide whether the click counts as a selection, and go
 * through processClick. processClick may change the selected building and entity, records the
 * event as lastClick and hands it to a background click thread, which posts selections at once and
 * holds other clicks back 100 ms so that a newer click can replace them.
 */
package com.calvitia.map.events;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Pair;

import com.carto.core.StringVariantMap;
import com.carto.core.StringVector;
import com.carto.core.Variant;
import com.carto.ui.ClickType;
import com.carto.ui.MapClickInfo;
import com.carto.ui.VectorElementClickInfo;
import com.carto.ui.VectorTileClickInfo;
import com.carto.vectorelements.VectorElement;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingData;
import com.calvitia.corepositioning.cppObjects.swig.CppEntity;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapApi;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.models.events.MapClickEvent;
import com.calvitia.map.models.events.MapEvent;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.position.BlueDot;
import com.calvitia.map.views.MapParams;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class is used to provide integration with the SDK click interface and provide a clean unified click outline
 * to users.
 */
public class CalvitiaMapEventManager implements ICalvitiaMapEventListener, ICalvitiaVectorElementListener, ICalvitiaVectorTileClicked {

    private final CalvitiaMapApi calvitiaMapApi;
    private final CoreApi coreApi;
    /**
     * mapEventListeners is not synchronized and is iterated on the calling thread, so add or remove
     * its listeners from the thread that delivers map callbacks. mapClickListeners is also iterated
     * on the click thread, so every access to it holds its own lock.
     */
    private final LinkedList<MapApi.MapEventListener> mapEventListeners = new LinkedList<>();
    private final LinkedList<MapApi.MapClickListener> mapClickListeners = new LinkedList<>();

    /**
     * Position of the last click that passed isRepeatedClick, shared by map, vector element and
     * vector tile clicks; both coordinates start at zero.
     */
    private double lastClickX;
    private double lastClickY = 0.0;

    /**
     * When true, a click on a resolved entity counts as successful even if the entity is neither
     * selectable nor searchable.
     */
    private final AtomicBoolean allowNonSearchableEntities = new AtomicBoolean(false);
    /**
     * Seeded once from MapParams at construction, and changed afterwards only through
     * changeAutomatedClickProcessingState. When true, single clicks change the map's selection
     * before listeners are told.
     */
    private final AtomicBoolean automatedClickProcessing = new AtomicBoolean(MapParams.allowAutomatedClickProcessing.get());

    /**
     * Most recent event built by processClick, paired with its wall-clock time in milliseconds;
     * the delayed delivery path compares against it to tell whether a newer click came in. It is
     * volatile because callback threads write it and the click thread reads it.
     */
    private volatile Pair<Long, MapClickEvent> lastClick = null;
    /**
     * Background thread whose looper runs the delivery step of processClick; it is started in the
     * constructor.
     */
    private HandlerThread clickThread = new HandlerThread("ClickListener");

    /**
     * Main constructor of the CalvitiaMapEventManager
     *
     * @param mapApi - the mapApi object used to access the map data
     */
    public CalvitiaMapEventManager(final CalvitiaMapApi mapApi) {
        calvitiaMapApi = mapApi;
        coreApi = mapApi.getCoreApi();
        // Starting the thread here is required, because processClick asks it for its looper, which
        // exists only after start.
        clickThread.start();
    }

    /**
     * Method is used to clean up any references in the class.
     */
    public void onDestroy() {
        // Quitting drops any delayed deliveries still pending, and the field is then nulled, so
        // processClick, which needs this thread, must not run after onDestroy.
        if (clickThread != null && clickThread.isAlive()) {
            clickThread.quit();
        }

        clickThread = null;

        mapEventListeners.clear();
        synchronized (mapClickListeners) {
            mapClickListeners.clear();
        }
    }

    /**
     * Method is used to add a new map event listener.
     *
     * @param listener - the map event listener to be added.
     */
    public boolean addMapEventListener(final MapApi.MapEventListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice, and a remove takes out
        // only the first occurrence.
        return mapEventListeners.add(listener);
    }

    /**
     * Method is used to remove a registered map event listener.
     *
     * @param listener - the map event listener to be removed.
     */
    public boolean removeMapEventListener(final MapApi.MapEventListener listener) {
        return mapEventListeners.remove(listener);
    }

    /**
     * Method is used to add a new map click listener.
     *
     * @param listener - the map click listener to be added.
     */
    public boolean addMapClickListener(final MapApi.MapClickListener listener) {
        synchronized (mapClickListeners) {
            return mapClickListeners.add(listener);
        }
    }

    /**
     * Method is used to remove a registered map click listener.
     *
     * @param listener - the map click listener to be removed.
     */
    public boolean removeMapClickListener(final MapApi.MapClickListener listener) {
        synchronized (mapClickListeners) {
            return mapClickListeners.remove(listener);
        }
    }

    /**
     * Method is used to process onMapIdle events.
     */
    @Override
    public void onMapIdle() {
        // A new main-looper Handler is made for each listener and the event is built inside the
        // posted task, so each listener gets its own MapEvent instance; the three camera callbacks
        // differ only in the code passed to MapEvent.
        mapEventListeners.forEach(l -> new Handler(Looper.getMainLooper()).post(() -> {
                    MapEvent mapEvent = new MapEvent(20);
                    l.onMapEvent(mapEvent);
                }
        ));
    }

    /**
     * Method is used to process onMapMoved events.
     */
    @Override
    public void onMapMoved() {
        mapEventListeners.forEach(l -> new Handler(Looper.getMainLooper()).post(() -> {
                    MapEvent mapEvent = new MapEvent(10);
                    l.onMapEvent(mapEvent);
                }
        ));
    }

    /**
     * Method is used to process onMapStable events.
     */
    @Override
    public void onMapStable() {
        mapEventListeners.forEach(l -> new Handler(Looper.getMainLooper()).post(() -> {
                    MapEvent mapEvent = new MapEvent(30);
                    l.onMapEvent(mapEvent);
                }
        ));
    }

    /**
     * Method is used to process onMapClicked events.
     */
    @Override
    public void onMapClicked(final MapClickInfo mapClickInfo) {
        // A null info is ignored. isRepeatedClick also records this position, so if a vector
        // handler was already called for the same spot this call returns here, and the other way
        // round.
        if (mapClickInfo == null || isRepeatedClick(mapClickInfo.getClickPos().getX(), mapClickInfo.getClickPos().getY())) {
            return;
        }

        mapClickInfo.getClickPos();
        mapClickInfo.getClickType().ordinal();

        Mercator mercator = new Mercator(mapClickInfo.getClickPos().getX(), mapClickInfo.getClickPos().getY(), mapClickInfo.getClickPos().getZ());
        // Plain map clicks carry -1 for property, building and floor, meaning the point is not
        // tied to any building.
        MercatorZone mercatorZone = new MercatorZone(-1, -1, -1, mercator);

        final MapClickEvent.Builder mapClickEventBuilder = new MapClickEvent.Builder(toModelClickType(mapClickInfo.getClickType()), mercatorZone);

        // With automated processing on, a single click on the bare map clears the current entity
        // selection, and the event is marked as a deselection before it reaches listeners.
        if (automatedClickProcessing.get() && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
            calvitiaMapApi.mapView().data().deselectEntity();
            mapClickEventBuilder.setClickTypeAsDeselection();
        }

        synchronized (mapClickListeners) {
            // The event is built inside each posted task, so each listener receives its own event
            // made from the same builder state; these events bypass the click thread and
            // lastClick.
            mapClickListeners.forEach(l -> new Handler(Looper.getMainLooper()).post(() -> {
                        MapClickEvent mapClickEvent = mapClickEventBuilder.build();
                        l.onMapClickEvent(mapClickEvent);
                    }
            ));
        }
    }

    /**
     * Reads a clicked vector element's metadata into ids and an Entity, decides whether the click
     * is a successful selection, and forwards it through processClick. Returns that decision, or
     * false for null input, a repeated position or a missing vector element. Being synchronized
     * with onVectorTileClicked, the two never run at the same time.
     */
    @Override
    public synchronized boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
        if (vectorElementClickInfo == null) {
            return false;
        }

        if (vectorElementClickInfo == null || !isRepeatedClick(vectorElementClickInfo.getClickPos().getX(), vectorElementClickInfo.getClickPos().getY())) {
            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();

            if (vectorElement == null) {
                return false;
            }

            StringVariantMap stringVariantMap = vectorElement.getMetaData();
            // A missing id key becomes -1, a missing IS_SELECTABLE becomes false and a missing
            // class_name becomes empty; ids are read as long and narrowed to int.
            int propertyId = stringVariantMap.has_key("PROPERTY_ID") ? (int) stringVariantMap.get("PROPERTY_ID").getLong() : -1;
            int buildingId = stringVariantMap.has_key("BUILDING_ID") ? (int) stringVariantMap.get("BUILDING_ID").getLong() : -1;
            int floorId = stringVariantMap.has_key("FLOOR_ID") ? (int) stringVariantMap.get("FLOOR_ID").getLong() : -1;
            int entityId = stringVariantMap.has_key("ENTITY_ID") ? (int) stringVariantMap.get("ENTITY_ID").getLong() : -1;
            boolean isSelectable = stringVariantMap.has_key("IS_SELECTABLE") && stringVariantMap.get("IS_SELECTABLE").getBool();
            String className = stringVariantMap.has_key("class_name") ? stringVariantMap.get("class_name").getString() : "";

            // A click on the blue dot marker only switches the map to that marker's building and
            // floor, and is reported as handled without any click event.
            if (className.equals(BlueDot.class.getName())) {
                calvitiaMapApi.mapView().data().switchFloor(buildingId, floorId);
                return true;
            }

            // Normalisation keeps the ids consistent: an invalid property also clears building and
            // entity, and an invalid building clears floor. Example: property 0, building 5, floor
            // 2, entity 7 becomes property -1, building -1 and entity -1, and then floor -1
            // because the building is now -1.
            if (propertyId <= 0) {
                propertyId = -1;
                buildingId = -1;
                entityId = -1;
            }

            if (buildingId <= 0) {
                buildingId = -1;
                floorId = -1;
            }

            entityId = entityId > 0 ? entityId : -1;


            Entity clickedEntity = coreApi.propertyManager().getEntity(propertyId, buildingId, floorId, entityId);

            boolean onClickSuccessful;

            if (clickedEntity != null) {
                // A resolved entity is selectable when the global override is on, the element is
                // flagged selectable, or the entity is searchable; without an entity only the
                // element flag counts.
                onClickSuccessful = allowNonSearchableEntities.get() || isSelectable || clickedEntity.isSearchable();
            } else {
                onClickSuccessful = isSelectable;
            }

            // The zone keeps the normalised ids and the raw click position; its floor may be
            // replaced below.
            MercatorZone mercatorZone = new MercatorZone(propertyId, buildingId, floorId, vectorElementClickInfo.getClickPos().getX(), vectorElementClickInfo.getClickPos().getY(), vectorElementClickInfo.getClickPos().getZ());

            HashMap<String, String> hashMap = null;

            if (!onClickSuccessful) {
                Entity tempEntity = null;

                if (clickedEntity != null) {
                    int propId = clickedEntity.getPropertyId();
                    int bldId = clickedEntity.getBuildingId();
                    int fId = clickedEntity.getFloorId();

                    // Building-level entity: look up the entity on the building's currently shown floor
                    if (propId > 0 && bldId > 0 && fId < 0) {
                        // Nothing is substituted unless cached building data exists, the building
                        // has layers with a current floor, and the click lies inside the building
                        // boundary.
                        CppBuildingData cppBuildingData = MapDataManager.getInstance().getCachedBuildingDataUi(bldId);

                        if (cppBuildingData != null) {
                            BuildingLayers buildingLayers = calvitiaMapApi.mapView().layers().getBuildingLayers(bldId);
                            if (buildingLayers != null && buildingLayers.getCurrentFloorId() != null) {
                                MercatorZone tempMercatorZone = new MercatorZone.Builder().setPropertyId(propId).setBuildingId(bldId).setFloorId(buildingLayers.getCurrentFloorId())
                                        .setMercator(mercatorZone).build();

                                if (cppBuildingData.getBuildingBoundary().isPointInPolygon(tempMercatorZone)) {
                                    CppEntity cppEntity = cppBuildingData.getEntityFromMercator(tempMercatorZone);

                                    if (cppEntity != null) {
                                        int buildingId1 = cppEntity.getBuildingId();

                                        tempEntity = coreApi.propertyManager().getEntity(cppEntity.getPropertyId(), buildingId1, cppEntity.getFloorId(), cppEntity.getEntityId());
                                    }
                                }
                            }
                        }
                    }
                }

                // When a floor-level entity is found, it replaces the building-level one and the
                // zone takes its floor. The click stays unsuccessful, though, so it goes through
                // the delayed path and carries no custom metadata.
                if (tempEntity != null) {
                    tempEntity.getFloorId();
                    clickedEntity = tempEntity;
                    mercatorZone.setFloorId(tempEntity.getFloorId());
                    onClickSuccessful = false;
                }
            }

            if (onClickSuccessful) {
                hashMap = new HashMap<>();

                // At most one pair comes out: the string under CUSTOM_META_DATA_KEY becomes the
                // map key and the string under CUSTOM_META_DATA_VALUE its value. The map stays
                // empty when the key is absent, and processClick then ignores it.
                for (int i = 0; i < stringVariantMap.size(); i++) {
                    String key = stringVariantMap.get_key(i);

                    if (key.equals("CUSTOM_META_DATA_KEY")) {
                        String customKey = stringVariantMap.get(key).getString();
                        Variant variant = stringVariantMap.get("CUSTOM_META_DATA_VALUE");

                        if (variant != null) {
                            hashMap.put(customKey, variant.getString());
                        }
                    }
                }
            }

            processClick(toModelClickType(vectorElementClickInfo.getClickType()), mercatorZone, clickedEntity, hashMap, onClickSuccessful);

            // The return value tells the SDK whether this element consumed the click.
            return onClickSuccessful;
        }

        return false;
    }

    /**
     * Same flow as onVectorElementClicked, but for vector tile features, with the ids read from
     * the feature's properties; there is no blue-dot case and no building-level fallback.
     */
    @Override
    public synchronized boolean onVectorTileClicked(VectorTileClickInfo clickInfo) {
        if (clickInfo == null) {
            return false;
        }

        if (clickInfo == null || !isRepeatedClick(clickInfo.getClickPos().getX(), clickInfo.getClickPos().getY())) {

            // Any exception raised while reading the properties or processing the click is
            // swallowed and reported as false.
            try {
                Variant variant = clickInfo.getFeature().getProperties();
                int propertyId = (int) variant.getObjectElement("PROPERTY_ID").getLong();
                int buildingId = (int) variant.getObjectElement("BUILDING_ID").getLong();
                int floorId = (int) variant.getObjectElement("FLOOR_ID").getLong();
                int entityId = (int) variant.getObjectElement("ENTITY_ID").getLong();
                boolean isSelectable = variant.getObjectElement("IS_SELECTABLE").getBool();

                if (propertyId <= 0) {
                    propertyId = -1;
                    buildingId = -1;
                    entityId = -1;
                }

                if (buildingId <= 0) {
                    buildingId = -1;
                    floorId = -1;
                }

                entityId = entityId > 0 ? entityId : -1;

                MercatorZone mercatorZone = new MercatorZone(propertyId, buildingId, floorId, clickInfo.getClickPos().getX(), clickInfo.getClickPos().getY(), clickInfo.getClickPos().getZ());

                Entity clickedEntity = coreApi.propertyManager().getEntity(propertyId, buildingId, floorId, entityId);

                boolean onClickSuccessful;

                if (clickedEntity != null) {
                    onClickSuccessful = allowNonSearchableEntities.get() || isSelectable || clickedEntity.isSearchable();
                } else {
                    onClickSuccessful = isSelectable;
                }

                HashMap<String, String> hashMap = null;

                if (onClickSuccessful) {
                    hashMap = new HashMap<>();

                    StringVector keys = variant.getObjectKeys();

                    for (int i = 0; i < keys.size(); i++) {
                        String key = keys.get(i);

                        if (key.equals("CUSTOM_META_DATA_KEY")) {
                            String customKey = variant.getObjectElement(key).getString();
                            Variant variant1 = variant.getObjectElement("CUSTOM_META_DATA_VALUE");

                            if (variant1 != null) {
                                hashMap.put(customKey, variant1.getString());
                            }
                        }
                    }
                }

                processClick(toModelClickType(clickInfo.getClickType()), mercatorZone, clickedEntity, hashMap, onClickSuccessful);

                return onClickSuccessful;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Builds the final event, applies automated selection changes for single clicks, records the
     * event as lastClick and schedules delivery on the click thread. Successful clicks are posted
     * to listeners straight away; the others are posted only if they are still the latest click
     * once the delay has passed.
     */
    private void processClick(final com.calvitia.map.models.events.ClickType clickType, MercatorZone mercatorZone, Entity clickedEntity, HashMap<String, String> hashMap, boolean onClickSuccessful) {
        Logger.vStacktrace("handleMapClickEvent: Stack trace");

        com.calvitia.map.models.events.MapClickEvent.Builder mapClickEventBuilder = new com.calvitia.map.models.events.MapClickEvent.Builder(clickType, mercatorZone)
                .setClickEntity(clickedEntity);

        // An empty metadata map is handled like null, so listeners see custom metadata only when
        // at least one pair was found.
        if (hashMap != null) {
            if (!hashMap.isEmpty()) {
                mapClickEventBuilder.setCustomMetaData(hashMap);
            }
        }

        if (automatedClickProcessing.get() && clickType == com.calvitia.map.models.events.ClickType.CLICK_TYPE_SINGLE) {

            if (clickedEntity != null) {
                // When the clicked entity is in a different building from the selected one, the
                // selected building is removed from the map unless the user's last known position
                // is in it, and the clicked building then becomes selected. With no known
                // position, the comparison uses -1.
                if (clickedEntity.getBuildingId() > 0) {
                    int selectedBuildingId = calvitiaMapApi.mapView().data().getSelectedLocation().getBuildingId();
                    Position userLastPosition = calvitiaMapApi.getCoreApi().locationManager().getLastKnownPosition();
                    int userLastPositionBuildingId = -1;

                    if (userLastPosition != null) {
                        userLastPositionBuildingId = userLastPosition.getBuildingId();
                    }

                    if (selectedBuildingId != clickedEntity.getBuildingId()) {
                        if (selectedBuildingId != userLastPositionBuildingId) {
                            calvitiaMapApi.removeBuildingFromMap(selectedBuildingId, false);
                        }

                        calvitiaMapApi.data().setSelectedBuilding(clickedEntity.getBuildingId());
                    }
                }

                // A non-searchable entity is never selected here, even when
                // allowNonSearchableEntities is on: the selection is cleared, and the event
                // becomes a deselection with no entity.
                if (clickedEntity.isSearchable()) {
                    calvitiaMapApi.mapView().data().selectEntity(clickedEntity);
                } else {
                    calvitiaMapApi.mapView().data().deselectEntity();
                    mapClickEventBuilder.setClickTypeAsDeselection();
                    mapClickEventBuilder.setClickEntity(null);
                }
            }
        }

        MapClickEvent mapClickEvent = mapClickEventBuilder.build();
        long clickTime = System.currentTimeMillis();
        // Stored before posting, so when the delayed check runs, lastClick still holds this event
        // unless a later processClick has replaced it.
        lastClick = new Pair<>(clickTime, mapClickEvent);

        new Handler(clickThread.getLooper()).post(() -> {

            if (onClickSuccessful) {
                postToClickListeners(mapClickEvent);
            } else {
                // Deliver later only if no newer click replaced this one in the meantime
                new Handler(clickThread.getLooper()).postDelayed(() -> {

                    long reclickTime = System.currentTimeMillis();

                    Pair<Long, MapClickEvent> last = lastClick;

                    if (last != null) {
                        // Example: an unsuccessful click stored at t=0 and checked at t=100
                        // passes, since 100 is not under 100. If another click was stored at t=40,
                        // last holds that one, and 60 ms is under the threshold, so this event is
                        // dropped.
                        if (reclickTime - last.first >= 100L) {
                            MapClickEvent lastClickEvent = last.second;

                            // The delayed path also needs the stored event to be equal to this
                            // one, as decided by MapClickEvent.equals.
                            if (lastClickEvent.equals(mapClickEvent)) {
                                postToClickListeners(lastClickEvent);
                            }
                        }
                    }

                }, 100L);
            }

        });
    }

    /**
     * Posts the event to each click listener on the main looper.
     */
    private void postToClickListeners(MapClickEvent mapClickEvent) {
        // The lock covers only the enqueuing; the listener callbacks run later on the main looper,
        // outside the lock.
        synchronized (mapClickListeners) {
            mapClickListeners.forEach(l -> new Handler(Looper.getMainLooper()).post(() -> l.onMapClickEvent(mapClickEvent)));
        }
    }

    /**
     * This method is used to enabled/disable the ability to SDK users to interact (select) with non-searchable
     * Entities on the map.
     *
     * @param allowNonSearchableEntities - flag used to determine if non searchable entities should be allowed to be selected or not
     */
    public void setAllowNonSearchableEntitySelecting(boolean allowNonSearchableEntities) {
        this.allowNonSearchableEntities.set(allowNonSearchableEntities);
    }

    /**
     * This method is used to enable or disable the Calvitia Map SDK automated click processing.
     *
     * @param state enable/disable flag state.
     */
    public void changeAutomatedClickProcessingState(boolean state) {

        automatedClickProcessing.set(state);
    }

    /**
     * This method is used to check if click processing is enabled or not.
     *
     * @return returns if click processing is enabled or not
     */
    public boolean isAutomatedClickProcessing() {
        return automatedClickProcessing.get();
    }

    /**
     * Maps the SDK click type to the library's own enum; any other value, null included, falls
     * back to single.
     */
    private static com.calvitia.map.models.events.ClickType toModelClickType(ClickType clickType) {

        if (clickType == ClickType.CLICK_TYPE_SINGLE) {
            return com.calvitia.map.models.events.ClickType.CLICK_TYPE_SINGLE;
        } else if (clickType == ClickType.CLICK_TYPE_DOUBLE) {
            return com.calvitia.map.models.events.ClickType.CLICK_TYPE_DOUBLE;
        } else if (clickType == ClickType.CLICK_TYPE_DUAL) {
            return com.calvitia.map.models.events.ClickType.CLICK_TYPE_DUAL;
        } else if (clickType == ClickType.CLICK_TYPE_LONG) {
            return com.calvitia.map.models.events.ClickType.CLICK_TYPE_LONG;
        }

        return com.calvitia.map.models.events.ClickType.CLICK_TYPE_SINGLE;
    }

    /**
     * A click within 0.001 of the last accepted position on both axes is a repeat and leaves the
     * stored position unchanged; any other click is stored. Example: after (10.0, 20.0), a click
     * at (10.0005, 20.0) is a repeat, while one at (10.002, 20.0) is accepted and becomes the new
     * reference.
     */
    private boolean isRepeatedClick(double currentClickX, double currentClickY) {
        double differenceX = Math.abs(lastClickX - currentClickX);
        double differenceY = Math.abs(lastClickY - currentClickY);

        if (differenceX < 0.001 && differenceY < 0.001) {
            //is repeat click
            return true;
        }

        //no repeating click
        lastClickX = currentClickX;
        lastClickY = currentClickY;

        return false;
    }

}
