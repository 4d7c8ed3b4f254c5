/*
 * Shows an about screen with three tappable rows that open the terms page in a browser, open the
 * attribution activity, or show a contact screen in place. The terms and attribution paths, a
 * timer started when the view is built, and any pause all go through removeAboutFragments. That
 * method drops every AboutSettingFragment from the fragment manager in one animated transaction.
 * The contact row instead replaces this fragment's container with a ContactUsFragment.
 */
package com.calvitia.map.views.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.calvitia.map.R;
import com.calvitia.map.views.about.attribution.AttributionActivity;

import java.util.List;

public class AboutSettingFragment extends Fragment {
    /**
     * Captured in onCreate, while the fragment is attached, and used only to build the attribution
     * intent.
     */
    private Context context;

    private RelativeLayout termsLayout;
    private RelativeLayout attributionLayout;
    private RelativeLayout contactUsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_about_setting, container, false);

        termsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_terms_service);
        attributionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_attribution);
        contactUsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_contact_us);

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTermsOfService();
            }
        });

        attributionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAttribution();
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactUs();
            }
        });

        // Closes the about screen automatically after three seconds
        new CountDownTimer(3000, 3000) {

            // Interval and total are both 3000 ms, so ticks carry no work and only onFinish acts.
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                removeAboutFragments();
            }

        }.start();

        return rootView;
    }

    /**
     * Removes all AboutSettingFragment instances, not only this one, sliding them out. It returns
     * early when getFragmentManager is null, which happens once the fragment is detached; the
     * timer can finish after that.
     */
    final void removeAboutFragments() {
        if (getFragmentManager() == null) {
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.setCustomAnimations(
                R.anim.slide_down,
                R.anim.slide_up
        );

        List<Fragment> fragmentList = getFragmentManager().getFragments();
        for (Fragment frag : fragmentList) {
            if (frag instanceof AboutSettingFragment) {
                ft.remove(frag);
            }
        }
        // Committing after state has been saved throws IllegalStateException. Below STARTED the
        // transaction is built but never committed, so nothing is removed.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ft.commit();
        }

    }

    public void onContactUs() {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        if (getFragmentManager() == null) {
            return;
        }
        // For a fragment added to a container view, getId() is that container's id, so the
        // ContactUsFragment takes this fragment's place there.
        getFragmentManager().beginTransaction().replace(this.getId(), contactUsFragment).commit();
    }

    public void onTermsOfService() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.link_term_of_service))));
        // If no app can handle the link, startActivity throws ActivityNotFoundException before
        // this removal runs.
        removeAboutFragments();
    }

    public void onAttribution() {
        startActivity(new Intent(context, AttributionActivity.class));
        removeAboutFragments();
    }

    @Override
    public void onPause() {
        // Any pause, such as leaving for the browser or the attribution activity, also removes the
        // screen, so it is gone on return.
        removeAboutFragments();
        super.onPause();
    }

}
