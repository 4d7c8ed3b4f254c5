/*
 * Takes one tag through its whole life on property 1. The tags button opens the list in the bottom
 * sheet, and Create goes through ChooseUserPositionFragment to the creation dialog. The same
 * dialog serves edits from the tag's detail and from a list row. A second tag with an existing
 * name must be refused by a toast while its dialog stays open. Deletion goes through a
 * confirmation dialog. Helpers find each screen by its container or tag, and every check polls
 * with MapScreenHost.waitFor, since sheets and dialogs are swapped after delayed posts.
 */
package com.calvitia.ui.map;

import static com.calvitia.ui.map.MapScreenHost.row;
import static com.calvitia.ui.map.MapScreenHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.testing.SdkHost;
import com.calvitia.ui.R;
import com.calvitia.ui.map.tags.TagCreationDialogFragment;
import com.calvitia.ui.map.tags.TagDetailFragment;
import com.calvitia.ui.map.tags.TagsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's tags, from the tags button of the map screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTagsTest {

    @Test
    public void tagIsCreatedListedKeptOrRenamedAndDeletedAndADuplicateNameIsRejected() throws Exception {
        MapScreenHost host = MapScreenHost.startBehindLicence(1);
        host.mapFragment().requireView().findViewById(R.id.mapTags).performClick();
        View list = tagsList(host);

        createTagAtTheMapCentre(host, list, "Meeting point");
        // titles joins the row titles, so a list with one tag gives exactly its name.
        assertTrue(MapScreenHost.waitFor(() -> titles(host).equals("Meeting point"), 5_000));

        // A second tag of the same name is refused and its dialog stays open.
        createTagAtTheMapCentre(host, tagsList(host), "Meeting point");
        // The refusal is observed only through the latest toast's text.
        assertTrue(MapScreenHost.waitFor(() -> SdkHost.app().getString(R.string.duplicate_tag_name)
                .equals(ShadowToast.getTextOfLatestToast()), 5_000));
        assertNotNull(creationDialog(host));
        // Cancel must dismiss the dialog so the next steps start from the list.
        creationDialog(host).requireView().findViewById(R.id.btnCancel).performClick();
        assertTrue(MapScreenHost.waitFor(() -> creationDialog(host) == null, 5_000));

        // Editing from the tag's detail and keeping its name saves it.
        ShadowToast.reset();
        row(tagsList(host).findViewById(R.id.rvTags), 0).performClick();
        assertTrue(MapScreenHost.waitFor(() -> detail(host) != null
                && "Meeting point".equals(text(detail(host), R.id.tvTitle)), 5_000));
        detail(host).findViewById(R.id.btnEdit).performClick();
        assertTrue(MapScreenHost.waitFor(() -> creationDialog(host) != null && creationDialog(host).getView() != null, 5_000));
        assertEquals("Meeting point", ((EditText) creationDialog(host).requireView().findViewById(R.id.etName)).getText().toString());
        // Saving a tag under its own unchanged name must not be taken as a duplicate. The check
        // below only requires that the duplicate toast is not the latest.
        creationDialog(host).requireView().findViewById(R.id.btnSave).performClick();
        assertTrue(MapScreenHost.waitFor(() -> creationDialog(host) == null, 5_000));
        assertNotEquals(SdkHost.app().getString(R.string.duplicate_tag_name), ShadowToast.getTextOfLatestToast());

        // Renamed from the list.
        row(tagsList(host).findViewById(R.id.rvTags), 0).findViewById(R.id.btnEdit).performClick();
        assertTrue(MapScreenHost.waitFor(() -> creationDialog(host) != null && creationDialog(host).getView() != null, 5_000));
        ((EditText) creationDialog(host).requireView().findViewById(R.id.etName)).setText("Quiet corner");
        creationDialog(host).requireView().findViewById(R.id.btnSave).performClick();
        assertTrue(MapScreenHost.waitFor(() -> titles(host).equals("Quiet corner"), 5_000));

        // Deleted from its detail, after confirming.
        row(tagsList(host).findViewById(R.id.rvTags), 0).performClick();
        assertTrue(MapScreenHost.waitFor(() -> detail(host) != null
                && "Quiet corner".equals(text(detail(host), R.id.tvTitle)), 5_000));
        detail(host).findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no tags left, titles gives "" and the list's error view is shown.
        assertTrue(MapScreenHost.waitFor(() -> titles(host).isEmpty()
                && tagsList(host).findViewById(R.id.errorView).getVisibility() == View.VISIBLE, 5_000));
    }

    /** Create in the list, set the position at the map's centre, name the tag and save. */
    private static void createTagAtTheMapCentre(MapScreenHost host, View list, String name) {
        // Create hands over to choosing a position in the bottom sheet; setting it opens the
        // creation dialog.
        list.findViewById(R.id.tagsCreate).performClick();
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof ChooseUserPositionFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));
        host.childIn(R.id.map_bottom_sheet_container).requireView().findViewById(R.id.btnSetLocation).performClick();
        assertTrue(MapScreenHost.waitFor(() -> creationDialog(host) != null && creationDialog(host).getView() != null, 5_000));
        ((EditText) creationDialog(host).requireView().findViewById(R.id.etName)).setText(name);
        // There is no wait after saving, so callers check the outcome themselves, either a new
        // title or a refusal toast.
        creationDialog(host).requireView().findViewById(R.id.btnSave).performClick();
    }

    private static View tagsList(MapScreenHost host) {
        assertTrue(MapScreenHost.waitFor(() -> host.childIn(R.id.map_bottom_sheet_container) instanceof TagsListFragment
                && host.childIn(R.id.map_bottom_sheet_container).getView() != null, 5_000));
        return host.childIn(R.id.map_bottom_sheet_container).requireView();
    }

    /** The titles the tags list shows, comma-separated ("" when none or when it is not shown). */
    private static String titles(MapScreenHost host) {
        Fragment fragment = host.childIn(R.id.map_bottom_sheet_container);
        // Gives "-" while the list is not in the sheet or has no view. That equals neither a tag
        // title checked here nor "", so the waits keep polling.
        if (!(fragment instanceof TagsListFragment) || fragment.getView() == null) {
            return "-";
        }
        RecyclerView rows = fragment.requireView().findViewById(R.id.rvTags);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // A comma precedes every title but the first, so tags A and B give "A,B".
            titles.append(i > 0 ? "," : "").append(text(row(rows, i), R.id.tagItemTitle));
        }
        return titles.toString();
    }

    private static View detail(MapScreenHost host) {
        Fragment fragment = host.childIn(R.id.map_bottom_sheet_container);
        // Null while another fragment occupies the sheet; otherwise the detail's view, which may
        // still be null before it is created.
        return fragment instanceof TagDetailFragment ? fragment.getView() : null;
    }

    private static TagCreationDialogFragment creationDialog(MapScreenHost host) {
        // Found by tag among MapFragment's children; null once dismissed, which the waits use to
        // tell that the dialog closed.
        return (TagCreationDialogFragment) host.mapFragment().getChildFragmentManager()
                .findFragmentByTag(TagCreationDialogFragment.TAG);
    }
}
