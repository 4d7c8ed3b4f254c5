// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.CppRoute;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteNode;
import com.calvitia.corepositioning.cppObjects.swig.CppRouteUserProgress;
import com.calvitia.corepositioning.cppObjects.swig.CppWaypoint;

/** Progress of navigation along a route (CppRoutingManager.startNavigationMode). */
public interface NavigationStatusCallback {
    /** True when navigation starts on the route. */
    void onRoutingStatus(boolean isRoutingActive, CppRoute route);

    /** The user passed current, a key point; upcoming is the next key point (null after the last). */
    void onRouteInstruction(CppRouteNode current, CppRouteNode upcoming);

    void onUserProgressAlongRoute(CppRouteUserProgress progress);

    /** The user reached segment segmentIndex of the route (earlier ones are done). */
    void onRouteSegmentReached(CppRoute route, int segmentIndex);

    /** Navigation ends here. */
    void onDestinationReached(CppWaypoint destination);
}
