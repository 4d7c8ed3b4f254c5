/*
 * Follows the licence manager through the licence check. Before initialization binds the service,
 * the status is null, the id is empty and listeners cannot be added. Once the check is reached, a
 * newly added listener immediately hears the current status. A duplicate add is refused without
 * replaying, and a removed listener hears nothing later. After the engine is granted the licence,
 * the status becomes VERIFIED, the id is "test-licence" and there is no message. A second test
 * maps each error status to its string resource.
 */
package com.calvitia.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvitia.corepositioning.cppObjects.swig.LicenceStatus;
import com.calvitia.testing.SdkHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest {

    @Test
    public void statusIdAndListenersFollowTheLicenceCheck() throws Exception {
        CoreApi coreApi = SdkHost.coreApi();
        CoreApi.LicenceManager licence = coreApi.licenceManager();
        List<LicenceStatus> heard = new CopyOnWriteArrayList<>();
        List<LicenceStatus> heardAfterRemoval = new CopyOnWriteArrayList<>();
        // Method references serve as listeners, so each list records every status it hears, in
        // order.
        CoreApi.LicenceManager.LicenceStatusChangeListener listener = heard::add;
        CoreApi.LicenceManager.LicenceStatusChangeListener removed = heardAfterRemoval::add;

        // Before initialize has bound the service.
        assertNull(licence.getLicenceStatus());
        assertEquals("", licence.getLicenceId());
        // Adding a listener is refused while no service is bound.
        assertFalse(licence.addLicenceStatusChangeListener(listener));

        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        assertEquals(LicenceStatus.ERR_INSUFFICIENT_INFO, licence.getLicenceStatus());
        assertEquals(SdkHost.app().getString(R.string.licence_is_invalid_insufficient_info),
                licence.getLicenceStatusCode(licence.getLicenceStatus()));

        assertTrue(licence.addLicenceStatusChangeListener(listener));
        // Registration alone delivers the current status to the new listener.
        assertEquals(Arrays.asList(LicenceStatus.ERR_INSUFFICIENT_INFO), heard);
        // A duplicate add returns false and does not replay the status, so the list keeps one
        // entry.
        assertFalse(licence.addLicenceStatusChangeListener(listener));
        assertEquals(1, heard.size());
        assertTrue(licence.addLicenceStatusChangeListener(removed));
        // Removal succeeds once, and a second removal of the same listener returns false.
        assertTrue(licence.removeLicenceStatusChangeListener(removed));
        assertFalse(licence.removeLicenceStatusChangeListener(removed));

        SdkHost.grantLicence(SdkHost.engine(coreApi));
        // The status change and the success callback come asynchronously after the grant, hence
        // the 20 s wait.
        assertTrue(SdkHost.waitFor(() -> init.successes == 1, 20_000));

        assertEquals(Arrays.asList(LicenceStatus.ERR_INSUFFICIENT_INFO, LicenceStatus.VERIFIED), heard);
        // The removed listener holds only the status replayed when it registered, and nothing
        // after its removal.
        assertEquals(Arrays.asList(LicenceStatus.ERR_INSUFFICIENT_INFO), heardAfterRemoval);
        assertEquals(LicenceStatus.VERIFIED, licence.getLicenceStatus());
        assertEquals("test-licence", licence.getLicenceId());
        // VERIFIED maps to no message.
        assertNull(licence.getLicenceStatusCode(LicenceStatus.VERIFIED));
    }

    @Test
    public void everyErrorStatusHasItsOwnMessage() {
        CoreApi coreApi = SdkHost.coreApi();
        SdkHost.InitRecorder init = SdkHost.initialize(coreApi);
        assertTrue(SdkHost.waitFor(() -> init.messages.contains(MessageType.CHECK_LICENCE), 10_000));
        // An EnumMap iterates in the order the statuses are declared, so failures come in a stable
        // order, and name() labels each failing status.
        Map<LicenceStatus, Integer> messages = new EnumMap<>(LicenceStatus.class);
        messages.put(LicenceStatus.ERR_INVALID, R.string.licence_is_valid);
        messages.put(LicenceStatus.ERR_EXPIRED, R.string.licence_is_expired);
        messages.put(LicenceStatus.ERR_SYNC_REQUIRED, R.string.neteork_issue_to_download_map);
        messages.put(LicenceStatus.ERR_INSUFFICIENT_INFO, R.string.licence_is_invalid_insufficient_info);
        messages.put(LicenceStatus.ERR_INCORRECT_FORMAT, R.string.licence_is_invalid_incorrect_format);
        messages.put(LicenceStatus.ERR_INCORRECT_LICENCE_FILE, R.string.licence_is_invalid_incorrect_file);

        for (Map.Entry<LicenceStatus, Integer> message : messages.entrySet()) {
            assertEquals(message.getKey().name(), SdkHost.app().getString(message.getValue()),
                    coreApi.licenceManager().getLicenceStatusCode(message.getKey()));
        }
        // AWAITING_VERIFICATION is not an error and has no message.
        assertNull(coreApi.licenceManager().getLicenceStatusCode(LicenceStatus.AWAITING_VERIFICATION));
    }
}
