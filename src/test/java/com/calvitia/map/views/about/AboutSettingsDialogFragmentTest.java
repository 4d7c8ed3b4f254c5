/*
 * Robolectric tests of the About dialog and the attributions screen it opens. The helper `tap`
 * hosts a new dialog in a new activity for each button. It clicks the button, checks that the
 * dialog has been removed, and returns the intent that was started, if any. The second test builds
 * the attributions activity and goes down its nested fragments to the library list. It waits for
 * the list to load, then checks that a header comes first and every later row is a library.
 */
package com.calvitia.map.views.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.backend.BackendServer;
import com.calvitia.map.R;
import com.calvitia.map.views.about.attribution.AttributionActivity;
import com.calvitia.map.views.about.attribution.AttributionSettingsFragment;
import com.calvitia.testing.SdkHost;
import com.mikepenz.aboutlibraries.ui.item.HeaderItem;
import com.mikepenz.aboutlibraries.ui.item.LibraryItem;
import com.mikepenz.fastadapter.FastAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The About menu (dialog) and the attributions screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsDialogFragmentTest {

    /** Shows the About dialog, taps the button and gives what it started; the dialog is gone. */
    private static Intent tap(int button) {
        // A new activity for each tap keeps results apart. `getNextStartedActivity` sees only what
        // this click started, and the "about" tag lookup cannot find a dialog left over from an
        // earlier call.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AboutSettingsDialogFragment about = new AboutSettingsDialogFragment();
        about.show(activity.getSupportFragmentManager(), "about");
        // `show()` commits the fragment transaction later, so the view does not exist straight
        // away. Clicking before it appears would dereference null.
        SdkHost.waitFor(() -> about.getView() != null, 5_000);
        about.getView().findViewById(button).performClick();
        // Idling the main looper runs what the click queued, such as the dismissal and the start
        // request. The checks that follow depend on this.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("about"));
        // Gives null when the button started no activity; the cancel test below relies on this.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theButtonsOpenTheAttributionsAndTheLinks() {
        // Attributions is an explicit in-app component. Legal and contact, tested next, are
        // `ACTION_VIEW` intents on server addresses.
        assertEquals(AttributionActivity.class.getName(), tap(R.id.attributions).getComponent().getClassName());

        Intent legal = tap(R.id.legal);
        assertEquals(Intent.ACTION_VIEW, legal.getAction());
        // Both links are built from `BackendServer.BASE_URL`: legal appends "/terms-of-service"
        // and contact appends only "/".
        assertEquals(BackendServer.BASE_URL + "/terms-of-service", legal.getDataString());

        Intent contact = tap(R.id.contact);
        assertEquals(Intent.ACTION_VIEW, contact.getAction());
        assertEquals(BackendServer.BASE_URL + "/", contact.getDataString());

        // Cancel dismisses the dialog and starts nothing, so `tap` returns null.
        assertNull(tap(R.id.cancel));
    }

    @Test
    public void theAttributionsScreenListsTheLibraries() {
        AttributionActivity activity = Robolectric.buildActivity(AttributionActivity.class).setup().get();

        // The activity puts its fragment straight into `android.R.id.content`. That fragment holds
        // the library list in its child fragment manager under `R.id.fl_attribution`, so the list
        // sits two fragment levels down.
        Fragment attributions = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(attributions instanceof AttributionSettingsFragment);
        Fragment libraries = attributions.getChildFragmentManager().findFragmentById(R.id.fl_attribution);
        assertTrue(SdkHost.waitWhileTimePasses(() -> libraries.getView() != null, 5_000));
        // The fragment's layout may wrap the list, so `find` searches the whole view tree instead
        // of assuming the root is the `RecyclerView`.
        RecyclerView list = find(libraries.getView());
        // The adapter is filled asynchronously. More than one item means at least one library has
        // arrived beside the header, so the loop below has rows to check.
        assertTrue(SdkHost.waitWhileTimePasses(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 10_000));
        // The app's header (name, version) above the libraries.
        FastAdapter<?> adapter = (FastAdapter<?>) list.getAdapter();
        assertTrue(adapter.getItem(0) instanceof HeaderItem);
        // Every row from index 1 to the end must be a library; a second header or any other item
        // type fails the test.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getItem(i) instanceof LibraryItem);
        }
    }

    /**
     * Depth-first, pre-order search. A `RecyclerView` is returned at once. A `ViewGroup`'s
     * children are searched in index order and the first match wins, so for a root `FrameLayout`
     * with children [`TextView`, `RecyclerView`] the second child is returned. Leaf views yield
     * null.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a plain view, or for a group none of whose descendants is a `RecyclerView`.
        return null;
    }
}
