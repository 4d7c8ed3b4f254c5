/*
 * Robolectric tests for PermissionChecks, driven through shadow permissions, the shadow
 * LocationManager and shadow rationale flags. Granted permissions run the callback and register
 * network location updates, and a disabled provider shows a snackbar with an Enable action. Denied
 * permissions go through a disclosure dialog, a request with code 103, a rationale dialog and a
 * retry with 104. A second denial stores "permission_fully_denied" and offers app settings. The
 * rationale text depends on which permissions want one. Bluetooth that is off leads to its
 * settings. grantedCalls counts callback runs, and every instance is built through newChecks.
 */
package com.calvitia.positioning.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.calvitia.positioning.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionChecksTest {
    /**
     * The order here matches DENIED and GRANTED index by index, and the system request is expected
     * to list the permissions in this same order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_SCAN};
    /**
     * One result per entry of PERMISSIONS. The arrays are handed straight to
     * onRequestPermissionsResult.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    private AppCompatActivity activity;
    private LocationManager locationManager;
    /**
     * Incremented by the callback passed in newChecks. It starts at 0 in each test because each
     * test gets a new instance.
     */
    private int grantedCalls;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void grantedPermissionsStartLocationUpdatesAndALostProviderShowsTheSnackbar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PermissionChecks checks = newChecks();

        checks.processPermissionChecks();

        assertEquals(1, grantedCalls);
        // Exactly one listener on the network provider shows that updates were registered once.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // Turning the provider off, then idling, lets the provider-change callback run and show
        // the snackbar.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        // findTextView only matches visible views, so this finds the snackbar message only while
        // it is shown.
        TextView snackbarText = findTextView(activity.findViewById(android.R.id.content), activity.getString(R.string.request_location));
        assertNotNull(snackbarText);
        TextView enable = findTextView(activity.findViewById(android.R.id.content), activity.getString(R.string.enable));
        enable.performClick();
        // The Enable action opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Runs main-looper work due within the next second, so the snackbar is gone before the
        // following check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(findTextView(activity.findViewById(android.R.id.content), activity.getString(R.string.request_location)));
    }

    @Test
    public void deniedPermissionsAreAskedForAgainUntilARetryIsDeniedThenSettingsAreOffered() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        PermissionChecks checks = newChecks();

        // No rationale yet: the disclosure explains, then the system is asked (normal request).
        checks.processPermissionChecks();
        // Idling lets the disclosure fragment be committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        clickPositive(disclosure());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first request uses code 103 and asks for all three permissions.
        assertEquals(103, request.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

        // Denied once, and the system now wants a rationale: it is shown, then a retry request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // True means the code was handled. Codes 103 and 104 are handled here, and 105 is not.
        assertTrue(checks.onRequestPermissionsResult(103, PERMISSIONS, DENIED));
        assertEquals(activity.getString(R.string.permission_location_rationale_message), latestDialogText());
        latestDialogButton(R.id.btn_popup_positive).performClick();
        // Confirming the rationale sends the retry request with code 104.
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The retry is denied: from now on only the app's settings are offered.
        assertTrue(checks.onRequestPermissionsResult(104, PERMISSIONS, DENIED));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("permission_fully_denied", false));
        assertEquals(activity.getString(R.string.permission_location_disabled_msg), latestDialogText());
        latestDialogButton(R.id.btn_popup_positive).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" plus this app's name, which points the settings screen at this
        // app.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Granted in the end: location updates start and the denial is forgotten.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertTrue(checks.onRequestPermissionsResult(104, PERMISSIONS, GRANTED));
        // One call in total: no earlier step in this test ran the callback.
        assertEquals(1, grantedCalls);
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // The default is true, so reading false shows the flag was written as false, not removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("permission_fully_denied", true));
        // Code 105 is not one of the handled request codes, so the result is false.
        assertFalse(checks.onRequestPermissionsResult(105, PERMISSIONS, GRANTED));
    }

    @Test
    public void theRationaleNamesWhatTheSystemAsksToExplain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        List<String> messages = new ArrayList<>();
        // Each pair is (fine location, Bluetooth advertise) rationale. Both true gives the
        // combined message, location alone gives the location message, and Bluetooth alone gives
        // the Bluetooth message. BLUETOOTH_SCAN is never set.
        boolean[][] rationales = {{true, true}, {true, false}, {false, true}};
        for (boolean[] rationale : rationales) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, rationale[0]);
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_ADVERTISE, rationale[1]);
            // Each round uses a new instance. Dialogs pile up, and latestDialogText reads the
            // newest one.
            newChecks().processPermissionChecks();
            messages.add(latestDialogText());
        }

        assertEquals(Arrays.asList(activity.getString(R.string.permission_location_and_bluetooth_rationale_message),
                activity.getString(R.string.permission_location_rationale_message),
                activity.getString(R.string.permission_bluetooth_rationale_message)), messages);
        // Any rationale leads to a retry request, whose denial sets the fully-denied flag.
        latestDialogButton(R.id.btn_popup_positive).performClick();
        assertEquals(104, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void bluetoothThatIsOffIsOfferedToBeSwitchedOn() {
        // Only BLUETOOTH_CONNECT is granted, and the adapter is switched off through its shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        PermissionChecks checks = newChecks();

        // false with the adapter off, and the method shows an AlertDialog whose message asks to
        // enable Bluetooth.
        assertFalse(checks.checkBluetoothPermissions());
        androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.enable_bluetooth_improve_accuracuy),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the click's effect has run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Apps can't switch Bluetooth on themselves on API 31 and above: the settings open.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private PermissionChecks newChecks() {
        // The content root is passed as the view PermissionChecks gets. The callback only counts
        // calls.
        return new PermissionChecks(activity, activity.findViewById(android.R.id.content), () -> grantedCalls++);
    }

    /**
     * The disclosure is looked up by its TAG, and the test fails here if it was not added.
     */
    private DialogFragment disclosure() {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PermissionDisclosureDialogFragment.TAG);
        assertNotNull(fragment);
        return fragment;
    }

    private static void clickPositive(DialogFragment fragment) {
        ((androidx.appcompat.app.AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the newest dialog is showing, then reads its tv_popup_text.
     */
    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_popup_text)).getText().toString();
    }

    private static Button latestDialogButton(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given string. A hidden match
     * is skipped, and null means there is no visible match.
     */
    private static TextView findTextView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
