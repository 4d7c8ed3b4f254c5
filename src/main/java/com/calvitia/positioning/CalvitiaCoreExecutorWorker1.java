package com.calvitia.positioning;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.cppObjects.modules.positioning.PostUserPosition;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plain Worker variant of CalvitiaCoreWorker: the work runs synchronously on the thread
 * WorkManager provides, waiting for a single position report.
 */
@Deprecated
public class CalvitiaCoreExecutorWorker1 extends Worker {
    private final Context context;
    CalvitiaPrivateApi calvitiaPrivateApi;
    public static final String TAG = "MapstedCoreExecutorWorker1";

    public CalvitiaCoreExecutorWorker1(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        context = appContext;
    }

    @NonNull
    @Override
    public Result doWork() {
        String result;
        if (context != null) {
            long lastActiveTimestampMs = CalvitiaForegroundService.lastActiveTimestampMs(context);
            long nowMs = System.currentTimeMillis();

            // A missing timestamp reads as 0, so the gap becomes the whole epoch in minutes and
            // the engine branch runs. toMinutes truncates: a gap of 10 min 59 s gives 10 and is
            // skipped, while 11 minutes proceeds.
            long serviceLastActiveMinAgo = TimeUnit.MILLISECONDS.toMinutes(nowMs - lastActiveTimestampMs);

            // CalvitiaForeground also records it's lastActiveTimestampMs every 10 minutes. So if it's more than 10 minutes before we
            // need to do something, meaning eventually initCoreService()
            if (serviceLastActiveMinAgo > 10) {
                result = "calling initCoreService(), serviceLastActiveMinAgo:" + serviceLastActiveMinAgo + " minutes ago";

                // This is counted down only by the position listener. doWork blocks on it, so the
                // WorkManager thread is held until a first position arrives or four minutes pass.
                CountDownLatch latch = new CountDownLatch(1);
                try {
                    Context applicationContext = context;
                    calvitiaPrivateApi = new CalvitiaPrivateApi(applicationContext);
                    CalvitiaCoreDetail calvitiaCoreDetail = new CalvitiaCoreDetail.Builder(context).build();

                    calvitiaPrivateApi.initializeCalvitiaPrivateApi(applicationContext, calvitiaCoreDetail, new CoreApi.CoreInitCallback() {
                        @Override
                        public void onSuccess() {
                            Logger.recordCustomKey("coreApi initialization", "success");

                            if (calvitiaPrivateApi != null) {
                                calvitiaPrivateApi.addPositionListener(listener);
                            }
                        }

                        // The listener is a field of the callback so onSuccess can register it and
                        // accept can unregister it through this.
                        CoreApi.LocationManager.PositionChangeListener listener = new CoreApi.LocationManager.PositionChangeListener() {
                            @Override
                            public void accept(Position position) {
                                if (calvitiaPrivateApi != null)
                                    calvitiaPrivateApi.removePositionListener(this);
                                PostUserPosition.getInstance().post(position);
                                // bail out, we're only after just one position report
                                latch.countDown();
                            }
                        };

                        @Override
                        public void onFailure(SdkError error) {
                            Logger.recordCustomKey("coreApi initialization", "failure");
                            Logger.wtf("onFailure: %s", error);
                        }

                        @Override
                        public void onMessage(MessageType messageType, String message) {
                        }
                    });


                    // The await result is ignored. A timeout and a delivered position both fall
                    // through to the success result below.
                    latch.await(4, TimeUnit.MINUTES);

                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return Result.failure();
                } finally {
                    // The engine is destroyed once the wait ends, however it ends.
                    if (calvitiaPrivateApi != null) calvitiaPrivateApi.onDestroy();
                }


            } else {
                result = "skipping initCoreService(), serviceLastActiveMinAgo: " + serviceLastActiveMinAgo + " minutes ago";
            }

        } else {
            result = "doWork() called, but context was null";
        }
        Logger.recordCustomKey("doWork", result);


        Logger.wtf("doWork: NOT AN ERROR %s", result);
        // Every path except an interrupted wait, including a null context and a failed init, ends in success, so WorkManager
        // never retries or backs off this worker.
        return Result.success();
    }
}
