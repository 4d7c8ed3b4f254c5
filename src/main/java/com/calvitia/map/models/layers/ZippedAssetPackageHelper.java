/*
 * Loads a zip file from the app's assets fully into memory and wraps it as a Carto
 * ZippedAssetPackage inside a small holder; the one-argument form uses the asset named
 * calvitia.zip.
 */
package com.calvitia.map.models.layers;

import android.content.Context;

import com.carto.core.BinaryData;
import com.carto.utils.ZippedAssetPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZippedAssetPackageHelper {
    public static AssetPackageHolder loadAssetPackageHolder(Context context) {
        return loadAssetPackageHolder(context, "calvitia.zip");
    }

    /**
     * Reads the asset in 8192-byte chunks into one byte array, then wraps it as BinaryData and a
     * ZippedAssetPackage. Open and read errors are swallowed and the stream is closed in the
     * finally block, and a failed load ends in an IllegalStateException rather than a null return.
     */
    public static AssetPackageHolder loadAssetPackageHolder(Context context,
                                                            String assetResourceName) {
        AssetPackageHolder assetPackageHolder = null;

        InputStream inputStream =  null;
        try {
            inputStream =  context.getAssets().open(assetResourceName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int count;
            while ((count = inputStream.read(chunk)) != -1) {
                outputStream.write(chunk, 0, count);
            }
            byte[] buffer = outputStream.toByteArray();
            BinaryData binaryData = new BinaryData(buffer);
            ZippedAssetPackage assetPackage = new ZippedAssetPackage(binaryData);
            assetPackageHolder = new AssetPackageHolder(assetPackage);

        } catch (IOException ignored) {
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored1) {
            }
        }

        if(assetPackageHolder != null) {
            return assetPackageHolder;
        }

        throw new IllegalStateException("asset file could not be loaded");
    }

    /**
     * Package-private holder exposing the loaded package through a package-private field.
     */
    static class AssetPackageHolder {
        ZippedAssetPackage assetPackage;
        AssetPackageHolder(ZippedAssetPackage assetPackage) {
            this.assetPackage = assetPackage;
        }
    }
}
