package com.calvitia.map.utils.S3;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.calvitia.map.R;

/**
 * Builds the transfer utility that fetches map packages. The store's endpoint and bucket come from
 * the settings R.string.MAP_PACKAGE_URL and R.string.MAP_PACKAGE_BUCKET; requests are path-style
 * (endpoint/bucket/key) and unsigned.
 */
public class S3Util {

    public S3Util() {
    }

    /**
     * A key passed to TransferUtility.download is fetched from the configured bucket.
     */
    public TransferUtility getTransferUtility(Context context) {
        Context appContext = context.getApplicationContext();

        AmazonS3Client s3Client = new AmazonS3Client(new AnonymousAWSCredentials(),
                Region.getRegion(Regions.US_EAST_1));
        s3Client.setEndpoint(appContext.getString(R.string.MAP_PACKAGE_URL));
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        return TransferUtility.builder()
                .context(appContext)
                .s3Client(s3Client)
                .defaultBucket(appContext.getString(R.string.MAP_PACKAGE_BUCKET))
                .build();
    }
}
