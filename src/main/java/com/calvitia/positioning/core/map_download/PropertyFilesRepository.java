/*
 * Fetches the list of files a property needs from the map data service, then downloads them as one
 * zip archive and extracts it into the database data directory. requestPropertyFiles posts a JSON
 * request built from the property id and current version and returns the parsed response. That
 * response is then passed to downloadPropertyFiles, which joins the data item ids, fetches the
 * archive, saves it under a tmp folder and unzips it. Outcomes reach the caller through Callback,
 * or as exceptions thrown before extraction starts.
 */
package com.calvitia.positioning.core.map_download;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.database.CalvitiaDb;
import com.calvitia.positioning.core.database.PropertyDataTable;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.core.utils.helpers.storage.InternalStorageHelper;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;
import com.calvitia.positioning.util.CalvitiaLibraryVersion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class PropertyFilesRepository {

    private final CalvitiaPrivateApi privateApi;
    private final AuthenticationManager authenticationManager;
    private final OkHttpClient httpClient;
    private final Compression compression;

    /**
     * The authentication manager and HTTP client are singletons fetched once, so every request
     * from this repository uses the same instances.
     */
    public PropertyFilesRepository(Context context, CalvitiaPrivateApi privateApi) {
        this.privateApi = privateApi;
        authenticationManager = AuthenticationManager.getInstance(context);
        httpClient = WebApiClient.getInstance().getOkHttpClient();
        compression = new Compression();
    }

    /**
     * Posts the property id and current version. A non-2xx status or any IOException throws, so
     * callers can tell a failed request from an empty result.
     */
    public final PropertyFilesResponse requestPropertyFiles(PropertyDownloadManager.PropertyDownloadRequest downloadRequest) throws IOException {
        String url = Params.posDataUrl + "MapData/PropertyFiles/";
        // The builder is given the private API, the authentication manager and the library
        // version; only the property id and current version come from the download request.
        PropertyFilesRequest request = new PropertyFilesRequest.Builder(privateApi, authenticationManager, new CalvitiaLibraryVersion())
                .setMapDataId(downloadRequest.getPropertyId())
                .setCurrentVersion(downloadRequest.getCurrentVersion()).build();
        String json = new Gson().toJson(request);
        RequestBody body = RequestBody.create(json, WebApiClient.MediaTypes.JSON);
        Request okHttpRequest = new Request.Builder().url(url).post(body).build();
        PropertyFilesResponse responseDto;
        try {
            Response response = httpClient.newCall(okHttpRequest).execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing so its connection is released, since the
                // body is never read on this path; code and message stay readable after close.
                response.close();
                throw new IOException("Error:" + response.code() + " " + response.message());
            } else {
                // OkHttp's string() reads the whole body and closes it, so no explicit close is
                // needed on success.
                json = response.body().string();
                responseDto = new Gson().fromJson(json, PropertyFilesResponse.class);
            }
        } catch (IOException e) {
            throw e;
        }
        return responseDto;
    }

    public final void downloadPropertyFiles(final PropertyFilesResponse propertyFilesResponse, final Callback callback) throws Exception {
        // An empty list reports success at once, with no download and no update to the property
        // table.
        if (propertyFilesResponse.dataItems.isEmpty()) {
            callback.onSuccess();
            return;
        }
        // Ids are joined with '|' into one query value, for example ids "a", "b" and "c" become
        // "a|b|c".
        final String psvFileIds = propertyFilesResponse.dataItems.stream().map(PropertyFilesRepository::toDataId).collect(Collectors.joining("|"));
        final String key = "123";
        // The list is non-empty here, so the joined string can only be empty when a single item
        // has an empty id.
        if (TextUtils.isEmpty(psvFileIds)) {
            throw new IllegalArgumentException("psvFilerIds was empty or null");
        }
        HttpUrl httpUrl = HttpUrl.parse(Params.fileDataUrl)
                .newBuilder()
                .addPathSegments("storage/fileset")
                .addQueryParameter("key", key)
                .addQueryParameter("id", psvFileIds)
                .build();

        Request request = new Request.Builder().url(httpUrl).build();

        // newBuilder() derives a client with the shared client's configuration for this one call.
        Response response = httpClient.newBuilder().build().newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new Exception("Error " + response.code() + ": " + response.message());
        }
        InputStream zipFile = response.body().byteStream();
        // A random UUID name keeps concurrent downloads from overwriting each other's archive in
        // the shared tmp directory.
        String zipFileName = UUID.randomUUID() + ".zip";
        String tmpDirectory = CalvitiaDb.getDataDir() + "/tmp";
        String zipFileDirectory = InternalStorageHelper.moveFile(zipFile, tmpDirectory, zipFileName);

        // Entries are extracted into the data directory itself; only the archive lives in tmp.
        compression.unzip(zipFileDirectory, CalvitiaDb.getDataDir(), new Compression.UnZipListener() {
            @Override
            public final void onUnZippedEntry(String dirName, String entryName) {
                callback.onDataItemProcessed(entryName);
            }

            @Override
            public final void onUnzipSuccess() {
                // The response is recorded only after extraction succeeds; the failure path writes
                // nothing to the table.
                PropertyDataTable.getInstance().
                        insertOrUpdate(propertyFilesResponse);
                deleteZip();
                callback.onSuccess();
            }

            @Override
            public final void onUnzipFail(IOException ex) {
                deleteZip();
                callback.onFail(ex);
            }

            // Strips the file extension from the entry name, if any
            @Override
            public final String getUpdatedEntryName(String entryName) {
                // For example "floor.psv" becomes "floor", "a.b.c" becomes "a.b", and "readme" is
                // returned unchanged.
                final int index = entryName.lastIndexOf('.');
                return index != -1 ? entryName.substring(0, index) : entryName;
            }

            private void deleteZip() {
                // The delete result is ignored, so a failed delete leaves the archive in tmp.
                new File(zipFileDirectory).delete();
            }
        });
    }

    private static String toDataId(PropertyFilesResponse.DataItem dataItem) {
        return dataItem.dataId;
    }

    /**
     * onFail only receives unzip failures; request and download errors are thrown from
     * downloadPropertyFiles instead of reaching the callback.
     */
    public interface Callback {
        void onDataItemProcessed(String psvDataItem);

        void onSuccess();

        void onFail(IOException ex);
    }
}
