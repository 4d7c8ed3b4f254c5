package com.calvitia.positioning.interfaces;

import com.calvitia.corepositioning.cppObjects.swig.CppPropertyData;

/**
 * Receives the native property data once it is loaded or downloaded.
 */
public interface PropertyDataDownloadListener {
    /**
     * @param cppPropertyData the loaded data, or null when it could not be had
     */
    void onPropertyDataReady(CppPropertyData cppPropertyData);

    /**
     * Progress of the download, as a count done out of a total.
     */
    void onPropertyDataProgress(int progress, int total);
}
