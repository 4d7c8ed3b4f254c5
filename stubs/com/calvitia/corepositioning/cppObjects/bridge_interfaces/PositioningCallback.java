// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Position;

/** Positions and blue-dot visibility from the engine. */
public interface PositioningCallback {
    void onPositionChange(Position position);

    void onPositionAnimationEvent(Position position, boolean animationEnabled);

    void setPositionVisibility(boolean visible);
}
