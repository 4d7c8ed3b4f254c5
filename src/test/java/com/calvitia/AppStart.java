package com.calvitia;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDestination;

import com.calvitia.template_campus.ui.main.CalvitiaCampusTemplateMainActivity;
import com.calvitia.template_campus.ui.main.LauncherHost;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app the way Robolectric hosts it and prints what it
 * shows. The backend replacement runs on 127.0.0.1, the user's permissions are granted, the
 * Application named by the manifest is created, and the launcher activity is built and left to
 * run for a few seconds; then the screen's visible texts and the screen on top are printed.
 * Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        print("Application: " + SdkHost.app().getClass().getName());
        SdkHost.coreApi();
        CalvitiaCampusTemplateMainActivity activity =
                Robolectric.buildActivity(CalvitiaCampusTemplateMainActivity.class).setup().get();
        SdkHost.waitFor(() -> false, 8_000);

        NavDestination destination = LauncherHost.nav(activity).getCurrentDestination();
        print("Screen: " + (destination != null ? activity.getResources().getResourceEntryName(destination.getId()) : "none"));
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                print("Fragment: " + child.getClass().getSimpleName());
            }
        }
        LauncherHost.visibleTexts(activity.getWindow().getDecorView()).forEach(text -> print("Text: " + text));
        print("Backend requests: " + SdkHost.backend().requests());
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
