/*
 * Presents the about choices as a dialog. Attributions opens AttributionActivity, while legal and
 * contact open browser links taken from string resources. Cancel or a tap on the background just
 * closes the dialog. Every handler ends with dismiss, so the dialog never stays open after a
 * choice.
 */
package com.calvitia.map.views.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.calvitia.map.R;
import com.calvitia.map.views.about.attribution.AttributionActivity;

public class AboutSettingsDialogFragment extends DialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.about_settings_dialog_fragment, container, false);

        // The root layout catches taps that land outside the buttons. Clickable buttons consume
        // their own clicks, so only background taps reach this listener.
        ConstraintLayout constraintLayout = view.findViewById(R.id.parent);
        constraintLayout.setOnClickListener(
                view1 -> onBackgroundClick(view1)
        );

        Button attributionsButton = view.findViewById(R.id.attributions);
        attributionsButton.setOnClickListener(
                view12 -> onAttributionsClick(view12)
        );

        Button legalButton = view.findViewById(R.id.legal);
        legalButton.setOnClickListener(
                view13 -> onLegalClick(view13)
        );

        Button contactUsButton = view.findViewById(R.id.contact);
        contactUsButton.setOnClickListener(
                view14 -> onContactClick(view14)
        );

        Button cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(
                view15 -> onCancelClick(view15)
        );

        return view;
    }

    /**
     * Each listener passes in the clicked view, but no handler uses it.
     */
    private void onAttributionsClick(View view) {
        startActivity(new Intent(getContext(), AttributionActivity.class));
        this.dismiss();
    }

    private void onLegalClick(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.link_term_of_service))));
        this.dismiss();
    }

    private void onContactClick(View view) {
        // Here contact opens the main site link in a browser, where AboutSettingFragment shows
        // ContactUsFragment instead.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.link_main_calvitia))));
        this.dismiss();
    }

    private void onCancelClick(View view) {
        this.dismiss();
    }

    private void onBackgroundClick(View view) {
        this.dismiss();
    }
}
