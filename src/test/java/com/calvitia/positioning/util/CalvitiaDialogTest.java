/*
 * Robolectric tests for CalvitiaDialog's static helpers on a bare AppCompatActivity: two-button
 * and one-button confirmations, a notice, and a text input dialog. The shared listener appends
 * each callback's name to heard and its dialog to dialogsHeard, so assertions check both the order
 * and which dialog reported. Each shown dialog is fetched with ShadowDialog.getLatestDialog.
 * Cancels and clicks whose effects are posted are followed by idling the main looper.
 */
package com.calvitia.positioning.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitia.positioning.R;
import com.calvitia.positioning.util.interfaces.DialogListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaDialogTest {
    private AppCompatActivity activity;
    /**
     * JUnit builds a new test instance per test method, so both lists start empty in each test.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<Dialog> dialogsHeard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void twoButtonDialogReportsEachButtonAndCancelAndStaysOpen() {
        CalvitiaDialog.show(activity, "Leave navigation?", "Leave", "Stay", true, listener());
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Leave navigation?", text(dialog, R.id.tv_popup_text));
        assertEquals("Leave", text(dialog, R.id.btn_popup_positive));
        assertEquals("Stay", text(dialog, R.id.btn_popup_negative));
        dialog.findViewById(R.id.btn_popup_positive).performClick();
        dialog.findViewById(R.id.btn_popup_negative).performClick();
        // In the two-button form, clicking either button reports the click but leaves the dialog
        // open.
        assertTrue(dialog.isShowing());
        // Cancelling a cancelable two-button dialog reports a negative click, which makes the
        // third entry.
        cancel(dialog);
        assertEquals(Arrays.asList("positive", "negative", "negative"), heard);
        assertSame(dialog, dialogsHeard.get(0));

        // Without a negative text only one button is left, and a dialog that is not cancelable
        // reports no cancel.
        CalvitiaDialog.show(activity, "Saved", "OK", "", false, listener());
        Dialog single = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, single.findViewById(R.id.btn_popup_negative).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.view_popup_middle_action_separator).getVisibility());
        cancel(single);
        // heard still has three entries, so cancelling this non-cancelable dialog reported
        // nothing.
        assertEquals(3, heard.size());
    }

    @Test
    public void oneButtonDialogsCloseThemselvesOnlyWhenTheyPromiseTo() {
        // The form without a negative text dismisses itself after the positive click.
        CalvitiaDialog.show(activity, "Location is off", "Settings", listener());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.btn_popup_negative).getVisibility());
        shown.findViewById(R.id.btn_popup_positive).performClick();
        assertEquals(Arrays.asList("positive"), heard);
        assertFalse(shown.isShowing());

        // With a null listener the positive click still closes the dialog without failing.
        CalvitiaDialog.show(activity, "Location is off", "OK", null);
        Dialog withoutListener = ShadowDialog.getLatestDialog();
        withoutListener.findViewById(R.id.btn_popup_positive).performClick();
        assertFalse(withoutListener.isShowing());

        // The notice reports through the given lambda. Its confirm button reports but leaves the
        // dialog showing, and cancelling it reports again, which gives the two "dismiss" entries.
        CalvitiaDialog.notify(activity, "Route saved", "Got it", true, dialog -> heard.add("dismiss"));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Route saved", text(notice, R.id.tv_popup_text));
        notice.findViewById(R.id.btn_confirm).performClick();
        assertTrue(notice.isShowing());
        cancel(notice);
        assertEquals(Arrays.asList("positive", "dismiss", "dismiss"), heard);
    }

    @Test
    public void inputStringReportsTheTypedTextOrNull() {
        List<String> answers = new ArrayList<>();

        CalvitiaDialog.inputString(activity, "Name this tag", "Tag name", "Save", "Skip", true, answers::add);
        // inputString builds an AlertDialog. Its EditText is found by walking the decor view, not
        // by an id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        assertEquals("Tag name", input.getHint().toString());
        input.setText("Bike rack");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work posted by the click before the next dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();

        CalvitiaDialog.inputString(activity, "Name this tag", "Tag name", "Save", "Skip", true, answers::add);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CalvitiaDialog.inputString(activity, "Name this tag", "Tag name", "Save", "Skip", true, answers::add);
        cancel(ShadowDialog.getLatestDialog());

        assertEquals(Arrays.asList("Bike rack", null, null), answers);
        // The first dialog closed after Save.
        assertFalse(dialog.isShowing());
    }

    /**
     * Each call returns a new listener, but every listener writes to the same two lists.
     */
    private DialogListener listener() {
        return new DialogListener() {
            @Override
            public void OnPositiveClick(Dialog dialog) {
                heard.add("positive");
                dialogsHeard.add(dialog);
            }

            @Override
            public void OnNegativeClick(Dialog dialog) {
                heard.add("negative");
                dialogsHeard.add(dialog);
            }
        };
    }

    /** The user backs out of the dialog. */
    private static void cancel(Dialog dialog) {
        // Dialog delivers its cancel and dismiss callbacks through a Handler message, so the
        // looper is idled before anything is asserted.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
