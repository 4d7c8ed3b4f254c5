package com.calvitia.template_campus.ui.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.calvitia.positioning.CoreApi;
import com.calvitia.template_campus.R;
import com.calvitia.testing.SdkHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the campus app's launcher activity as a user would: starts it, takes it behind the
 * licence (test code hands the engine a verified licence once the splash shows the licence check)
 * and reads its screens.
 */
public final class LauncherHost {

    private LauncherHost() {
    }

    /** The intent the launcher icon starts the activity with. */
    public static Intent launcherIntent() {
        return new Intent(SdkHost.app(), CalvitiaCampusTemplateMainActivity.class);
    }

    /** Builds and starts the launcher activity with the intent. */
    public static ActivityController<CalvitiaCampusTemplateMainActivity> start(Intent intent) {
        return start(Robolectric.buildActivity(CalvitiaCampusTemplateMainActivity.class, intent));
    }

    /** Starts the built launcher activity (e.g. after its public switches were set). */
    public static ActivityController<CalvitiaCampusTemplateMainActivity> start(
            ActivityController<CalvitiaCampusTemplateMainActivity> controller) {
        controller.setup();
        // A frame passes: data binding binds its views (e.g. the side menu's click handlers).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return controller;
    }

    /** Hands the engine a verified licence once the splash shows the licence check. */
    public static void grantLicenceOnceAsked(CalvitiaCampusTemplateMainActivity activity) throws Exception {
        String validating = activity.getString(R.string.validating_licence);
        assertTrue(visibleTexts(activity.getWindow().getDecorView()) + " on " + nav(activity).getCurrentDestination(),
                SdkHost.waitFor(() -> visibleTexts(activity.getWindow().getDecorView()).contains(validating), 10_000));
        SdkHost.grantLicence(SdkHost.engine(activity.provideCalvitiaCoreApi()));
    }

    /** Takes the started launcher behind the licence and waits until the splash has opened a home. */
    public static CalvitiaCampusTemplateMainActivity behindLicence(CalvitiaCampusTemplateMainActivity activity)
            throws Exception {
        grantLicenceOnceAsked(activity);
        boolean opened = waitRunningClock(() -> {
            NavDestination destination = nav(activity).getCurrentDestination();
            return destination != null && destination.getId() != R.id.splash_screen_fragment;
        }, 25_000);
        CoreApi coreApi = activity.provideCalvitiaCoreApi();
        assertTrue("no home opened: " + visibleTexts(activity.getWindow().getDecorView()) + " core "
                + coreApi.isInitialized() + " " + SdkHost.backend().requests(), opened);
        return activity;
    }

    /**
     * SdkHost.waitWhileTimePasses with steps of at least 100 ms, so delayed posts on the main and
     * background loopers (e.g. the map's plotting threads) come due.
     */
    public static boolean waitRunningClock(BooleanSupplier condition, long timeoutMs) {
        return SdkHost.waitWhileTimePasses(condition, timeoutMs, 100);
    }

    /**
     * A map link at launch opens its place on the map over the home: waits for the map, then goes
     * back to the home below it.
     */
    public static void backFromTheLinksMap(CalvitiaCampusTemplateMainActivity activity) {
        assertTrue("no map: " + visibleTexts(activity.getWindow().getDecorView()),
                waitRunningClock(() -> on(activity, R.id.map_fragment), 25_000));
        nav(activity).popBackStack();
    }

    public static boolean on(CalvitiaCampusTemplateMainActivity activity, int destinationId) {
        NavDestination destination = nav(activity).getCurrentDestination();
        return destination != null && destination.getId() == destinationId;
    }

    public static NavController nav(CalvitiaCampusTemplateMainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_content);
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
