package com.calvitia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;

import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.positioning.CoreApi;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app the way Robolectric hosts it and prints what it
 * shows. The backend replacement runs on 127.0.0.1, the user's permissions are granted, the
 * Application named by the manifest is created, and the SDK is started from it; after a few
 * seconds the screen's texts are printed. The launcher activity joins once its screens compile.
 * Not part of the normal test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Application app = SdkHost.app();
        print("Application: " + app.getClass().getName());

        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        SdkHost.waitFor(() -> init.successes > 0 || !init.failures.isEmpty(), 8_000);

        Notification notification = shadowOf(SdkHost.service()).getLastForegroundNotification();
        if (notification != null) {
            print("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        for (int i = 0; i < init.messages.size(); i++) {
            print("Message " + init.messages.get(i) + ": " + init.texts.get(i));
        }
        init.failures.forEach(error -> print("Failure: " + error));
        print("Initialised: " + (init.successes > 0));
        LicenceStatus status = coreApi.licenceManager().getLicenceStatus();
        print("Licence: " + status + (status != null ? " - " + coreApi.licenceManager().getLicenceStatusCode(status) : ""));
        print("Backend requests: " + SdkHost.backend().requests());
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
