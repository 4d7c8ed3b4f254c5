// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.bridge_interfaces;

/** Test-module callbacks (the stand-in has no test module, so it has none). */
public interface TestModuleCallback {
}
