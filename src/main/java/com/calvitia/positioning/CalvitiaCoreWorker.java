package com.calvitia.positioning;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.calvitia.corepositioning.cppObjects.swig.Position;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.positioning.cppObjects.modules.positioning.PostUserPosition;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * When the foreground service has saved no heartbeat for more than 10 minutes, this starts the
 * engine. It completes once a single position has been posted, or fails if init does not succeed
 * within a minute.
 */
public class CalvitiaCoreWorker extends ListenableWorker {
    public static final String TAG = "CalvitiaCoreWorker";
    private final Context context;
    CalvitiaPrivateApi calvitiaPrivateApi;

    public static void setup(Context context) {
        // Only the package named here gets the periodic work; for any other app this call does
        // nothing.
        if(context.getPackageName().toLowerCase().equals("com.calvitia.demo")){
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            PeriodicWorkRequest periodicWorkRequest =
                    new PeriodicWorkRequest.Builder(CalvitiaCoreWorker.class, 15, TimeUnit.MINUTES)
                            .setConstraints(constraints)
                            .addTag("calvitiaCorePeriodicWorkRequest")
                            .build();
            // KEEP leaves an already enqueued schedule under TAG untouched, so repeated setup
            // calls do not reset the period. 15 minutes is the smallest period WorkManager allows.
            WorkManager
                    .getInstance(context)
                    .enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.KEEP, periodicWorkRequest);
        }
    }

            public static void cancel(Context context) {
                // This must use the same unique name as setup or the periodic work survives.
                WorkManager.getInstance(context).cancelUniqueWork(TAG);
            }


            public CalvitiaCoreWorker(Context appContext, WorkerParameters workerParams) {
                super(appContext, workerParams);
                this.context = appContext;
            }


            @Override
            public void onStopped() {
                super.onStopped();
            }

            /**
             * Start any inflight async work associated with this ListenableWorker.
             * This method returns a {@link ListenableFuture}. When your asynchronous work is complete,
             * you must complete the future with a {@link Result}. If the {@link Result} is a
             * {@link Result#retry()} instance WorkManager will apply backoff policies and rerun the
             * ListenableWorker later.
             * <p>
             * The {@link ListenableFuture} should always be the same instance so that WorkManager can appropriately
             * de-duplicate calls.  This means you cannot return a {@link ListenableFuture} instance which
             * is currently transforming (i.e., using methods like {@link Futures#transform} or
             * {@link Futures#catching}), because these methods will return new instances.
             * To cure this, use {@link ListenableFuture} instances which are memoized, such
             * as {@link CallbackToFutureAdapter.Completer}.
             * <p>
             * It is strongly recommended that you complete or return the equivalent of a
             * {@link Result#retry()} by {@link #onStopped()} (If this
             * {@link ListenableWorker} is stopped). You can use
             * {@link Futures#addCallback(ListenableFuture, FutureCallback, Executor)}, as
             * an example, to log the completed value of the {@link Future}.
             * <pre>
             *     <code>
             *
             * &#64;Override
             * public ListenableFuture<Result> startWork() {
             *     SettableFuture<Result> settableFuture = SettableFuture.create();
             *     mService.getData(new Callback<Data>() {
             *         &#64;Override
             *         public void onSuccess(Data data) {
             *             settableFuture.set(Result.success());
             *         }
             *
             *         &#64;Override
             *         public void onFailure(Throwable t) {
             *             settableFuture.set(Result.failure());
             *         }
             *     });
             *     return settableFuture; // this SettableFuture is a memoized type.
             * }
             *
             *     </code>
             * </pre>
             * Note: Listenable workers are not suitable for synchronous blocking operations on the
             * background thread (Futures.getSafely or Futures.getUnchecked). If the future is not
             * complete yet, the call will block waiting for the future to complete on ALL background
             * threads, leading to starvation of the JobScheduler / AlarmManager / etc. pool.
             *
             * @return A {@link ListenableFuture} which when complete has a {@link Result}.  This
             * value cannot be null.
             */
            @NonNull
            @Override
            public ListenableFuture<Result> startWork() {
                // getFuture runs this resolver at once on the calling thread, the main thread. The
                // one-minute latch wait below runs on the worker's background executor instead.
                return CallbackToFutureAdapter.getFuture(completer -> {

                    // A completer keeps only its first result; later set calls return false. A
                    // position arriving after a timeout failure cannot turn the result into
                    // success.
                    AsyncCallback callback = new AsyncCallback() {
                        @Override
                        public void onSuccess() {
                            completer.set(Result.success());
                            Logger.wtf("AsyncCallback NOT AN ERROR: onSuccess: ");
                        }

                        @Override
                        public void onFail() {
                            completer.set(Result.failure());
                            Logger.wtf("AsyncCallback onFail: ");
                        }
                    };

                    if (context == null) {
                        Logger.recordCustomKey("startWork", "startWork() called, but context was null");
                        callback.onFail();
                    } else {
                        long lastActiveTimestampMs = CalvitiaForegroundService.lastActiveTimestampMs(context);
                        long nowMs = System.currentTimeMillis();

                        // Same heartbeat test as the foreground service's 10-minute schedule. A
                        // value never written reads as 0 and always triggers the engine start.
                        long serviceLastActiveMinAgo = TimeUnit.MILLISECONDS.toMinutes(nowMs - lastActiveTimestampMs);

                        // CalvitiaForeground also records it's lastActiveTimestampMs every 10 minutes. So if it's more than 10 minutes before we
                        // need to do something, meaning eventually initCoreService()
                        if (serviceLastActiveMinAgo > 10) {

                            Logger.recordCustomKey("startWork",
                                    "calling initCalvitiaPrivateApi(), serviceLastActiveMinAgo:" + serviceLastActiveMinAgo + " minutes ago");


                            Context applicationContext = context;
                            calvitiaPrivateApi = new CalvitiaPrivateApi(applicationContext);
                            // With position posting off there is nothing to report, so the work
                            // succeeds without starting the engine.
                            if (!calvitiaPrivateApi.getEnablePostUserPosition()) {
                                Logger.wtf("initCalvitiaPrivateApi: enablePostUserPosition was false");
                                callback.onSuccess();
                            } else {
                                CalvitiaCoreDetail calvitiaCoreDetail = new CalvitiaCoreDetail.Builder(context).build();

                                // This is created before init so onSuccess can register it. The
                                // first position is posted, then the listener is removed, the
                                // engine is shut down and the work completes.
                                CoreApi.LocationManager.PositionChangeListener listener = new CoreApi.LocationManager.PositionChangeListener() {
                                    @Override
                                    public void accept(Position position) {
                                        PostUserPosition.getInstance().post(position);

                                        if (calvitiaPrivateApi != null) {
                                            calvitiaPrivateApi.removePositionListener(this);
                                            // one position is all this worker needs, so shut the engine down
                                            calvitiaPrivateApi.onDestroy();
                                        }
                                        // bail out, we're only after just one position report
                                        callback.onSuccess();
                                    }
                                };

                                // This tracks init only, not the position. It is released once the
                                // listener is registered, after which the future stays pending
                                // until a position arrives.
                                CountDownLatch latch = new CountDownLatch(1);


                                calvitiaPrivateApi.initializeCalvitiaPrivateApi(applicationContext, calvitiaCoreDetail, new CoreApi.CoreInitCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Logger.recordCustomKey("calvitiaPrivateApi init", "success");

                                        // register for a position message
                                        if (calvitiaPrivateApi != null) {
                                            calvitiaPrivateApi.addPositionListener(listener);
                                        }

                                        latch.countDown();

                                    }


                                    // Failure never touches the latch, so a failed init shows up
                                    // as the one-minute timeout and a failure result.
                                    @Override
                                    public void onFailure(SdkError error) {
                                    }

                                    @Override
                                    public void onMessage(MessageType messageType, String message) {

                                    }
                                });

                                getBackgroundExecutor().execute(() -> {
                                    try {
                                        boolean countedDown = latch.await(1, TimeUnit.MINUTES);
                                        if (!countedDown) {
                                            Logger.recordCustomKey("calvitiaPrivateApi init", "failure, latch timeout");
                                            callback.onFail();
                                        }

                                    } catch (InterruptedException e) {

                                        Logger.recordCustomKey("calvitiaPrivateApi init", "failure, latch interruptedException");

                                        callback.onFail();
                                    }
                                });
                            }


                        } else {
                            Logger.recordCustomKey("startWork",
                                    "skipping initCalvitiaPrivateApi(), serviceLastActiveMinAgo: " + serviceLastActiveMinAgo + " minutes ago");
                            callback.onSuccess();
                        }

                    }
                    // getFuture uses this return value only as a label in the future's toString.
                    return callback;
                });
            }

            /**
             * Bridges the native callbacks to the future's completer: onSuccess maps to success
             * and onFail to failure.
             */
            interface AsyncCallback {
                void onSuccess();

                void onFail();

            }

}
