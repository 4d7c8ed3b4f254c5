package com.calvitia.positioning.coreObjects;

import android.os.Handler;
import android.os.Looper;

import com.calvitia.corepositioning.cppObjects.bridge_interfaces.NavigationStatusCallback;
import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppRoute;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteNode;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteResponse;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteUserProgress;
import com.calvitia.corepositioning.cppObjects.swig.CppRoutingManager;
import com.calvitia.corepositioning.cppObjects.swig.CppWaypoint;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;
import com.calvitia.positioning.core.network.property_metadata.datasource.MetadataRepository;
import com.calvitia.positioning.core.network.property_metadata.response.Cms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Routing through the engine's routing manager. Route requests run one at a time on a thread of
 * their own and answer there; navigation callbacks are posted to the main thread, since they
 * update the screen; estimates block the caller.
 */
public class RoutingManager {
    private final CppRoutingManager cppRoutingManager;
    private final MetadataRepository metadataRepository;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RoutingManager(CppRoutingManager cppRoutingManager, MetadataRepository metadataRepository) {
        this.cppRoutingManager = cppRoutingManager;
        this.metadataRepository = metadataRepository;
    }

    /**
     * The engine's routes never wait on alerts, so onError gets an empty alert list; after
     * onDestroy it gets MISCELLANEOUS.
     */
    public void requestRouting(RouteRequest request, RoutingRequestCallback callback) {
        try {
            executor.execute(() -> {
                CppRouteResponse response = cppRoutingManager.requestRouting(request.getCppRouteRequest());
                if (response.isSuccessful()) {
                    callback.onSuccess(new RoutingResponse(this, request.getRouteOptions(), response));
                } else {
                    callback.onError(response.getError(), new ArrayList<>());
                }
            });
        } catch (RejectedExecutionException e) {
            callback.onError(CppRouteResponse.SDKErrorType.MISCELLANEOUS, new ArrayList<>());
        }
    }

    /**
     * Follows the user along the route (one of this manager's responses) until the destination is
     * reached or {@link #stopNavigationMode} is called. A null route does nothing.
     */
    public void startNavigationMode(Route route, RoutingStatusCallback callback) {
        if (route == null) {
            return;
        }
        cppRoutingManager.startNavigationMode(route.getCppRoute(), new NavigationStatusCallback() {
            @Override
            public void onRoutingStatus(boolean isRoutingActive, CppRoute cppRoute) {
                mainHandler.post(() -> callback.onRoutingStatus(isRoutingActive, route));
            }

            @Override
            public void onRouteInstruction(CppRouteNode current, CppRouteNode upcoming) {
                RouteNode currentNode = route.getRouteNode(current);
                RouteNode upcomingNode = route.getRouteNode(upcoming);
                mainHandler.post(() -> callback.onRouteInstruction(currentNode, upcomingNode));
            }

            @Override
            public void onUserProgressAlongRoute(CppRouteUserProgress progress) {
                RouteUserProgress userProgress = new RouteUserProgress(route, progress);
                mainHandler.post(() -> callback.onUserProgressAlongRoute(userProgress));
            }

            @Override
            public void onRouteSegmentReached(CppRoute cppRoute, int segmentIndex) {
                List<RouteSegment> segments = route.getSegments();
                if (segmentIndex < 0 || segmentIndex >= segments.size()) {
                    return;
                }
                RouteSegment reached = segments.get(segmentIndex);
                List<RouteSegment> passed = new ArrayList<>(segments.subList(0, segmentIndex));
                List<RouteSegment> upcoming = new ArrayList<>(segments.subList(segmentIndex + 1, segments.size()));
                mainHandler.post(() -> callback.onRouteSegmentReached(reached, passed, upcoming));
            }

            @Override
            public void onDestinationReached(CppWaypoint destination) {
                Waypoint waypoint = destination != null ? new Waypoint(destination) : null;
                mainHandler.post(() -> callback.onDestinationReached(waypoint));
            }
        });
    }

    public void stopNavigationMode() {
        cppRoutingManager.stopNavigationMode();
    }

    /**
     * From the user's position; null when no route can be made.
     */
    public DistanceTime requestEstimate(IMercatorZone destination, RouteOptions options) {
        if (destination == null) {
            return null;
        }
        return DistanceTime.from(cppRoutingManager.requestEstimate(destination, RouteOptions.toCpp(options)));
    }

    /**
     * Null when no route can be made.
     */
    public DistanceTime requestEstimate(IMercatorZone source, IMercatorZone destination, RouteOptions options) {
        return DistanceTime.from(cppRoutingManager.requestEstimate(source, destination, RouteOptions.toCpp(options)));
    }

    /**
     * From the user's position to the waypoint's nearest zone; null when no route can be made.
     */
    public DistanceTime requestEstimate(Waypoint destination, RouteOptions options) {
        if (destination == null) {
            return null;
        }
        return DistanceTime.from(cppRoutingManager.requestEstimate(destination.getCppWaypoint(), RouteOptions.toCpp(options)));
    }

    /**
     * The CMS name of the node's entity; "" when it has none.
     */
    String getEntityName(RouteNode node) {
        if (node == null || node.getEntityId() < 0 || metadataRepository == null) {
            return "";
        }
        Common.MapDataType type = node.getBuildingId() > 0 ? Common.MapDataType.BUILDING : Common.MapDataType.PROPERTY;
        Cms.Entity entity = metadataRepository.getEntity(type, node.getPropertyId(), node.getBuildingId(), node.getEntityId(), null);
        return entity != null ? Cms.text(entity.longName) : "";
    }

    /**
     * Stops navigation and the request thread; requests made afterwards fail.
     */
    public void onDestroy() {
        stopNavigationMode();
        executor.shutdownNow();
    }
}
