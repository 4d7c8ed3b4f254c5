package com.calvitia.positioning.core.network;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The one HTTP client the positioning SDK shares, with a disk cache in the app's cache directory.
 */
public class WebApiClient {
    private static final long CACHE_SIZE_BYTES = 10L * 1024 * 1024;
    private static final long TIMEOUT_SECONDS = 30;

    private static WebApiClient instance;

    private final OkHttpClient okHttpClient;
    /**
     * Null for a client made before initialize, which has no cache.
     */
    private final Cache cache;

    private WebApiClient(Cache cache) {
        this.cache = cache;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (cache != null) {
            builder.cache(cache);
        }
        okHttpClient = builder.build();
    }

    /**
     * Builds the shared client with its cache. A client already built with an open cache is kept;
     * one whose cache was closed by {@link #closeCache()}, or one made without a cache, is
     * replaced.
     */
    public static synchronized void initialize(Context context) {
        if (instance != null && instance.cache != null && !instance.cache.isClosed()) {
            return;
        }
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "calvitia_http_cache");
        instance = new WebApiClient(new Cache(cacheDir, CACHE_SIZE_BYTES));
    }

    /**
     * The shared client; before {@link #initialize} it is one without a cache.
     */
    public static synchronized WebApiClient getInstance() {
        if (instance == null) {
            instance = new WebApiClient(null);
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Closes the disk cache. A client whose cache is closed fails every call, so this one is no
     * longer handed out: {@link #getInstance} and {@link #initialize} build a new client.
     */
    public void closeCache() {
        if (cache == null) {
            return;
        }
        synchronized (WebApiClient.class) {
            if (instance == this) {
                instance = null;
            }
        }
        try {
            cache.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Posts bytes that are already GZIP-compressed, marked as such with Content-Encoding: gzip.
     *
     * @return the status code and the answer's text
     * @throws IOException when the server cannot be reached
     */
    public ByteResponse postCompressedBytes(String url, byte[] compressedBytes) throws IOException {
        RequestBody body = RequestBody.create(compressedBytes, MediaTypes.OCTET_STREAM);
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(body)
                .build();

        try (Response response = okHttpClient.newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            String msg = responseBody != null ? responseBody.string() : "";
            return new ByteResponse(response.code(), msg);
        }
    }

    /**
     * Status code and text of a byte post.
     */
    public static class ByteResponse {
        public final int httpCode;
        public final String msg;

        public ByteResponse(int httpCode, String msg) {
            this.httpCode = httpCode;
            this.msg = msg;
        }
    }

    public static class MediaTypes {
        public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        public static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    }
}
