/*
 * Drives the launcher activity under Robolectric through the settings rows, the welcome pages and
 * the login screen. start builds the activity with its welcome and login switches set before it is
 * created, then hands the controller to LauncherHost; startBehindLicence also gets the app past
 * the licence step. The screen in view is the nav host's primary navigation fragment. Buttons, web
 * views and rating bars are found by walking its view tree, and buttons are matched by their
 * string-resource text. Results are checked through destinations, web view URLs fetched over HTTP,
 * toasts, the property manager's cache and the backend's request counts.
 */
package com.calvitia.template_campus.ui.main;

import static com.calvitia.template_campus.ui.main.LauncherHost.nav;
import static com.calvitia.template_campus.ui.main.LauncherHost.on;
import static com.calvitia.template_campus.ui.main.LauncherHost.visibleTexts;
import static com.calvitia.template_campus.ui.main.LauncherHost.waitRunningClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.models.internal.DownloadStatus;
import com.calvitia.template_campus.R;
import com.calvitia.testing.SdkHost;
import com.calvitia.ui.managers.ModeManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * The settings screen's rows, the welcome flow and the login screen, driven from the launcher
 * activity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusSettingsScreensTest {

    /**
     * Used to download property 1 and to read its cache and download status.
     */
    private CoreApi coreApi;
    private ActivityController<CalvitiaCampusTemplateMainActivity> controller;

    @Before
    public void setUp() {
        coreApi = SdkHost.coreApi();
        ModeManager.getInstance().initializeMode(false);
    }

    @After
    public void tearDown() {
        // Skips teardown when a test failed before the activity was built.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void theTermsAndPrivacyRowsShowTheirLinksPagesWhichTheBackendServes() throws Exception {
        // Settings are opened right after start, without waiting for the licence step.
        CalvitiaCampusTemplateMainActivity activity = openSettings(start(false, false));

        activity.findViewById(R.id.tv_term_of_user_policy).performClick();
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.terms_of_user_policy_fragment), 5_000));
        // The web view's shadow records the last URL it was asked to load, which is compared with
        // the string resource.
        String termsUrl = shadowOf(shownWebView(activity)).getLastLoadedUrl();
        assertEquals(activity.getString(R.string.link_term_of_service), termsUrl);
        // The URL is also fetched over HTTP, so the page must really be served and contain its
        // heading.
        assertTrue(fetch(termsUrl).contains("<h1>Terms of service</h1>"));

        nav(activity).popBackStack();
        // Going back re-creates the settings views, so the row is clicked only once it exists
        // again.
        clickWhenShown(activity, R.id.tv_privacy_policy);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.privacy_policy_fragment), 5_000));
        String privacyUrl = shadowOf(shownWebView(activity)).getLastLoadedUrl();
        assertEquals(activity.getString(R.string.link_privacy_policy), privacyUrl);
        assertTrue(fetch(privacyUrl).contains("<h1>Privacy policy</h1>"));
    }

    @Test
    public void sendFeedbackKeepsTheRatingsAndSendClosesTheScreen() {
        CalvitiaCampusTemplateMainActivity activity = openSettings(start(false, false));
        activity.findViewById(R.id.tv_send_feedback).performClick();
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.feedback_fragment), 5_000));
        // Three rating bars are expected, found in view-tree order; index 1 is the second.
        List<RatingBar> ratings = views(shownScreen(activity).getView(), RatingBar.class);
        assertEquals(3, ratings.size());
        ratings.get(1).setRating(4);

        // A new feedback screen shows the rating kept.
        nav(activity).popBackStack();
        clickWhenShown(activity, R.id.tv_send_feedback);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.feedback_fragment), 5_000));
        View screen = shownScreen(activity).getView();
        // The new screen must show exactly 4 for the second rating, with a delta of zero.
        assertEquals(4f, views(screen, RatingBar.class).get(1).getRating(), 0f);

        views(screen, EditText.class).get(0).setText("The lecture hall signs are easy to follow.");
        // Send is found by its text; it must lead back to settings and show the thank-you toast.
        button(screen, activity.getString(R.string.feedback_send)).performClick();
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.settings_fragment), 5_000));
        assertEquals(activity.getString(R.string.feedback_thank_you), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteMyDataDeletesThePropertyDataStoredOnTheDevice() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(false, false);
        // The download callback completes the future, and the test waits on it while time is
        // advanced.
        CompletableFuture<Object> downloaded = new CompletableFuture<>();
        coreApi.propertyManager().downloadAndCache(1, downloaded::complete);
        SdkHost.awaitWhileTimePasses(downloaded);
        assertEquals(DownloadStatus.DOWNLOADED, coreApi.propertyManager().getDownloadStatus(1).getStatus());

        openSettings(activity).findViewById(R.id.tv_delete_my_data).performClick();
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.delete_data_fragment), 5_000));
        // The checks follow the click with no wait, so the deletion and the message must be done
        // by the time the click returns.
        activity.findViewById(R.id.btn_delete_data).performClick();

        assertTrue(coreApi.propertyManager().getCachedPropertyIds().isEmpty());
        assertNotEquals(DownloadStatus.DOWNLOADED, coreApi.propertyManager().getDownloadStatus(1).getStatus());
        assertEquals(activity.getString(R.string.delete_data_done),
                ((TextView) activity.findViewById(R.id.tv_delete_data_message)).getText().toString());
    }

    @Test
    public void theWelcomeFlowShowsItsPagesAndOnceCompletedIsNotShownAgain() throws Exception {
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(true, false);
        // With the welcome switch on, the welcome page is the first destination after the licence.
        assertEquals(R.id.welcome_calvitia_fragment, nav(activity).getCurrentDestination().getId());

        clickButton(activity, R.string.template_terms_of_use);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.welcome_terms_fragment), 5_000));
        assertEquals(activity.getString(R.string.link_term_of_service), shadowOf(shownWebView(activity)).getLastLoadedUrl());
        clickButton(activity, R.string.template_welcome_back);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.welcome_calvitia_fragment), 5_000));
        clickButton(activity, R.string.template_privacy_policy);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.welcome_privacy_policy_fragment), 5_000));
        assertEquals(activity.getString(R.string.link_privacy_policy), shadowOf(shownWebView(activity)).getLastLoadedUrl());
        clickButton(activity, R.string.template_welcome_back);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.welcome_calvitia_fragment), 5_000));

        // Continue and then done complete the flow and lead to the outside home, because login is
        // off.
        clickButton(activity, R.string.template_welcome_continue);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.welcome_intro_fragment), 5_000));
        clickButton(activity, R.string.template_welcome_done);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.outside_home_fragment), 5_000));

        // The next start (the licence already verified in this process) goes straight to the home.
        controller.pause().stop().destroy();
        CalvitiaCampusTemplateMainActivity again = start(true, false);
        // A new activity gets 25 seconds to leave the splash, without the licence helper.
        assertTrue(waitRunningClock(() -> !on(again, R.id.splash_screen_fragment), 25_000));
        assertEquals(R.id.outside_home_fragment, nav(again).getCurrentDestination().getId());
    }

    @Test
    public void theLoginScreenShowsACancelledSignInAndTheBackendsRefusal() throws Exception {
        // With login on, finishing the welcome flow leads to the login screen instead of the home.
        CalvitiaCampusTemplateMainActivity activity = startBehindLicence(true, true);
        clickButton(activity, R.string.template_welcome_continue);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.welcome_intro_fragment), 5_000));
        clickButton(activity, R.string.template_welcome_done);
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.login_fragment), 5_000));
        ShadowActivity shadowActivity = shadowOf(activity);

        // The user leaves Google's account chooser without an account.
        clickButton(activity, R.string.template_login_google);
        // Sign-in is started for a result with request code 10; receiveResult feeds a result back
        // to the activity as if the started activity had finished.
        ShadowActivity.IntentForResult signIn = shadowActivity.getNextStartedActivityForResult();
        assertEquals(10, signIn.requestCode);
        // A cancelled result carries no data.
        shadowActivity.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // The message is looked for anywhere in the window's visible texts.
        assertTrue(SdkHost.waitFor(() -> visibleTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.template_login_cancelled)), 5_000));

        // With an account, the SDK's login asks the backend, which refuses.
        clickButton(activity, R.string.template_login_google);
        signIn = shadowActivity.getNextStartedActivityForResult();
        // The chosen account is passed in the result's "googleSignInAccount" extra.
        Intent chosen = new Intent().putExtra("googleSignInAccount",
                GoogleSignInAccount.fromAccount(new Account("student@maplehill.test", "com.google")));
        shadowActivity.receiveResult(signIn.intent, Activity.RESULT_OK, chosen);
        assertTrue(SdkHost.waitFor(() -> visibleTexts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.template_login_refused)), 10_000));
        // Exactly one login request reaches the backend, so the cancelled attempt sent none.
        assertEquals(1, SdkHost.backend().requestCount("/auth/Login"));
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails before the body is read.
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Disconnects even when the status check fails.
            connection.disconnect();
        }
    }

    private CalvitiaCampusTemplateMainActivity start(boolean welcome, boolean login) {
        // buildActivity does not create the activity yet, so the switches below can be set first.
        controller = Robolectric.buildActivity(CalvitiaCampusTemplateMainActivity.class, LauncherHost.launcherIntent());
        // The activity's public switches, set before it starts.
        controller.get().enableWelcomeScreen(welcome);
        controller.get().enableProfileLoginScreen(login);
        // LauncherHost takes the prepared controller through start; get() returns its activity.
        return LauncherHost.start(controller).get();
    }

    /**
     * Builds the launcher, hands the engine a verified licence once the splash shows the licence
     * check, and waits until the splash has gone on.
     */
    private CalvitiaCampusTemplateMainActivity startBehindLicence(boolean welcome, boolean login) throws Exception {
        return LauncherHost.behindLicence(start(welcome, login));
    }

    private static CalvitiaCampusTemplateMainActivity openSettings(CalvitiaCampusTemplateMainActivity activity) {
        activity.onSettingsClicked();
        // Waits for the privacy row as well, since the destination can change before the settings
        // views exist.
        assertTrue(SdkHost.waitFor(() -> on(activity, R.id.settings_fragment)
                && activity.findViewById(R.id.tv_privacy_policy) != null, 5_000));
        return activity;
    }

    /** Clicks the view once the screen shows it (a screen shown again makes its views anew). */
    private static void clickWhenShown(CalvitiaCampusTemplateMainActivity activity, int viewId) {
        // findViewById can be null just after a navigation, so the click waits for the view.
        assertTrue(SdkHost.waitFor(() -> activity.findViewById(viewId) != null, 5_000));
        activity.findViewById(viewId).performClick();
    }

    private static Fragment shownScreen(CalvitiaCampusTemplateMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_content)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static WebView shownWebView(CalvitiaCampusTemplateMainActivity activity) {
        // Takes the first WebView in the screen's tree; get(0) throws when the screen has none.
        return views(shownScreen(activity).getView(), WebView.class).get(0);
    }

    private static void clickButton(CalvitiaCampusTemplateMainActivity activity, int textRes) {
        button(shownScreen(activity).getView(), activity.getString(textRes)).performClick();
    }

    /**
     * Returns the first button in tree order with exactly this text, or fails naming the text.
     */
    private static Button button(View screen, String text) {
        for (Button button : views(screen, Button.class)) {
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Walks the tree depth-first, adding the root itself when it matches, so results come in
     * layout order.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
