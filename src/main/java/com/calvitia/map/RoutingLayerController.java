/*
 * Draws routes from the positioning core onto the map's routing layers, one layer per property or
 * per floor, and moves the camera to route segments. It also passes live navigation events on to a
 * caller's callback after recolouring the path. handleRoutingResponse is the main entry for a new
 * response: it clears the previous drawing, draws markers and lines through drawRouteMarkers and
 * drawSegment, then moves the camera through focusSegment and showSegment. startNavigation wraps
 * the caller's RoutingStatusCallback, so progress, segment changes and recalculation update the
 * drawing before each event is forwarded. Most methods are synchronized on the controller, so the
 * shared response, route, progress and start-node fields change under one lock; the styles stay
 * null until initStyles runs.
 */
package com.calvitia.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;

import com.carto.core.MapPos;
import com.carto.core.MapPosVector;
import com.carto.graphics.Color;
import com.carto.styles.LineJoinType;
import com.carto.styles.LineStyle;
import com.carto.styles.LineStyleBuilder;
import com.carto.styles.MarkerStyle;
import com.carto.vectorelements.Line;
import com.carto.vectorelements.Marker;
import com.calvitia.corepositioning.cppObjects.swig.Mercator;
import com.calvitia.corepositioning.cppObjects.swig.MercatorVector;
import com.calvitia.corepositioning.cppObjects.swig.RouteSegmentType;
import com.calvitia.corepositioning.cppObjects.swig.Zone;
import com.calvitia.map.listeners.CalvitiaMapNotification;
import com.calvitia.map.models.CalvitiaMapManager;
import com.calvitia.map.models.layers.BuildingLayers;
import com.calvitia.map.models.layers.FloorLayer;
import com.calvitia.map.models.layers.MapLayer;
import com.calvitia.map.models.layers.PropertyLayers;
import com.calvitia.map.models.layers.VectorElementMapLayer;
import com.calvitia.map.position.UpdateMapEvent;
import com.calvitia.map.utils.Colours;
import com.calvitia.map.utils.MapHelper;
import com.calvitia.map.utils.PlotHelper;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.SdkPermissionsWrapper;
import com.calvitia.positioning.coreObjects.Route;
import com.calvitia.positioning.coreObjects.RouteNode;
import com.calvitia.positioning.coreObjects.RouteSegment;
import com.calvitia.positioning.coreObjects.RouteUserProgress;
import com.calvitia.positioning.coreObjects.RoutingResponse;
import com.calvitia.positioning.coreObjects.RoutingStatusCallback;
import com.calvitia.positioning.coreObjects.Waypoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class RoutingLayerController {

    private final CalvitiaMapApi calvitiaMapApi;
    private final CoreApi coreApi;
    private final CalvitiaMapManager mapManager;

    /**
     * The response currently drawn; clearRoute walks all of its routes to wipe their layers and
     * then sets it back to null, and onRouteRecalculation takes a copy of it for the delayed
     * redraw.
     */
    private RoutingResponse routingResponse = null;
    /**
     * Set only by showRoute, which uses it to decide which segments to clear the next time it is
     * called; handleRoutingResponse declares a local with the same name and leaves this field
     * untouched.
     */
    private Route currentRoute;
    /**
     * Latest progress reported during navigation; handleRoutingResponse shows its current segment,
     * and it is reset to null on arrival and in stopNavigation.
     */
    private RouteUserProgress userProgress;

    /**
     * Start node of the response's current route; getWayfindingNode returns it, and it picks which
     * property layer receives the response.
     */
    private RouteNode startNode = null;

    private LineStyle blueLineStyle;
    private LineStyle grayLineStyle;
    private final Resources resources;
    private MarkerStyle userLocationStyle;
    private MarkerStyle destinationStyle;

    public RoutingLayerController(final CalvitiaMapApi calvitiaMapApi, final Resources resources) {
        this.calvitiaMapApi = calvitiaMapApi;
        this.coreApi = calvitiaMapApi.getCoreApi();
        this.mapManager = calvitiaMapApi.getCalvitiaMapManager();
        this.resources = resources;
    }

    /**
     * A null or unsuccessful response only posts routingFailed, and only when silent is false, so
     * the delayed retry after recalculation stays quiet. A response with no routes is still stored
     * after clearing, and returns without any notice. A missing current route clears everything
     * and posts routingFailed even when silent.
     */
    public final synchronized void handleRoutingResponse(final RoutingResponse routingResponse, final boolean silent) {
        if (routingResponse == null) {
            if (!silent) {
                CalvitiaMapNotification.post(CalvitiaMapNotification.Type.routingFailed);
            }
            return;
        }

        // Check routing response error
        if (!routingResponse.isSuccessful()) {
            if (!silent) {
                CalvitiaMapNotification.post(CalvitiaMapNotification.Type.routingFailed, routingResponse);
            }
            routingResponse.getError();
            return;
        }

        //Reset any existing route
        clearRoute();

        //RoutingResponse is valid, now plot route segments
        this.routingResponse = routingResponse;
        final List<Route> routes = routingResponse.getRoutes();
        if (routes == null || routes.isEmpty()) {
            return;
        }
        final Route currentRoute = this.routingResponse.getCurRoute();
        if (currentRoute == null) {
            clearRoute();
            CalvitiaMapNotification.post(CalvitiaMapNotification.Type.routingFailed);
            return;
        }

        calvitiaMapApi.mapView().data().deselectEntity();

        this.startNode = currentRoute.getStartRouteNode();

        // Iterate through segments and draw points and markers
        // Get set of buildings that this route touches upon
        final Set<Integer> buildingsVisited = new HashSet<>();
        final List<Integer> segmentIndexesToFocus = new ArrayList<>();
        drawRouteMarkers(currentRoute);
        for (int i = 0; i < currentRoute.getSegments().size(); i++) {
            final RouteSegment routeSegment = currentRoute.getSegments().get(i);
            if (routeSegment == null) continue;
            final int routeBldgId = routeSegment.getBuildingId();
            if (!buildingsVisited.contains(routeBldgId)) { //  Init new building and associated data structures
                buildingsVisited.add(routeBldgId);
                segmentIndexesToFocus.add(i);
            }
        }

        // Focus the first segment of each building, starting with the last one
        for (int i = segmentIndexesToFocus.size() - 1; i >= 0; i--) {
            final RouteSegment routeSegment = currentRoute.getSegments().get(segmentIndexesToFocus.get(i));
            focusSegment(routeSegment);
        }

        // Skipped only when the call is silent and the route starts at the user's location. With
        // no progress yet, showSegment gets null and returns, so the camera stays on the first
        // segment.
        if (!silent || !currentRoute.isStartAtUserLocation()) {
            // Show the segment the user is currently on
            showSegment(userProgress != null ? userProgress.getCurrentSegment() : null);
        }

        // -1 is passed when no start node exists; the null check below covers a missing layer.
        int threadPropertyId = -1;
        if (startNode != null) {
            threadPropertyId = startNode.getPropertyId();
        }
        final PropertyLayers propertyLayer = calvitiaMapApi.mapView().layers().getPropertyLayer(threadPropertyId);
        if (propertyLayer != null) {
            propertyLayer.onRoutingResponse(routingResponse);
        }
    }

    /**
     * Adds a start marker only when the route does not begin at the user's location, and adds a
     * destination marker at the last point of the last segment. It then draws every segment blue;
     * nothing is removed first. Segments whose type has no routing layer get neither markers nor
     * lines.
     */
    private synchronized void drawRouteMarkers(final Route route) {
        if (route == null) return;
        final RouteSegment lastRouteSegment = route.getLastRouteSegment();
        final RouteSegment firstRouteSegment = route.getStartRouteSegment();

        // Draw the start marker only when the route does not start at the user's location
        if (!route.isStartAtUserLocation()) {
            final VectorElementMapLayer routingLayer = getRoutingLayer(firstRouteSegment, false);
            if (routingLayer != null) {
                final Mercator firstPoint = firstRouteSegment.getPath().get(0);
                final MapPos firstPos = PlotHelper.convert(firstPoint);
                final Marker userMarker = new Marker(firstPos, userLocationStyle);
                userMarker.setVisible(true);
                routingLayer.add(userMarker);
            }
        }

        // Last segment draw destination marker
        final VectorElementMapLayer routingLayer = getRoutingLayer(lastRouteSegment, false);
        if (routingLayer != null) {
            // The last point of the path, so for a path of 5 points the index is 4.
            final int lastIndex = lastRouteSegment.getPath().size() - 1;
            final Mercator lastPoint = lastRouteSegment.getPath().get(lastIndex);
            final MapPos lastPos = PlotHelper.convert(lastPoint);
            final Marker destinationMarker = new Marker(lastPos, destinationStyle);
            destinationMarker.setVisible(true);
            routingLayer.add(destinationMarker);
        }

        // Draw simple line for each segment
        for (RouteSegment segment : route.getSegments()) {
            drawSegment(segment, blueLineStyle);
        }
    }

    /**
     * Adds one line over whatever the layer already holds, without clearing it; an empty path adds
     * nothing.
     */
    private synchronized void drawSegment(final RouteSegment segment, final LineStyle lineStyle) {
        final VectorElementMapLayer routingLayer = getRoutingLayer(segment, false);
        if (routingLayer == null) return;
        routingLayer.getLayerName();

        // Line Drawing
        final MapPosVector pointCollection = PlotHelper.convert(segment.getPath());
        if (!pointCollection.isEmpty()) {
            final Line line = new Line(pointCollection, lineStyle);
            routingLayer.add(line);
        }
    }

    /**
     * Splits the segment at the user's progress into a gray visited part and a blue upcoming part.
     * It redraws only when both parts are non-empty, so at the very start or end of a segment the
     * layer is left as it was. The clear also removes any markers or other segments' lines on that
     * layer.
     */
    private synchronized void drawProgress(final RouteSegment segment, final RouteUserProgress progress) {
        final VectorElementMapLayer routingLayer = getRoutingLayer(segment, false);
        if (routingLayer == null) return;
        final MercatorVector visitedPath = segment.getVisitedPath(progress);
        final MercatorVector upcomingPath = segment.getUpcomingPath(progress);

        final MapPosVector visitedMapPosVector = PlotHelper.convert(visitedPath);
        final MapPosVector unvisitedMapPosVector = PlotHelper.convert(upcomingPath);

        // Line Drawing
        if (!visitedMapPosVector.isEmpty() && !unvisitedMapPosVector.isEmpty()) {
            routingLayer.clear();

            final Line lineDone = new Line(visitedMapPosVector, grayLineStyle);
            final Line lineYetToPass = new Line(unvisitedMapPosVector, blueLineStyle);

            routingLayer.add(lineDone);
            routingLayer.add(lineYetToPass);
        }
    }

    /**
     * Property-level segments map to their property's routing layer and building segments map to
     * the floor's routing layer; any other segment type gives null. With clear set, a property
     * segment also loses the property's pin layer, but a floor only has its routing layer cleared.
     * The layer is returned even after clearing.
     */
    private synchronized VectorElementMapLayer getRoutingLayer(final RouteSegment segment, final boolean clear) {
        int propertyId, buildingId, floorId;
        BuildingLayers buildingLayers;
        FloorLayer floorLayer;
        if (segment.getSegmentType() == RouteSegmentType.ROUTE_WITHIN_PROPERTY) {
            propertyId = segment.getPropertyId();
            PropertyLayers propertyLayer = calvitiaMapApi.mapView().layers().getPropertyLayer(propertyId);
            if (propertyLayer != null) {
                if (clear) {
                    propertyLayer.clearRoutingLayer();
                    propertyLayer.clearPinLayer();
                }
                return propertyLayer.getRoutingLayer();
            }
        } else if (segment.getSegmentType() == RouteSegmentType.ROUTE_WITHIN_BUILDING) {
            buildingId = segment.getBuildingId();
            floorId = segment.getFloorId();
            buildingLayers = calvitiaMapApi.mapView().layers().getBuildingLayers(buildingId);
            floorLayer = null;
            if (buildingLayers != null) floorLayer = buildingLayers.getFloorLayer(floorId);
            if (floorLayer != null) {
                if (clear) {
                    floorLayer.clearRoutingLayer();
                }
                return floorLayer.getRoutingLayer();
            }
        }
        return null;
    }

    /**
     * Clears the layers of every route in the stored response, not only the current one, then
     * tells the selected property's layer that no response is active. currentRoute and
     * userProgress are left as they are.
     */
    final synchronized void clearRoute() {
        if (routingResponse != null) {
            routingResponse.getRoutes().forEach(this::clearRouteSegments);
        }
        routingResponse = null;
        startNode = null;

        final Number selectedPropertyId = calvitiaMapApi.mapView().data().getSelectedPropertyId();
        PropertyLayers propertyLayer = null;
        if (selectedPropertyId != null) {
            propertyLayer = calvitiaMapApi.mapView().layers().getPropertyLayer(selectedPropertyId.intValue());
        }
        if (propertyLayer != null) {
            propertyLayer.onRoutingResponse(null);
        }
    }

    /**
     * Called only for its clearing side effect; the returned layer is ignored. Because layers are
     * shared per property or floor, this removes everything drawn there, including lines from
     * other routes.
     */
    synchronized void clearRouteSegments(final Route route) {
        if (route == null || route.getSegments() == null) return;
        for (int i = 0; i < route.getSegments().size(); i++) {
            final RouteSegment segment = route.getSegments().get(i);
            if (segment == null) continue;
            getRoutingLayer(segment, true);
        }
    }

    /**
     * Clears the previously shown route, or the new route itself when none has been shown. It then
     * draws the new route, records it and moves the camera to its first segment. Requires routing
     * permission.
     */
    public final synchronized void showRoute(final Route route) {
        if (!SdkPermissionsWrapper.getInstance().isRouting()) return;

        if (currentRoute != null) {
            clearRouteSegments(currentRoute);
        } else {
            clearRouteSegments(route);
        }

        drawRouteMarkers(route);
        currentRoute = route;

        final List<RouteSegment> segments = route.getSegments();
        if (segments != null) {
            showSegment(segments.get(0));
        }
    }

    public final synchronized void focusSegment(final RouteSegment segment) {
        if (!SdkPermissionsWrapper.getInstance().isRouting()) return;
        showSegment(segment);
    }

    /**
     * Makes the segment's layer visible and sends the camera an update with the bounds of the
     * segment's path and its property, building and floor zone; a segment without a layer changes
     * nothing.
     */
    private synchronized void showSegment(final RouteSegment segment) {
        if (segment == null) return;

        final MapLayer routingLayer = getRoutingLayer(segment, false);
        if (routingLayer != null) {
            routingLayer.setVisible(true);

            final MercatorVector pointCollection = segment.getPath();
            final UpdateMapEvent mapEvent = new UpdateMapEvent();
            mapEvent.setMapBounds(MapHelper.Zooms.toMapBounds(pointCollection));
            mapEvent.setNewZone(new Zone(segment.getPropertyId(), segment.getBuildingId(), segment.getFloorId()));
            calvitiaMapApi.mapView().camera().onUpdateMapEvent(mapEvent);
        }
    }

    /**
     * Needs both routing and positioning permission. Markers and lines are drawn without clearing
     * first, then navigation mode and user following are switched on before the routing manager
     * starts.
     */
    public final synchronized void startNavigation(final Route route, final RoutingStatusCallback callback) {
        if (!SdkPermissionsWrapper.getInstance().isRouting() || !SdkPermissionsWrapper.getInstance().isPositioning())
            return;

        drawRouteMarkers(route);
        mapManager.setIsInRoutingNavigationMode(true);
        mapManager.startFollowingUser(true);

        // These callbacks run on whatever thread the routing manager uses; the helpers they call
        // are synchronized on the controller, and each event is forwarded to the caller after the
        // drawing is updated.
        coreApi.routingManager().startNavigation(route, new RoutingStatusCallback() {

            @Override
            public final void onDestinationReached(final Waypoint waypoint) {
                // Arrival drops the progress, leaves navigation mode and wipes the route's layers
                // before the caller is told.
                userProgress = null;
                mapManager.setIsInRoutingNavigationMode(false);
                clearRouteSegments(route);
                callback.onDestinationReached(waypoint);
            }

            @Override
            public final void onUserProgressAlongRoute(final RouteUserProgress userProgress) {
                final RouteSegment currentSegment = userProgress.getCurrentSegment();
                // Kept so a later handleRoutingResponse can show the segment the user is on.
                RoutingLayerController.this.userProgress = userProgress;

                drawProgress(currentSegment, userProgress);
                callback.onUserProgressAlongRoute(userProgress);
            }

            @Override
            public final void onRouteSegmentReached(final RouteSegment currentSegment,
                                                    final List<RouteSegment> completedSegments,
                                                    final List<RouteSegment> upcomingSegments) {
                // The current segment is drawn blue, completed ones gray and upcoming ones blue;
                // the lines are added over earlier ones, not swapped in.
                drawSegment(currentSegment, blueLineStyle);

                for (final RouteSegment completed : completedSegments) {
                    drawSegment(completed, grayLineStyle);
                }
                for (final RouteSegment upcoming : upcomingSegments) {
                    drawSegment(upcoming, blueLineStyle);
                }

                callback.onRouteSegmentReached(currentSegment, completedSegments, upcomingSegments);
            }

            @Override
            public final void onRouteInstruction(final RouteNode currentRouteNode,
                                                 final RouteNode upcomingRouteNode) {
                CalvitiaMapNotification.post(CalvitiaMapNotification.Type.routingInstruction);
                callback.onRouteInstruction(currentRouteNode, upcomingRouteNode);
            }

            @Override
            public final void onRouteRecalculation(final Route recalculatedRoute) {
                // Copied before clearRoute nulls the field. After 2000 ms the previous response is
                // redrawn silently, not recalculatedRoute. If no response was stored, the retry
                // returns without any notice.
                final RoutingResponse currentRoute = routingResponse;
                clearRoute();

                // Redraw the previous response after a short delay
                final HandlerThread routingRecalculationThread = new HandlerThread("RECALCULATING_ROUTE_DELAY_THREAD");
                // A new thread is started for each recalculation, and it quits once the delayed
                // task has run.
                routingRecalculationThread.start();
                new Handler(routingRecalculationThread.getLooper()).postDelayed(() -> {
                    retryRouting(currentRoute);
                    routingRecalculationThread.quit();
                }, 2_000);
                callback.onRouteRecalculation(recalculatedRoute);
            }

            private void retryRouting(final RoutingResponse response) {
                handleRoutingResponse(response, true);
            }

            @Override
            public final void onRoutingStatus(final boolean isRoutingActive,
                                              final Route recalculatedRoute) {
                // An inactive status stops navigation before the caller hears of it.
                if (!isRoutingActive) {
                    stopNavigation();
                }
                callback.onRoutingStatus(isRoutingActive, recalculatedRoute);
            }
        });
    }

    /**
     * Not synchronized; returns null unless both routing and positioning are allowed.
     */
    public final RouteNode getWayfindingNode() {
        if (SdkPermissionsWrapper.getInstance().isRouting() && SdkPermissionsWrapper.getInstance().isPositioning()) {
            return startNode;
        }
        return null;
    }

    /**
     * Progress is always cleared, but navigation mode, north alignment and stopping the routing
     * manager happen only with both permissions.
     */
    public final synchronized void stopNavigation() {
        userProgress = null;
        if (SdkPermissionsWrapper.getInstance().isRouting() && SdkPermissionsWrapper.getInstance().isPositioning()) {
            mapManager.setIsInRoutingNavigationMode(false);
            calvitiaMapApi.mapView().camera().rotateToAlignNorth();

            coreApi.routingManager().stopNavigation();
        }
    }

    /**
     * One builder is reused; the gray style sets every property again, so only the colour differs
     * from blue. Both markers use a size of 30.
     */
    public final void initStyles(Context context) {
        // Init line styles
        final LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setColor(new Color(Colours.Calvitia.PATH_COLOR_BLUE));
        lineStyleBuilder.setWidth(6);
        lineStyleBuilder.setStretchFactor(2.f);
        lineStyleBuilder.setLineJoinType(LineJoinType.LINE_JOIN_TYPE_ROUND);
        blueLineStyle = lineStyleBuilder.buildStyle();
        lineStyleBuilder.setColor(new Color(Colours.Calvitia.PATH_COLOR_GRAY));
        lineStyleBuilder.setWidth(6);
        lineStyleBuilder.setStretchFactor(2.f);
        lineStyleBuilder.setLineJoinType(LineJoinType.LINE_JOIN_TYPE_ROUND);
        grayLineStyle = lineStyleBuilder.buildStyle();

        //Bitmaps
        userLocationStyle = PlotHelper.getMarkerStyle(context, R.drawable.ic_map_my_location, 30f);
        destinationStyle = PlotHelper.getMarkerStyle(context, R.drawable.ic_map_destination, 30f);
    }
}
