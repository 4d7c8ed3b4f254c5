/*
 * Downloads map tile packages from S3 into the app's external files directory and merges them into
 * the native map package manager, tracking each package's status so that a package is not fetched
 * twice at once. Package id -1 stands for the base map layer, whose completion is remembered in
 * shared preferences; other ids are property packages named after the id. downloadFile records
 * each transfer id with its package in packageMap, and DownloadListener looks it up on state
 * changes, merges completed files on a worker thread, updates the status and posts onComplete to
 * the main thread. One shared instance is built by sharedInstance, which also copies the empty
 * base layer out of the assets.
 */
package com.calvitia.map.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.calvitia.corepositioning.cppObjects.swig.MapPackageManager;
import com.calvitia.map.utils.S3.S3Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class MapPackageDownloader {

    public static final String TAG = "MapPackageDownloader";
    private static MapPackageDownloader packageDownloader;
    /**
     * Asset copied to external storage and set as the starting base map layer; getBaseLayerPath
     * points at this copy.
     */
    private static String EMPTY_BASELAYER = "baselayer.mbtiles";
    private static String BASELAYER_FILE_NAME = "baselayer_canada.mbtiles";
    private static final String pref_baseLayer_downloaded = "baselayerdownloaded";
    /**
     * Static, and built only with the first instance from that call's context.
     */
    private static TransferUtility transferUtility;
    private Context context;
    private final MapPackageDownloaderListener listener;
    /**
     * Maps each S3 transfer id to the file and package it fetches; access is locked on the map
     * itself because transfer and merge callbacks also read and remove entries.
     */
    private HashMap<Integer, PackageInfo> packageMap = new HashMap<>();
    private PackageManagerWrapper packageManager = new PackageManagerWrapper();

    private MapPackageDownloader(MapPackageDownloaderListener listener) {
        super();
        this.listener = listener;
    }

    public static String getBaseLayerPath(Context context) {
        return context.getExternalFilesDir(null) + File.separator + EMPTY_BASELAYER;
    }

    /**
     * The listener is fixed by the first call; later calls only swap in the given context, which
     * later downloads and callbacks then use.
     */
    public static MapPackageDownloader sharedInstance(Context context, MapPackageDownloaderListener listener) {
        if (packageDownloader == null) {
            packageDownloader = new MapPackageDownloader(listener);
            packageDownloader.context = context;
            packageDownloader.moveEmptyTilesLayerToSDCard();
            transferUtility = new S3Util().getTransferUtility(context);
        } else {
            packageDownloader.context = context;
        }

        return packageDownloader;
    }

    /**
     * Starts a download only for a package that is untracked or whose last attempt failed.
     */
    public void checkMapForProperty(int propertyId) {
        MapPackageManager.PackageStatus status = packageManager.getPackageStatus(propertyId);
        if (status == MapPackageManager.PackageStatus.eUnknown || status == MapPackageManager.PackageStatus.eFailed) {
            downloadFile(propertyId);
        }
    }

    /**
     * The preference is set only after a base layer merge succeeds, so an unfinished or failed
     * base layer is tried again on the next call.
     */
    public void downloadBaseMapLayer() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("CALVITIA_PREFERENCES", 0);
        boolean isBaseMapLayerDownloaded = sharedPreferences.getBoolean(pref_baseLayer_downloaded, false);
        if (!isBaseMapLayerDownloaded) {
            downloadFile(-1);
        }
    }

    /**
     * Returns silently when the package is in progress or already downloaded, or when a leftover
     * file cannot be deleted; a failure to start the transfer is logged and marks the package
     * failed so that it can be retried.
     */
    public void downloadFile(int packageId) {
        String fileName;
        if (packageId == -1) {
            fileName = BASELAYER_FILE_NAME;
        } else {
            fileName = packageId + ".mbtiles";
        }

        MapPackageManager.PackageStatus state = packageManager.getPackageStatus(packageId);
        if (state == MapPackageManager.PackageStatus.eInProgress
                || state == MapPackageManager.PackageStatus.eDownloaded) {
            return;
        }
        // onStateChanged rebuilds this same path from the transfer key, so the merged file is the
        // one written here.
        File file = new File(context.getExternalFilesDir(null) + File.separator + fileName);
        if (file.exists()) {
            boolean isSuccess = file.delete();
            if (!isSuccess) {
                return;
            }
        }

        try {
            file.createNewFile();
            TransferObserver observer = transferUtility.download(fileName, file, new DownloadListener());
            synchronized (packageMap) {
                // onStateChanged ignores transfer ids that are not in this map, so the entry is
                // recorded right after the transfer starts.
                packageMap.put(observer.getId(), new PackageInfo(observer.getKey(), packageId));
            }
            packageManager.updatePackageStatus(packageId, MapPackageManager.PackageStatus.eInProgress);
        } catch (Exception e) {
            Log.e(TAG, "Could not start download of " + fileName, e);
            packageManager.updatePackageStatus(packageId, MapPackageManager.PackageStatus.eFailed);
        }
    }

    /**
     * Skips setup when external storage is unavailable; an IO error is logged and leaves the base
     * map layer unset.
     */
    private void moveEmptyTilesLayerToSDCard() {
        if (context == null || context.getExternalFilesDir(null) == null) return;
        String sdCardPath = Objects.requireNonNull(context.getExternalFilesDir(null)).toString();
        try {
            copyAssetToSDCard(context.getAssets(), EMPTY_BASELAYER, sdCardPath);
            packageManager.setBaseMapLayer(context.getExternalFilesDir(null) + File.separator + EMPTY_BASELAYER);
        } catch (IOException exception) {
            Log.e(TAG, "Could not set up the base map layer", exception);
        }
    }

    /**
     * An existing copy is left untouched, so the asset is written only once.
     */
    private void copyAssetToSDCard(AssetManager assetManager, String assetFilename, String destinationDirectory) throws IOException {
        try (InputStream inputStream = assetManager.open(assetFilename)) {
            File outFile = new File(destinationDirectory, assetFilename);
            if (outFile.exists()) {
                return;
            }
            try (OutputStream outputStream = new FileOutputStream(outFile)) {
                copyFile(inputStream, outputStream);
                outputStream.flush();
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
    }

    /**
     * Each merge gets its own one-thread executor, and shutting it down after submitting lets the
     * task finish before the thread ends. The callback runs on that worker thread and gets true on
     * success or false if the merge throws.
     */
    private void mergeDownloadedPackage(String packagePath, int packageId, final Consumer<Boolean> callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                packageManager.mergePackage(packagePath, packageId);
                callback.accept(true);
            } catch (Exception e) {
                callback.accept(false);
            }
        });
        executor.shutdown();
    }


    static final class PackageInfo {
        public String fileName;
        public int packageId;

        public PackageInfo(String fileName, int packageId) {
            this.fileName = fileName;
            this.packageId = packageId;
        }
    }

    public interface MapPackageDownloaderListener {
        void onComplete();
    }

    /**
     * Serializes status reads, status updates, base layer setting and merges on this wrapper,
     * since they are called from caller threads, transfer callbacks and merge workers.
     */
    static class PackageManagerWrapper extends MapPackageManager {
        @Override
        public synchronized PackageStatus getPackageStatus(int packageId) {
            return super.getPackageStatus(packageId);
        }

        @Override
        public synchronized void updatePackageStatus(int packageId, PackageStatus packageStatus) {
            super.updatePackageStatus(packageId, packageStatus);
        }

        @Override
        public synchronized void setBaseMapLayer(String absolutePath) {
            super.setBaseMapLayer(absolutePath);
        }

        @Override
        public synchronized void mergePackage(String archivePath, int packageId) {
            super.mergePackage(archivePath, packageId);
        }
    }

    /**
     * Only state changes are acted on; error and progress reports are ignored here.
     */
    final class DownloadListener implements TransferListener, Serializable {
        @Override
        public final void onError(int id, Exception e) {
        }

        @Override
        public final void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        }

        /**
         * COMPLETED leads to a merge and FAILED marks the package failed, while other states are
         * ignored; the transfer id leaves packageMap only after one of these final outcomes.
         */
        @Override
        public final void onStateChanged(int id, TransferState state) {
            final PackageInfo packageInfo;
            synchronized (packageMap) {
                packageInfo = packageMap.get(id);
            }
            if (packageInfo == null) return;
            if (state == TransferState.COMPLETED) {
                mergeDownloadedPackage(context.getExternalFilesDir(null) + File.separator + packageInfo.fileName, packageInfo.packageId, (success) -> {
                    // A failed merge leaves the package failed, so a later request downloads it again.
                    if (!success) {
                        packageManager.updatePackageStatus(packageInfo.packageId, MapPackageManager.PackageStatus.eFailed);
                        synchronized (packageMap) { packageMap.remove(id); }
                        return;
                    }
                    if (packageInfo.fileName.equals(BASELAYER_FILE_NAME)) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("CALVITIA_PREFERENCES", 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(pref_baseLayer_downloaded, true);
                        editor.apply();
                    }
                    // The package is marked downloaded before onComplete runs on the main thread,
                    // so a check made from onComplete does not start the download again.
                    packageManager.updatePackageStatus(packageInfo.packageId, MapPackageManager.PackageStatus.eDownloaded);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(listener::onComplete);
                    synchronized (packageMap) { packageMap.remove(id); }
                });
            } else if (state == TransferState.FAILED) {
                packageManager.updatePackageStatus(packageInfo.packageId, MapPackageManager.PackageStatus.eFailed);
                // A failed base layer download is retried at once through downloadBaseMapLayer,
                // which goes ahead because the status is now failed and the preference is still
                // unset.
                if (packageInfo.packageId == -1) downloadBaseMapLayer();
                synchronized (packageMap) { packageMap.remove(id); }
            }
        }
    }
}
