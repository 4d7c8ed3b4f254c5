// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** The engine reports a fired alert trigger: property id, trigger id, alert id. */
public interface AlertEventCallback {
    void onAlertEvent(int propertyId, String triggerId, String alertId);
}
