/*
 * Declares three callbacks: one for a new position, one for an animated position, and one to show
 * or hide the position.
 */
package com.calvitia.positioning.interfaces;

import com.calvitia.corepositioning.cppObjects.swig.Position;

/**
 * Receives the user's position updates.
 */
public interface OnPositionChangeListener {
    void onPositionChanged(Position position);

    void onPositionAnimationChanged(Position position);

    void setPositionVisibility(boolean isVisible);
}
