package com.calvitia.positioning.deeplink;

import android.net.Uri;

/**
 * Takes the app's deeplinks, whose path starts with /deeplink/, and hands the parsed data on.
 */
public class DeeplinkProcessor {
    private static final String DEEPLINK_PATH_PREFIX = "/deeplink/";

    public DeeplinkProcessor() {
    }

    /**
     * Parses the URI and, if it is a deeplink of this SDK, passes the data to the callback on the
     * calling thread before returning.
     *
     * @return true when the URI was taken; false for null, for other URIs and for a deeplink that
     * cannot be parsed, in which case the callback is not called
     */
    public boolean processDeepLink(Uri uri, Callback callback) {
        if (uri == null) {
            return false;
        }

        String path = uri.getPath();
        if (path == null || !path.startsWith(DEEPLINK_PATH_PREFIX)) {
            return false;
        }

        DeeplinkData deeplinkData;
        try {
            deeplinkData = new DeeplinkData(uri);
        } catch (Exception e) {
            return false;
        }

        if (callback != null) {
            callback.onDeeplink(deeplinkData);
        }
        return true;
    }

    public interface Callback {
        void onDeeplink(DeeplinkData deeplinkData);
    }
}
