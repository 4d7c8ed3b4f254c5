package com.calvitia.positioning.cppObjects.local_interfaces;

import java.util.Set;

/**
 * Told which properties came near the user and which left.
 */
public interface OnNearbyLocationChangeListener {
    void onNearbyPropertiesAdded(Set<Integer> properties);

    void onNearbyPropertiesRemoved(Set<Integer> properties);
}
