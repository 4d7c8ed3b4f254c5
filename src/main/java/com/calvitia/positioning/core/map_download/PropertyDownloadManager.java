/*
 * Queues property downloads and runs them one at a time on a background worker, telling registered
 * listeners about progress, completion and failure. For each property it works out which buildings
 * need data, starts the building file list request alongside the property file list request, then
 * downloads property files and, once they succeed, hands the building list to
 * BuildingListFilesRepository. Progress is counted over property and building files together. The
 * running flag keeps at most one run loop active, cancelAll stops the loop between properties, and
 * getPropertyDownloadStatus derives a property's status from its buildings' stored statuses.
 */
package com.calvitia.positioning.core.map_download;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMap;
import com.calvitia.corepositioning.cppObjects.swig.BuildingInfoMapIterator;
import com.calvitia.corepositioning.cppObjects.swig.CppBuildingInfo;
import com.calvitia.corepositioning.cppObjects.swig.CppPropertyInfo;
import com.calvitia.corepositioning.cppObjects.swig.MapDataManager;
import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.database.BuildingDataTable;
import com.calvitia.positioning.core.database.PropertyDataTable;
import com.calvitia.positioning.core.models.internal.DownloadStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PropertyDownloadManager {
  /**
   * Copy-on-write so listeners can be added or removed while the worker thread is iterating them
   * for a callback.
   */
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private final Queue<PropertyDownloadRequest> queue = new ConcurrentLinkedQueue<>();
  // One worker at most, ending when idle, so a dropped manager leaves no thread behind.
  private final ExecutorService executor =
      new ThreadPoolExecutor(0, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
  /**
   * True from when a run is scheduled until finishRun clears it; it keeps a second run from being
   * submitted.
   */
  private final AtomicBoolean running = new AtomicBoolean(false);
  /**
   * Set by cancelAll and cleared by the next enqueue, so a new request after cancelling starts
   * processing again.
   */
  private final AtomicBoolean cancelAll = new AtomicBoolean(false);
  private final PropertyFilesRepository propertyFilesRepository;
  private final BuildingListFilesRepository buildingListFilesRepository;
  private final CalvitiaPrivateApi calvitiaPrivateApi;

  public PropertyDownloadManager(Context context, CalvitiaPrivateApi calvitiaPrivateApi) {
    this.calvitiaPrivateApi = calvitiaPrivateApi;
    propertyFilesRepository = new PropertyFilesRepository(context, calvitiaPrivateApi);
    buildingListFilesRepository = new BuildingListFilesRepository(context, calvitiaPrivateApi);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /**
   * Rejects the id through onFail when the map data manager or its property info is missing;
   * otherwise the request carries the stored property data version.
   */
  public void enqueue(int propertyId) {

    // Check if the propertyId exists in the property info map
    MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();
    CppPropertyInfo propertyInfo = (mapDataManager != null) ? mapDataManager.getPropertyInfo(propertyId) : null;

    if (propertyInfo == null) {
      listeners.forEach(listener -> listener.onFail(propertyId, new Exception("Invalid property id")));
      return;
    }

    final int currentVersion = PropertyDataTable.getInstance().getPropertyDataVersion(propertyId);
    final PropertyDownloadRequest propertyDownloadRequest = new PropertyDownloadRequest(
        propertyId, currentVersion
    );
    // Clearing the flag here lets a new request revive a loop that cancelAll had stopped.
    cancelAll.set(false);
    // contains uses equals, which compares property ids only, so a property already waiting is not
    // added again even with another version.
    if (!queue.contains(propertyDownloadRequest)) {
      queue.add(propertyDownloadRequest);
    }
    // Only the caller that flips running from false to true submits a run; other callers leave
    // their request on the queue for the active loop.
    if (running.compareAndSet(false, true)) {
      executor.execute(this::run);
    }
  }


  /**
   * Removes only waiting requests; a property already taken by the worker keeps downloading.
   */
  public void cancel(int propertyId) {
    final Iterator<PropertyDownloadRequest> iterator = queue.iterator();
    while (iterator.hasNext()) {
      final PropertyDownloadRequest next = iterator.next();
      if (next.propertyId == propertyId) {
        iterator.remove();
      }
    }
  }

  /**
   * The property in progress finishes, but the loop checks the flag and stops before polling
   * another.
   */
  public void cancelAll() {
    queue.clear();
    this.cancelAll.set(true);
  }

  private void run() {
    if (queue.isEmpty()) {
      finishRun();
      return;
    }
    running.set(true);
    while (!queue.isEmpty() && !cancelAll.get()) {
      final PropertyDownloadRequest propertyDownloadRequest = queue.poll();
      // poll can return null if cancel or cancelAll emptied the queue after the isEmpty check.
      if (propertyDownloadRequest == null) continue;
      try {
        final Set<BuildingDownloadRequest> buildingDownloads =
            getBuildingDownloads(propertyDownloadRequest.getPropertyId());
        // The building list request starts first on its own thread so it overlaps the blocking
        // property list request; get below waits for it.
        final Future<BuildingListFilesResponse> buildingListFilesResponseFuture =
            buildingListFilesRepository.fetchBuildingListFiles(buildingDownloads);
        final PropertyFilesResponse propertyFilesResponse =
            propertyFilesRepository.requestPropertyFiles(propertyDownloadRequest);
        final int propertyFilesCount = propertyFilesResponse.dataItems.size();
        final BuildingListFilesResponse buildingListFilesResponse = buildingListFilesResponseFuture.get();
        // This total is the denominator for every onProgress call: 3 property files plus buildings
        // with 2 and 4 files give 9.
        final int buildingFilesCount = (int) buildingListFilesResponse.buildingDataItems.stream()
            .mapToLong(buildingDataItem -> buildingDataItem.dataItems.size()).sum();
        final int totalFilesCount = propertyFilesCount + buildingFilesCount;

        // One callback object holds currentProgressCount, and the nested building callback
        // increments the same field, so counting continues from property files into building
        // files.
        propertyFilesRepository.downloadPropertyFiles(propertyFilesResponse, new PropertyFilesRepository.Callback() {
          int currentProgressCount = 0;

          @Override
          public void onFail(IOException ex) {
            listeners.forEach(
                listener -> listener.onFail(propertyDownloadRequest.propertyId, ex)
            );
          }

          @Override
          public void onSuccess() {
            // Building files are processed only after property files succeed; a property file
            // failure reports onFail and skips the buildings.
            buildingListFilesRepository.processBuildingDataItems(
                buildingListFilesResponse,
                propertyDownloadRequest.getPropertyId(),
                new BuildingListFilesRepository.Callback() {
                  @Override
                  public void onFail(int propertyId, int buildingId, Exception ex) {
                    listeners.forEach(
                      listener -> listener.onFail(propertyDownloadRequest.propertyId, ex)
                    );
                  }

                  @Override
                  public void onDataItemProcessed(int propertyId, int buildingId, String outputPath) {
                    currentProgressCount = currentProgressCount + 1;
                    listeners.forEach(
                      listener -> listener.onProgress(
                          propertyDownloadRequest.getPropertyId(), currentProgressCount, totalFilesCount
                      )
                    );
                  }

                  @Override
                  public void onSuccessfullyComplete(int propertyId) {
                    // Completion for the property comes only from the building stage, including
                    // when there are no buildings to process.
                    listeners.forEach(
                      listener -> listener.onComplete(propertyId)
                    );
                  }
                }
            );
          }

          @Override
          public void onDataItemProcessed(String filePath) {
            currentProgressCount++;
            listeners.forEach(
                listener -> listener.onProgress(
                    propertyDownloadRequest.getPropertyId(), currentProgressCount, totalFilesCount
                )
            );
          }
        });
      } catch (Exception ex) {
        // Exceptions thrown by the steps above, including an ExecutionException from the building
        // list future, go to onFail and the loop moves on to the next property.
        listeners.forEach(
            listener -> listener.onFail(propertyDownloadRequest.propertyId, ex)
        );
      }
    }
    finishRun();
  }

  /**
   * Rechecks the queue after clearing running, so a request enqueued while the loop was ending,
   * whose compareAndSet failed, still gets a run.
   */
  private void finishRun() {
    running.set(false);
    if (!queue.isEmpty() && !cancelAll.get() && running.compareAndSet(false, true)) {
      executor.execute(this::run);
    }
  }

  /**
   * Buildings whose stored status is 1, 4, -1 or 0 are requested with their stored data version;
   * others are left out.
   */
  private Set<BuildingDownloadRequest> getBuildingDownloads(int propertyId) {
    final Set<BuildingDownloadRequest> result = new HashSet<>();
    for (CppBuildingInfo cppBuildingInfo : getBuildingInfos(propertyId)) {
      final short status = BuildingDataTable.getInstance().getDownloadStatus(
          cppBuildingInfo.getBuildingId()
      ).getStatus();
      if (status == 1 ||
          status == 4 ||
          status == -1 ||
          status == 0) {
        final int buildingDataVersion = BuildingDataTable.getInstance().getBuildingDataVersion(
            cppBuildingInfo.getBuildingId()
        );
        result.add(new BuildingDownloadRequest(
            cppBuildingInfo.getBuildingId(), buildingDataVersion
        ));
      }
    }
    return result;
  }

  /**
   * The property's buildings in map order. The list is empty when no property info is available.
   */
  private List<CppBuildingInfo> getBuildingInfos(int propertyId) {
    final List<CppBuildingInfo> result = new ArrayList<>();

    // Check if property info exists
    MapDataManager mapDataManager = calvitiaPrivateApi.getMapDataManager();
    final CppPropertyInfo propertyInfo = (mapDataManager != null) ? mapDataManager.getPropertyInfo(propertyId) : null;
    if (propertyInfo == null) return result;

    final BuildingInfoMap buildingInfoMap = propertyInfo.getBuildingInfoMap();
    final BuildingInfoMapIterator iterator = buildingInfoMap.getIterator();
    while (iterator.hasNext()) {
      // next advances the iterator, and getValue then reads the entry it moved to.
      iterator.next();
      final CppBuildingInfo cppBuildingInfo = iterator.getValue();
      // Buildings with a negative maximum data version are skipped, so they get no download
      // request and do not affect the property's status.
      if (cppBuildingInfo == null || cppBuildingInfo.getBuildingDataMaxVersion() < 0) {
        continue;
      }
      result.add(cppBuildingInfo);
    }
    return result;
  }

  public void delete(int propertyId) {
  }

  /**
   * Only a stored status of 3 is refined, from the first building in map order that has status 1,
   * 4, -1, 0 or 2: statuses 3, 2, 0 give 2, while 0, 2 give 4. If no building matches, 3 is kept.
   */
  public DownloadStatus getPropertyDownloadStatus(int propertyId) {
    final DownloadStatus propertyDownloadStatus = PropertyDataTable.getInstance().getDownloadStatus(
        propertyId
    );
    if (propertyDownloadStatus.getStatus() == 3) {
      boolean interruptedDownloading = false;
      boolean notAllDownloaded = false;
      for (CppBuildingInfo cppBuildingInfo : getBuildingInfos(propertyId)) {
        final DownloadStatus status = BuildingDataTable.getInstance().getDownloadStatus(
            cppBuildingInfo.getBuildingId()
        );
        if (status.getStatus() == 1 ||
          status.getStatus() == 4 ||
          status.getStatus() == -1 ||
          status.getStatus() == 0) {
          notAllDownloaded = true;
          break;
        }
        if (status.getStatus() == 2) {
          interruptedDownloading = true;
          break;
        }
      }
      if (interruptedDownloading) {
        propertyDownloadStatus.setStatus((short) 2);
      } else if (notAllDownloaded) {
        propertyDownloadStatus.setStatus((short) 4);
      }
    }
    return propertyDownloadStatus;
  }

  /**
   * Equality and hash use the building id only, so a set holds at most one request per building
   * whatever its version.
   */
  static class BuildingDownloadRequest {
    private final int buildingId;
    private final int dataVersion;

    public int getBuildingId() {
      return buildingId;
    }

    public BuildingDownloadRequest(int buildingId, int dataVersion) {
      this.buildingId = buildingId;
      this.dataVersion = dataVersion;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      BuildingDownloadRequest that = (BuildingDownloadRequest) o;
      return buildingId == that.buildingId;
    }

    @Override
    public int hashCode() {
      return Objects.hash(buildingId);
    }

    public int getDataVersion() {
      return dataVersion;
    }
  }

  /**
   * Equality by property id only, which the queue's contains check relies on.
   */
  static class PropertyDownloadRequest {
    private final int propertyId;
    private final int currentVersion;

    public PropertyDownloadRequest(int propertyId, int currentVersion) {
      this.propertyId = propertyId;
      this.currentVersion = currentVersion;
    }

    public int getCurrentVersion() {
      return currentVersion;
    }

    public int getPropertyId() {
      return propertyId;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PropertyDownloadRequest that = (PropertyDownloadRequest) o;
      return propertyId == that.propertyId;
    }

    @Override
    public int hashCode() {
      return Objects.hash(propertyId);
    }
  }

  public interface BaseListener {
    void onFail(int propertyId, Exception ex);

    void onComplete(int propertyId);
  }

  /**
   * onProgress has an empty default, so subclasses need to implement only onFail and onComplete.
   */
  public static abstract class Listener implements BaseListener {
    public void onProgress(int propertyId, int completedCount, int totalCount) {

    }
  }
}
