/*
 * Builds the first welcome screen as three stacked buttons. Each button hands navigation to the
 * host through the listener, which is cast from the context in onAttach and cleared in onDetach.
 * The click lambdas read the field at click time, so they rely on the fragment still being
 * attached.
 */
package com.calvitia.template_core.ui.welcome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvitia.template_core.R;

import com.calvitia.template_core.ui.welcome.model.WelcomePageTheme;
import com.calvitia.template_core.ui.welcome.model.WelcomePagerModel;

/**
 * First welcome screen: goes on to the intro, or to the terms of use or privacy policy.
 * The host activity implements {@link WelcomeCalvitiaFragmentListener}.
 */
public class WelcomeCalvitiaFragment extends Fragment {

    /**
     * The host must implement this. Only the three navigate methods are called here.
     */
    public interface WelcomeCalvitiaFragmentListener {
        void navigateToWelcomeIntroFragment();

        void navigateToWelcomeTermsFragment();

        void navigateToWelcomePrivacyPolicyFragment();

        WelcomePagerModel getWelcomeScreenDetails();

        WelcomePageTheme getWelcomePageThemeDetail();
    }

    private WelcomeCalvitiaFragmentListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails with a ClassCastException at attach time if the host does not implement the
        // interface.
        listener = (WelcomeCalvitiaFragmentListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment no longer holds on to the activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Buttons appear top to bottom in the order of the add calls.
        return new WelcomeButtons(requireContext())
                .add(R.string.template_welcome_continue, v -> listener.navigateToWelcomeIntroFragment())
                .add(R.string.template_terms_of_use, v -> listener.navigateToWelcomeTermsFragment())
                .add(R.string.template_privacy_policy, v -> listener.navigateToWelcomePrivacyPolicyFragment())
                .view();
    }
}
