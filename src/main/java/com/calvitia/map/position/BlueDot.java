/*
 * Draws the user's position on the map as three vector elements: a marker with a heading arrow, a
 * marker without one, and a translucent error polygon. All three start hidden.
 * updateBlueDotVisibility picks which marker shows and a blue, grey or red colour set from the
 * position's floor, its property and the floor the map displays, then stores the position.
 * updateBlueDotPosition moves both markers and resizes the polygon. Each of these two adds the
 * elements to the map's top layer on its first call that finds one. enable, disable and
 * floor-selection changes replay the stored position, and after onDestroy the update, rotation,
 * enable and disable methods return early.
 */
package com.calvitia.map.position;

import android.content.Context;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.graphics.Color;
import com.carto.styles.BillboardOrientation;
import com.carto.styles.BillboardScaling;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.styles.PolygonStyle;
import com.carto.styles.PolygonStyleBuilder;
import com.carto.vectorelements.Marker;
import com.carto.vectorelements.Polygon;
import com.carto.vectorelements.VectorElementVector;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.map.MapSelectionChangeListener;
import com.calvitia.map.CalvitiaMapApi;
import com.calvitia.map.R;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.utils.Colours;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.map.utils.VectorElementMapBuilder;
import com.calvitia.map.views.MainMapFragment;
import com.calvitia.map.views.MapParams;
import com.calvitia.map.views.CalvitiaMapViewStatus;
import com.calvitia.positioning.core.network.property_metadata.StringsHelper;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.concurrent.atomic.AtomicBoolean;

public class BlueDot {

    // Private fields
    //
    private final CalvitiaMapApi mapApi;
    /**
     * Held as the application context, so the instance keeps no reference to an Activity.
     */
    private final Context appContext;

    /**
     * Starts true. While false, position updates are ignored and visibility updates hide all three
     * elements.
     */
    private final AtomicBoolean enabled;
    /**
     * Set only by onDestroy. The update, rotation, enable and disable methods check it first,
     * because the elements and most styles are nulled afterwards.
     */
    private final AtomicBoolean destroyed;
    /**
     * Becomes true the first time a top layer exists, so the elements are added to it once only.
     * While the top layer is null, both update methods return without effect.
     */
    private final AtomicBoolean layerAdded = new AtomicBoolean(false);

    /**
     * Placeholder for the hidden initial markers and polygon, and the stored position before any
     * update. updateRotation compares against it by reference, so only this exact instance counts
     * as no position.
     */
    private static final Position INVALID_POSITION = new Position(-1, -1, -1, 0, 0, 0, 0, 0);
    /**
     * Stored only by updateBlueDotVisibility, also while the dot is disabled. enable, disable
     * and floor changes replay it.
     */
    private Position currentPosition = INVALID_POSITION;
    /**
     * Used only to show the my-location button when the user's floor differs from the displayed
     * one.
     */
    private MainMapFragment mainMapFragment;
    /**
     * Error radius used instead of the position's own accuracy when
     * MapParams.userPositionErrBoundaryStyle is 1.
     */
    private final float fixedErrorRadius = 6.0f;

    /**
     * Builds all styles and hidden elements, then registers the selection listener. That field's
     * initialiser runs before this body, so it is non-null here. Nothing is added to the map yet.
     */
    public BlueDot(final Context appContext,
                   final CalvitiaMapApi mapApi,
                   MainMapFragment mainMapFragment) {

        Logger.vv("BlueDot: appContext=%s, mapApi=%s,  ",
                appContext,
                mapApi);

        this.destroyed = new AtomicBoolean(false);
        this.enabled = new AtomicBoolean(true);
        this.mainMapFragment = mainMapFragment;
        {
            this.mapApi = mapApi;
            this.appContext = appContext.getApplicationContext();
        }

        {
            // The six styles differ only in drawable: three colours, each with and without the
            // heading arrow. All are size 100 with screen-size scaling and ground orientation.
            final float icon_size = 100.0f;

            this.headingBlueStyle = PlotHelper.getMarkerStyleFromBitmap(
                    PlotHelper.getBitmapFromVectorDrawable(this.appContext, R.drawable.ic_marker_blue_heading_1),
                    icon_size,
                    BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE,
                    BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);

            this.headingGrayStyle = PlotHelper.getMarkerStyleFromBitmap(
                    PlotHelper.getBitmapFromVectorDrawable(this.appContext, R.drawable.ic_marker_gray_heading_1),
                    icon_size,
                    BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE,
                    BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);

            this.headingRedStyle = PlotHelper.getMarkerStyleFromBitmap(
                    PlotHelper.getBitmapFromVectorDrawable(this.appContext, R.drawable.ic_marker_red_heading_1),
                    icon_size,
                    BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE,
                    BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);

            this.noHeadingBlueStyle = PlotHelper.getMarkerStyleFromBitmap(
                    PlotHelper.getBitmapFromVectorDrawable(this.appContext, R.drawable.ic_marker_blue_no_heading),
                    icon_size,
                    BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE,
                    BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);

            this.noHeadingGrayStyle = PlotHelper.getMarkerStyleFromBitmap(
                    PlotHelper.getBitmapFromVectorDrawable(this.appContext, R.drawable.ic_marker_gray_no_heading),
                    icon_size,
                    BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE,
                    BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);

            this.noHeadingRedStyle = PlotHelper.getMarkerStyleFromBitmap(
                    PlotHelper.getBitmapFromVectorDrawable(this.appContext, R.drawable.ic_marker_red_no_heading),
                    icon_size,
                    BillboardScaling.BILLBOARD_SCALING_SCREEN_SIZE,
                    BillboardOrientation.BILLBOARD_ORIENTATION_GROUND);
        }

        // Must run before defaultBoundaryStyle is read below, since it is null until then.
        // errorBoundary is still null here, so the call only creates the three boundary styles.
        applyBoundaryStyle();
        final PolygonStyle polygonStyle = this.defaultBoundaryStyle;

        {
            // Built around the placeholder position and hidden, so nothing is drawn until an
            // update makes it visible.
            this.errorBoundary = createPolygonFromPolygonStyle(
                    polygonStyle, INVALID_POSITION);
        }

        // Both markers start hidden, at the placeholder position, in blue, which matches the
        // initial currentStyleIndex of 0.
        this.headingMarker = createMarkerFromDrawable(headingBlueStyle);
        this.noHeadingMarker = createMarkerFromDrawable(noHeadingBlueStyle);

        // Registered so floor changes recolour the dot; onDestroy removes it.
        this.mapApi.data().addMapSelectionChangeListener(this.selectionListener);
    }

    // Private methods
    //

    private PolygonStyle defaultBoundaryStyle;
    private PolygonStyle mapBoundaryStyle;
    private PolygonStyle accentBoundaryStyle;

    /**
     * Creates each boundary style on first use. If the polygon exists, it then sets the style
     * matching currentStyleIndex (0 blue, 1 grey, 2 red) and notifies the element. This runs after
     * every visibility update, even when the colour switch changed nothing.
     */
    private void applyBoundaryStyle() {

        if (this.defaultBoundaryStyle == null) {
            this.defaultBoundaryStyle = createBoundaryStyle(0x0A7AFF); // blue
        }

        if (this.mapBoundaryStyle == null) {
            this.mapBoundaryStyle = createBoundaryStyle(0x666666); // grey
        }

        if (this.accentBoundaryStyle == null) {
            this.accentBoundaryStyle = createBoundaryStyle(0xF20707); // red
        }

        if (this.errorBoundary != null) {

            if(this.currentStyleIndex == 0) {
                this.errorBoundary.setStyle(this.defaultBoundaryStyle);
                this.errorBoundary.notifyElementChanged();
            } else if(this.currentStyleIndex == 1) {
                this.errorBoundary.setStyle(this.mapBoundaryStyle);
                this.errorBoundary.notifyElementChanged();
            } else if(this.currentStyleIndex == 2) {
                this.errorBoundary.setStyle(this.accentBoundaryStyle);
                this.errorBoundary.notifyElementChanged();
            }
        }
    }

    /**
     * True only while enabled, with a map status available and the stored position inside its
     * bounds. Before any update, the stored position is the placeholder.
     */
    public boolean isOnScreen() {
        final boolean enabled = this.enabled.get();
        boolean contains = false;

        if (enabled) {
            CalvitiaMapViewStatus mapViewStatus = this.mapApi.getMapStatus();
            if(mapViewStatus!=null){
                contains = mapViewStatus.getMapBounds().contains(this.currentPosition);
            }
        }
        return contains;
    }

    /**
     * Hidden marker at the placeholder position; the two markers differ only in the style passed
     * here.
     */
    private static Marker createMarkerFromDrawable(
            final MarkerStyle markerStyle) {

        Logger.vv("createMarkerFromDrawable: markerStyle=%s,  ",
                markerStyle);

        final MapPos mapPos = PlotHelper.convert(INVALID_POSITION);
        final Marker marker = new Marker(mapPos, markerStyle);
        marker.setVisible(false);
        return marker;
    }

    /**
     * Uses the single-argument GenerateErrorBoundary, whereas updateBlueDotPosition passes an
     * explicit radius.
     */
    private static Polygon createPolygonFromPolygonStyle(
            final PolygonStyle polygonStyle,
            final Position position) {

        Logger.vv("createPolygonFromPolygonStyle: polygonStyle=%s,  ",
                polygonStyle);

        final MapPosVector mapPosVector = VectorElementMapBuilder.GenerateErrorBoundary(position);
        final Polygon polygon = new Polygon(mapPosVector, polygonStyle);
        polygon.setVisible(false);                     // hide by default
        return polygon;
    }

    // Builds a translucent fill with a more opaque outline in the given colour
    private static PolygonStyle createBoundaryStyle(int boundaryType) {

        // The same boundaryType goes to Colours.GetColor twice: with alpha 0.59 for the 1.87-wide
        // outline and with 0.1711 for the fill.
        final PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        final float LINE_ALPHA = 0.59f;
        final float FILL_ALPHA = 0.1711f;

        Color boundaryLineColour = Colours.GetColor(boundaryType, LINE_ALPHA);
        Color boundaryFillColour = Colours.GetColor(boundaryType, FILL_ALPHA);

        polygonStyleBuilder.setColor(boundaryFillColour);

        lineStyleBuilder.setColor(boundaryLineColour);
        lineStyleBuilder.setWidth(1.87f);
        polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

        return polygonStyleBuilder.buildStyle();
    }

    // Public methods
    //

    public void enable() {

        if (destroyed.get()) {
            return;
        }

        this.enabled.set(true);
        // Replays the last stored position so visibility, colour and place catch up without
        // waiting for a new fix.
        updateBlueDotVisibility(currentPosition);
        // Runs after the visibility replay, by which time enabled is true and the layer may
        // already hold the elements, so the markers and polygon move to the stored position.
        updateBlueDotPosition(currentPosition);
    }

    public void disable() {

        if (destroyed.get()) {
            return;
        }

        this.enabled.set(false);
        // While disabled, updateBlueDotVisibility only hides the three elements and keeps the
        // stored position, so no position update is needed.
        updateBlueDotVisibility(currentPosition);
    }

    /**
     * Collects the elements that are still non-null. Used both to add them to the top layer and to
     * remove them from it, and empty once onDestroy has nulled them.
     */
    private VectorElementVector getAllVectorElements() {
        final VectorElementVector vectorElements = new VectorElementVector();

        if (this.errorBoundary != null) {
            vectorElements.add(this.errorBoundary);
        }

        if (this.headingMarker != null) {
            vectorElements.add(this.headingMarker);
        }

        if (this.noHeadingMarker != null) {
            vectorElements.add(this.noHeadingMarker);
        }

        Logger.vv("getAllAsVectorElements:  Size: %d", vectorElements.size());

        return vectorElements;
    }

    private Marker headingMarker;
    private Marker noHeadingMarker;
    private Polygon errorBoundary;

    private MarkerStyle headingRedStyle;
    private MarkerStyle noHeadingRedStyle;

    private MarkerStyle headingGrayStyle;
    private MarkerStyle noHeadingGrayStyle;

    private MarkerStyle headingBlueStyle;
    private MarkerStyle noHeadingBlueStyle;
    /**
     * Colour set currently applied: 0 blue, 1 grey, 2 red. It lets the switch skip setStyle when
     * the chosen colour is unchanged.
     */
    private int currentStyleIndex = 0;

    /**
     * Only the heading marker turns, by the negated angle. The rotation is set even while disabled
     * or hidden, so it is already current when the marker next appears.
     */
    public void updateRotation(float angle) {

        if (destroyed.get()) {
            return;
        }
        this.headingMarker.setRotation(-angle);

        // Makes the heading marker and the boundary visible but leaves noHeadingMarker as it is.
        // Only done once a real fix with a floor has been stored, so the heading marker is in use.
        if (enabled.get()
                && currentPosition != INVALID_POSITION
                && currentPosition.getFloorId() > 0) {
            if (!headingMarker.isVisible()) {
                headingMarker.setVisible(true);
            }

            if (!this.errorBoundary.isVisible()) {
                this.errorBoundary.setVisible(true);
            }
        }
    }

    /**
     * Only floor changes act: they replay the stored position, so the colour is recomputed against
     * the newly displayed floor.
     */
    private final MapSelectionChangeListener selectionListener = new MapSelectionChangeListener() {
        @Override
        public void onBuildingSelectionChange(int buildingDataId, int floorDataId, int propertyId) {

        }

        @Override
        public void onPropertySelectionChange(int buildingDataId, int propertyId) {

        }

        @Override
        public void onFloorSelectionChange(int buildingDataId, int floorDataId, int propertyId) {

            updateBlueDotVisibility(currentPosition);
        }

        @Override
        public void onEntitySelectionChange(Entity entity) {

        }
    };

    /**
     * Order matters here. Add the layer if needed, hide everything if disabled, pick the marker
     * kind, pick the colour, then store the position. A return before the disabled check leaves
     * currentPosition unchanged.
     */
    public void updateBlueDotVisibility(Position position) {

        Logger.vv("updateBlueDotVisibility: position=%s,  beingDestroyed=%s",
                StringsHelper.asString(position),
                destroyed);

        if (destroyed.get()) {
            return;
        }

        if (position == null) {
            return;
        }

        // Same lazy add as in updateBlueDotPosition; whichever method first finds a non-null top
        // layer adds the elements. With a null top layer the method returns here without storing
        // the position.
        if (!layerAdded.get()) {

            boolean layersAddedOk = false;

            final VectorElementMapLayer layer = mapApi.mapView().layers().getTopLayer();
            if (layer == null) {
                layersAddedOk = false;
            }else {
                if (layer != null) {
                    layer.addAll(getAllVectorElements());
                    layer.notifyDataChanged();
                }
                layerAdded.set(true);
                layersAddedOk = true;
            }

            if (!layersAddedOk) {
                return;
            }
        }

        // The position is still stored while disabled, so enable can replay it later.
        if (!enabled.get()) {
            headingMarker.setVisible(false);
            noHeadingMarker.setVisible(false);
            errorBoundary.setVisible(false);
            currentPosition = position;

            Logger.vv("updateBlueDotVisibility: (DISABLED). returning. ");
            return;
        }


        {
            // A floor id above 0 selects the heading marker; zero or below selects the no-heading
            // marker. The boundary is shown in both cases.
            if (position.getFloorId() > 0) {
                // marker with arrow, showing the heading arrow and errorBoundary
                this.headingMarker.setVisible(true);
                this.noHeadingMarker.setVisible(false);

            } else {
                // normal marker icon, with error errorBoundary ONLY (no heading arrow around icon)
                this.headingMarker.setVisible(false);
                this.noHeadingMarker.setVisible(true);
            }

            this.errorBoundary.setVisible(true);
        }

        {
            // styleId describes the situation: 1 means the same floor is displayed; 2 means
            // another floor, or no layers for that building; 3 means a property but no floor; 4
            // means neither. Example: a user on floor 7 while the building shows floor 3 gives 2.
            int styleId;
            if (position.getFloorId() > 0) {

                Number buildingFloorId = null;
                // If the building has no layers, buildingFloorId stays null and the comparison
                // below yields styleId 2.
                BuildingLayers ml = mapApi.mapView().layers().getBuildingLayers(position.getBuildingId());
                if(ml!=null){
                    buildingFloorId = ml.getCurrentFloorId();
                }

                if( (buildingFloorId != null) && (buildingFloorId.intValue() == position.getFloorId()) ) {
                    styleId = 1; // the displayed floor is the user's floor
                }else{
                    styleId = 2; // the displayed floor differs from the user's floor
                }

            } else if (position.getPropertyId() > 0) {

                styleId =  3;

            } else {

                styleId =  4;
            }

        // The situation is turned into a colour scheme: 3 selects red, 2 grey, and any other value
        // blue.
        int styleName = MapParams.getUserPositionColourScheme(styleId);

        switch (styleName) {
            case 3:
                if (currentStyleIndex != 2) {
                    headingMarker.setStyle(headingRedStyle);
                    noHeadingMarker.setStyle(noHeadingRedStyle);
                    errorBoundary.setStyle(accentBoundaryStyle); // called red
                    currentStyleIndex = 2;
                }
                break;

            case 2:
                if (currentStyleIndex != 1) {
                    headingMarker.setStyle(headingGrayStyle);
                    noHeadingMarker.setStyle(noHeadingGrayStyle);
                    errorBoundary.setStyle(mapBoundaryStyle); // called grey
                    currentStyleIndex = 1;
                }
                break;
            default:
                if (currentStyleIndex != 0) {
                    headingMarker.setStyle(headingBlueStyle);
                    noHeadingMarker.setStyle(noHeadingBlueStyle);
                    errorBoundary.setStyle(defaultBoundaryStyle); // called blue
                    currentStyleIndex = 0;
                }
                break;
        }

            // the user is on a floor other than the one displayed
            if(styleId == 2) {
                // Only ever called with true; nothing in this method hides the button when the
                // floors match again.
                mainMapFragment.updateMyLocationButtonVisibility(true);
            }
        }

        // Reapplies the boundary style for currentStyleIndex and notifies the polygon on every
        // call that reaches this point.
        applyBoundaryStyle();
        // Stored last, so any return above the disabled check leaves the previous position in
        // place.
        currentPosition = position;
    }

    /**
     * Moves both markers and redraws the polygon around the position, leaving visibility and
     * colour to updateBlueDotVisibility. While disabled the elements keep their old place until
     * enable replays the stored position.
     */
    public void updateBlueDotPosition(Position position) {

        if (destroyed.get()) {
            return;
        }

        if (position == null) {
            return;
        }

        if (!layerAdded.get()) {

            boolean layersAddedOk = false;

            final VectorElementMapLayer layer = mapApi.mapView().layers().getTopLayer();
            if (layer == null) {
                layersAddedOk = false;
            } else {
                if (layer != null) {
                    layer.addAll(getAllVectorElements());
                    layer.notifyDataChanged();
                }

                layerAdded.set(true);
                layersAddedOk = true;
            }

            if (!layersAddedOk) {
                return;
            }
        }

        if (!enabled.get()) {
            Logger.vv("updateBlueDotPosition: (DISABLED). returning. ");
            return;
        }

        final MapPos mapPos = PlotHelper.convert(position);
        headingMarker.setPos(mapPos);
        noHeadingMarker.setPos(mapPos);

        {
            final float mercatorAccuracy;

            // With style 1, every fix gets a boundary built from the constant 6.0 radius.
            // Otherwise the position's own Mercator accuracy sets the radius for each fix.
            if (MapParams.userPositionErrBoundaryStyle == 1) {
                mercatorAccuracy = fixedErrorRadius;
            } else {
                mercatorAccuracy = position.getMercatorAccuracy();
            }

            MapPosVector mapPosVector = VectorElementMapBuilder.GenerateErrorBoundary(position, mercatorAccuracy);
            this.errorBoundary.setPoses(mapPosVector); // resize the error boundary
        }
    }

    /**
     * Sets destroyed first, so later updates return before touching the elements nulled below.
     */
    public void onDestroy() {

        destroyed.set(true);

        if( mapApi != null ){
            mapApi.data().removeMapSelectionChangeListener(selectionListener);
        }

        // Removes this instance's elements from the top layer and notifies it only if something
        // was removed, then calls onDestroy on that layer itself.
        final VectorElementMapLayer layer = mapApi.mapView().layers().getTopLayer();
        if (layer != null) {

            if (layer != null) {
                boolean dataChanged = layer.removeAll(getAllVectorElements());

                if (dataChanged) {
                    layer.notifyDataChanged();
                }

            }

            layer.onDestroy();
        }

        // Public methods that check destroyed never reach these nulled references.
        this.headingMarker        = null;
        this.noHeadingMarker      = null;
        this.errorBoundary        = null;

        this.headingBlueStyle    = null;
        this.noHeadingBlueStyle    = null;
        this.headingGrayStyle    = null;
        this.noHeadingGrayStyle    = null;
        this.defaultBoundaryStyle   = null;
        this.mapBoundaryStyle       = null;
    }
}
