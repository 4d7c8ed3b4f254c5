/*
 * Builds the welcome-flow privacy screen: a web page filling the upper space, with a back button
 * below it. The back button hands navigation to the host through the listener, which is cast in
 * onAttach and cleared in onDetach.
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

/**
 * Privacy policy in the welcome flow: shows its page (the URL setting link_privacy_policy), and returns to the
 * first welcome screen.
 * The host activity implements {@link WelcomePrivacyPolicyFragmentListener}.
 */
public class WelcomePrivacyPolicyFragment extends Fragment {

    /**
     * The host must implement this, or the cast in onAttach fails.
     */
    public interface WelcomePrivacyPolicyFragmentListener {
        void navigateToWelcomeCalvitiaFragment();
    }

    private WelcomePrivacyPolicyFragmentListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (WelcomePrivacyPolicyFragmentListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the detached fragment stops referencing the activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // page is added before the button, so the web view's weight gives it all the height the
        // button does not use.
        return new WelcomeButtons(requireContext())
                .page(getString(R.string.link_privacy_policy))
                .add(R.string.template_welcome_back, v -> listener.navigateToWelcomeCalvitiaFragment())
                .view();
    }
}
