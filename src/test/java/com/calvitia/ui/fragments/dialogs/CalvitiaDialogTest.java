/*
 * Robolectric tests of CalvitiaDialog's two entry points on a bare activity. show asks a question
 * with positive and negative buttons and reports the tap to a DialogListener. notify shows a
 * message with one confirming button and reports to a NotificationListener. Each test finds the
 * dialog through ShadowDialog, reads its text and button labels by view id, taps a button, and
 * checks what the listener heard.
 */
package com.calvitia.ui.fragments.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.DialogListener;
import com.calvitia.ui.interfaces.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalvitiaDialogTest {

    @Test
    public void showAsksAndReportsTheButtonTapped() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> heard = new ArrayList<>();

        CalvitiaDialog.show(activity, "Delete the map data?", "Delete", "Keep", true, new DialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // The listener dismisses the dialog itself; the test later checks that it is no
                // longer showing.
                heard.add("positive");
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick(Dialog dialog) {
                heard.add("negative");
                dialog.dismiss();
            }
        });

        // The latest dialog Robolectric saw shown is the one that show just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete the map data?", ((TextView) dialog.findViewById(R.id.tv_popup_text)).getText().toString());
        Button positive = dialog.findViewById(R.id.btn_popup_positive);
        Button negative = dialog.findViewById(R.id.btn_popup_negative);
        assertEquals("Delete", positive.getText().toString());
        assertEquals("Keep", negative.getText().toString());
        positive.performClick();
        // Runs pending main-looper work so the click's effects have happened before heard and
        // isShowing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive"), heard);
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void notifyShowsTheMessageUntilConfirmed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Dialog> dismissed = new ArrayList<>();

        // The cast gives the method reference its listener type; dismissed collects whatever
        // Dialog the listener receives.
        CalvitiaDialog.notify(activity, "Map data removed", "OK", false, (NotificationListener) dismissed::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Map data removed", ((TextView) dialog.findViewById(R.id.tv_popup_text)).getText().toString());
        Button ok = dialog.findViewById(R.id.btn_confirm);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // The listener is handed the same dialog that was shown, exactly once.
        assertEquals(List.of(dialog), dismissed);
    }
}
