// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.HashMap;
import java.util.Map;

/**
 * Offline map tile packages (MBTiles files): the base layer path, the packages merged on top of
 * it and the download status of each package id (-1 is the base layer).
 */
public class MapPackageManager {
    public enum PackageStatus {
        eUnknown, eFailed, eInProgress, eDownloaded
    }

    private final Map<Integer, PackageStatus> statuses = new HashMap<>();
    private final Map<Integer, String> mergedPackages = new HashMap<>();
    private String baseMapLayer;

    public MapPackageManager() {
    }

    public PackageStatus getPackageStatus(int packageId) {
        PackageStatus status = statuses.get(packageId);
        return status != null ? status : PackageStatus.eUnknown;
    }

    public void updatePackageStatus(int packageId, PackageStatus packageStatus) {
        statuses.put(packageId, packageStatus);
    }

    public void setBaseMapLayer(String absolutePath) {
        baseMapLayer = absolutePath;
    }

    /** Adds a downloaded package file to the map (a later merge of the same id replaces it). */
    public void mergePackage(String archivePath, int packageId) {
        mergedPackages.put(packageId, archivePath);
    }
}
