// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Answer of MapDataManager.getOrDownloadPropertyDataAsync; subclass and override both. */
public class NativePropertyDataCallback {
    public void onPropertyDataReady(CppPropertyData propertyData) {
    }

    public void onPropertyDataFailure(int propertyId, String error) {
    }
}
