/*
 * Writes a licence file holding a key, then initialises the SDK and checks that the server rejects
 * the key. The status ends as ERR_INVALID, the validate endpoint was called, and initialisation
 * sent only CHECK_LICENCE messages. There was neither a success nor a failure callback, and no
 * property info was loaded.
 */
package com.calvitia.positioning.cppObjects.modules.licence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.MessageType;
import com.calvitia.positioning.R;
import com.calvitia.positioning.core.models.licences.ReadClientLicenceManager;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaLicenceTest {

    @Test
    public void theServerRefusesTheLicenceKeyAndTheSdkStaysAtTheLicenceCheck() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        // The file goes into the app's files folder before initialize, so the key is there when
        // the SDK looks for it.
        try (FileOutputStream out = new FileOutputStream(
                new File(SdkHost.app().getFilesDir(), ReadClientLicenceManager.LICENCE_FILE_NAME))) {
            out.write("{\"key\":\"campus-key\"}".getBytes(StandardCharsets.UTF_8));
        }

        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);

        String waiting = SdkHost.app().getString(R.string.licence_verification_in_progress);
        // The in-progress text signals that verification has been tried; status is checked only
        // after it appears.
        assertTrue(SdkHost.waitFor(() -> init.texts.contains(waiting), 10_000));
        assertEquals(LicenceStatus.ERR_INVALID, coreApi.licenceManager().getLicenceStatus());
        // At least one request; the exact count is not pinned.
        assertTrue(SdkHost.backend().requestCount("/auth/Licence/Validate") >= 1);
        assertTrue(init.texts.contains(SdkHost.app().getString(R.string.retrieving_licence_from_server)));
        // Set.copyOf ignores repeats, so only the message types are compared.
        assertEquals(Set.of(MessageType.CHECK_LICENCE), Set.copyOf(init.messages));
        assertEquals(SdkHost.app().getString(R.string.licence_is_valid),
                coreApi.licenceManager().getLicenceStatusCode(LicenceStatus.ERR_INVALID));
        // No success and no failure: initialisation stays at the licence check.
        assertEquals(0, init.successes);
        assertTrue(init.failures.isEmpty());
        assertTrue(coreApi.propertyManager().getInfos().isEmpty());
    }
}
