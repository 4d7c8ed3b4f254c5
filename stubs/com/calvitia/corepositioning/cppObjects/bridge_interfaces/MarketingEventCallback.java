// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** Marketing campaign events (the stand-in has no campaigns and never calls it). */
public interface MarketingEventCallback {
}
