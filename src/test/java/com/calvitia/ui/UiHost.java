package com.calvitia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitia.map.MapApi;
import com.calvitia.positioning.CalvitiaInitCallback;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.SdkError;
import com.calvitia.ui.search.SearchCallbacksProvider;
import com.calvitia.testing.SdkHost;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test-only host of the ui SDK: an activity as a caller app writes it (it hands out its
 * controller and the search callbacks, and has a map container and an entity-selection view), and
 * the start of the controller behind the licence through SdkHost.
 */
public final class UiHost {
    private UiHost() {
    }

    /**
     * The caller's activity: its controller is created in onCreate, as apps do.
     */
    public static class HostActivity extends AppCompatActivity
            implements CalvitiaMapUiApiProvider, SearchCallbacksProvider {
        public MapUiApi mapUiApi;
        public FrameLayout mapContainer;
        public FrameLayout entitySelectionView;
        public SearchCoreSdkCallback searchCoreSdkCallback;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            mapContainer = new FrameLayout(this);
            mapContainer.setId(View.generateViewId());
            entitySelectionView = new FrameLayout(this);
            entitySelectionView.setId(View.generateViewId());
            root.addView(mapContainer);
            root.addView(entitySelectionView);
            setContentView(root);
            mapUiApi = CalvitiaSdkController.newInstance(this);
        }

        @Override
        public MapUiApi provideCalvitiaUiApi() {
            return mapUiApi;
        }

        @Override
        public SearchAlertCallback getSearchAlertCallback() {
            return null;
        }

        @Override
        public SearchCoreSdkCallback getSearchCoreSdkCallback() {
            return searchCoreSdkCallback;
        }

        @Override
        public SearchFeedCallback getSearchFeedCallback() {
            return null;
        }
    }

    /**
     * What the controller's CalvitiaInitCallback received.
     */
    public static final class InitRecorder implements CalvitiaInitCallback {
        public final List<MessageType> messages = new CopyOnWriteArrayList<>();
        public final List<String> texts = new CopyOnWriteArrayList<>();
        public final List<SdkError> failures = new CopyOnWriteArrayList<>();
        public volatile int coreInitialized;
        public volatile int mapInitialized;
        public volatile int successes;

        @Override
        public void onCoreInitialized() {
            coreInitialized++;
        }

        @Override
        public void onMapInitialized() {
            mapInitialized++;
        }

        @Override
        public void onMessage(MessageType messageType, String message) {
            messages.add(messageType);
            texts.add(message);
        }

        @Override
        public void onSuccess() {
            successes++;
        }

        @Override
        public void onFailure(SdkError error) {
            failures.add(error);
        }
    }

    /**
     * The host activity created with the SDK's host prepared (permissions granted, backend up).
     */
    public static HostActivity activity() {
        SdkHost.coreApi();
        return Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Starts the activity's controller with both views and waits until the engine stops at the
     * licence check.
     */
    public static InitRecorder startUntilLicence(HostActivity activity) {
        InitRecorder init = new InitRecorder();
        activity.mapUiApi.initializeCalvitiaSDK(activity, activity.entitySelectionView, activity.mapContainer, init);
        if (!SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000)) {
            throw new AssertionError("The ui SDK did not reach the licence check");
        }
        return init;
    }

    /**
     * Starts the activity's controller behind the licence and waits for its success.
     */
    public static InitRecorder startBehindLicence(HostActivity activity) throws Exception {
        InitRecorder init = startUntilLicence(activity);
        CoreApi coreApi = activity.mapUiApi.getMapApi().getCoreApi();
        SdkHost.grantLicence(SdkHost.engine(coreApi));
        if (!SdkHost.waitFor(() -> init.successes > 0 || !init.failures.isEmpty(), 20_000)) {
            throw new AssertionError("The ui SDK did not start behind the licence");
        }
        return init;
    }

    /**
     * Started behind the licence, with property 1's data loaded and the property selected on the
     * map.
     */
    public static HostActivity withProperty1() throws Exception {
        HostActivity activity = activity();
        startBehindLicence(activity);
        CoreApi coreApi = activity.mapUiApi.getMapApi().getCoreApi();
        if (!SdkHost.waitFor(() -> coreApi.propertyManager().getInfo(1) != null, 10_000)) {
            throw new AssertionError("Property 1 is not listed");
        }
        // The selection is what the ui SDK's jobs read (plotting is the map's own job).
        boolean[] cached = {false};
        activity.mapUiApi.getMapApi().mapView().data().selectPropertyAndDrawIfNeeded(1,
                new MapApi.SelectPropertyListener() {
                    @Override
                    public void onCached(boolean isSuccess, int pid) {
                        cached[0] = isSuccess;
                    }

                    @Override
                    public void onPlotted(boolean isSuccess, int pid) {
                    }
                });
        if (!SdkHost.waitFor(() -> cached[0]
                && activity.mapUiApi.getMapApi().mapView().data().getSelectedPropertyId() == 1, 10_000)) {
            throw new AssertionError("Property 1 was not selected");
        }
        return activity;
    }
}
