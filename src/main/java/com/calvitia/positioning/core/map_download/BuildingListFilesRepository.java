/*
 * Fetches the list of data files the server holds for a set of buildings, then downloads each
 * building's files as one zip, unpacks it into the data directory and reports each step through a
 * callback. fetchBuildingListFiles posts the building ids and versions on a background thread and
 * returns the list sorted by total size, largest first. processBuildingDataItems is then called
 * with that result and walks the buildings in that order on the calling thread. A failure on any
 * building stops the walk, and completion is reported once the last building in the list is done.
 */
package com.calvitia.positioning.core.map_download;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.database.CalvitiaDb;
import com.calvitia.positioning.core.network.WebApiClient;
import com.calvitia.positioning.core.utils.common.Compression;
import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.positioning.core.utils.helpers.storage.InternalStorageHelper;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the HTTP client and compression helper used by both the list request and the file
 * downloads; all fields are final and no per-download state is kept between calls.
 */
class BuildingListFilesRepository {
  private final CalvitiaPrivateApi calvitiaPrivateApi;
  private final AuthenticationManager authenticationManager;
  private final OkHttpClient okHttpClient;
  private final Compression compression;

  public BuildingListFilesRepository(Context context, CalvitiaPrivateApi calvitiaPrivateApi) {
    this.calvitiaPrivateApi = calvitiaPrivateApi;
    authenticationManager = AuthenticationManager.getInstance(context);
    okHttpClient = WebApiClient.getInstance().getOkHttpClient();
    compression = new Compression();
  }

  /**
   * Each call makes its own single-thread executor and shuts it down right after submitting, so
   * the one task still runs to completion and the thread ends with it. Exceptions from the request
   * surface from Future.get wrapped in an ExecutionException.
   */
  public final Future<BuildingListFilesResponse> fetchBuildingListFiles(Set<PropertyDownloadManager.BuildingDownloadRequest> buildingDownloads) {
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Future<BuildingListFilesResponse> future = executor.submit(() -> requestBuildingListFiles(buildingDownloads));
    executor.shutdown();
    return future;
  }

  private BuildingListFilesResponse requestBuildingListFiles(Set<PropertyDownloadManager.BuildingDownloadRequest> buildingDownloads) throws Exception {
    try {
      // An empty set sends no request and yields a response from the no-argument constructor.
      if (buildingDownloads.isEmpty()) return new BuildingListFilesResponse();

      final String url = Params.posDataUrl + "MapData/BuildingListFiles/";

      // The builder gets the API and authentication manager plus one entry per building id and
      // data version; the set's equality is by building id only, so each building appears once.
      final BuildingListFilesRequest.Builder bodyBuilder = new BuildingListFilesRequest.Builder(calvitiaPrivateApi, authenticationManager);
      for (PropertyDownloadManager.BuildingDownloadRequest buildingDownload : buildingDownloads) {
        bodyBuilder.addBuilding(buildingDownload.getBuildingId(), buildingDownload.getDataVersion());
      }
      final RequestBody body = RequestBody.create(
          new Gson().toJson(bodyBuilder.build()), WebApiClient.MediaTypes.JSON
      );

      final Request request = new Request.Builder().url(url).post(body).build();
      final Response response = okHttpClient.newCall(request).execute();
      final String json = response.body().string();
      // A non-2xx status throws like an I/O error, so the download fails instead of completing
      // without its buildings. The body is read before the status is checked.
      if (!response.isSuccessful()) {
        throw new IOException("Error:" + response.code() + " " + response.message());
      }
      final BuildingListFilesResponse buildingListFilesResponse = new Gson().fromJson(json, BuildingListFilesResponse.class);
      // Largest total size first: sizes of 300, 50 and 1200 KB are ordered 1200, 300, 50, so the
      // biggest building is downloaded first.
      buildingListFilesResponse.buildingDataItems.sort(BuildingListFilesRepository::compareBySizeDesc);
      return buildingListFilesResponse;
    } catch (IOException | JsonParseException ex) {
      throw ex;
    }
  }

  private static int compareBySizeDesc(
      BuildingListFilesResponse.BuildingDataItem o1,
      BuildingListFilesResponse.BuildingDataItem o2
  ) {
    // The arguments are swapped relative to ascending order; Integer.compare avoids the overflow a
    // plain subtraction could hit on large sizes.
    return Integer.compare(o2.totalSizeKb, o1.totalSizeKb);
  }

  /**
   * Runs synchronously on the caller's thread: each building is downloaded and unzipped before the
   * next begins, and the stopped flag, raised by either failure path, ends the loop after the
   * current building.
   */
  public final void processBuildingDataItems(BuildingListFilesResponse buildingListFilesResponse, int propertyId, Callback callback) {
    if (buildingListFilesResponse.buildingDataItems.isEmpty()) {
      callback.onSuccessfullyComplete(propertyId);
      return;
    }
    final Iterator<BuildingListFilesResponse.BuildingDataItem> iterator =
        buildingListFilesResponse.buildingDataItems.iterator();
    final AtomicBoolean stopped = new AtomicBoolean(false);
    while (iterator.hasNext() && !stopped.get()) {
      final BuildingListFilesResponse.BuildingDataItem buildingDataItem = iterator.next();
      try {
        // A building with no files still counts toward completion: if it is the last one, success
        // is reported here because no unzip callback will do it.
        if (buildingDataItem.dataItems.isEmpty()) {
          if (!iterator.hasNext()) callback.onSuccessfullyComplete(propertyId);
          continue;
        }
        final String filePath;
        if (buildingDataItem.dataItems.isEmpty()) {
          filePath = null;
        } else {
          // All file ids of a building are joined with '|' into one id parameter, so a building
          // with ids A and B is fetched in a single request with id=A|B.
          final String fileIds = buildingDataItem.dataItems.stream()
              .map(BuildingListFilesRepository::getFileId)
              .collect(Collectors.joining("|"));
          if (TextUtils.isEmpty(fileIds)) {
            throw new IllegalArgumentException("psvFilerIds was empty or null");
          }
          final HttpUrl url = HttpUrl.parse(Params.fileDataUrl).newBuilder()
              .addPathSegments("storage/fileset")
              .addQueryParameter("key", "123")
              .addQueryParameter("id", fileIds)
              .build();
          final Request request = new Request.Builder().url(url).build();

          final OkHttpClient client = okHttpClient.newBuilder().build();

          final Response response = client.newCall(request).execute();
          if (response.isSuccessful()) {
            final InputStream inputStream = response.body().byteStream();
            // A random name keeps zips from different buildings or runs from overwriting each
            // other in the tmp folder.
            final String zipFileName = UUID.randomUUID() + ".zip";
            filePath = InternalStorageHelper.moveFile(
                inputStream, CalvitiaDb.getDataDir() + "/tmp", zipFileName
            );
          } else {
            // The body is closed before throwing, which releases the connection; the exception is
            // caught below and reported as this building's failure.
            response.close();
            throw new Exception("Error " + response.code() + ": " + response.message());
          }
        }
        if (filePath != null) {
          // Entries are extracted under the data directory using names from getUpdatedEntryName,
          // and the listener's success or failure callback is what either advances toward
          // completion or stops the loop.
          compression.unzip(filePath, CalvitiaDb.getDataDir(), new Compression.UnZipListener() {
            @Override
            public final void onUnZippedEntry(String entryName, String outputPath) {
              callback.onDataItemProcessed(propertyId, buildingDataItem.buildingId, outputPath);
            }

            @Override
            public final String getUpdatedEntryName(String zipEntryName) {
              // Drops only the last extension: "floor1.map.gz" becomes "floor1.map", and a name
              // with no dot is kept as is.
              int dotIndex = zipEntryName.lastIndexOf('.');
              if (dotIndex != -1) {
                return zipEntryName.substring(0, dotIndex);
              }
              return zipEntryName;
            }

            @Override
            public final void onUnzipFail(IOException e) {
              // A failure removes the zip and raises stopped so the while loop does not start the
              // next building.
              deleteZipFile();
              stopped.set(true);
              callback.onFail(
                  propertyId, buildingDataItem.buildingId, e
              );
            }

            private void deleteZipFile() {
              new File(filePath).delete();
            }

            @Override
            public final void onUnzipSuccess() {
              // The building row is written only after the whole archive has been unzipped.
              BuildingDataTable.getInstance().insertOrUpdate(
                  buildingDataItem
              );

              deleteZipFile();

              // Completion is tied to this being the last building in the sorted list; earlier
              // buildings only save and clean up.
              if (!iterator.hasNext()) {
                callback.onSuccessfullyComplete(propertyId);
              }
            }
          });
        }
      } catch (Exception ex) {
        // Any exception here, from the request, a non-success status or the unzip call, stops the
        // loop and is reported with the building id.
        stopped.set(true);
        callback.onFail(
            propertyId, buildingDataItem.buildingId, ex
        );
      }
    }
  }

  private static String getFileId(BuildingListFilesResponse.BuildingDataItem.DataItem dataItem) {
    return dataItem.filerId;
  }

  /**
   * Its methods run on whichever thread calls processBuildingDataItems.
   */
  interface Callback {
    void onFail(int propertyId, int buildingId, Exception ex);

    void onDataItemProcessed(int propertyId, int buildingId, String outputPath);

    void onSuccessfullyComplete(int propertyId);
  }
}
