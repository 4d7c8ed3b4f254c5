/*
 * Static factories, one for each navigation action that leaves the first welcome screen. Each one
 * wraps a single action id and carries no arguments. NavController.navigate only accepts these
 * while the current destination knows the action.
 */
package com.calvitia.template_core.ui.welcome;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calvitia.template_core.R;

/**
 * Actions of this screen in the navigation graph, written as the Safe Args plugin writes them.
 */
public class WelcomeCalvitiaFragmentDirections {

    /**
     * Only the static factories are used; no instances are made.
     */
    private WelcomeCalvitiaFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionWelcomeCalvitiaFragmentToWelcomeIntroFragment() {
        // The id has to be an action of the current destination (or of a graph above it), or
        // navigate throws.
        return new ActionOnlyNavDirections(R.id.action_welcome_calvitia_fragment_to_welcome_intro_fragment);
    }

    @NonNull
    public static NavDirections actionWelcomeCalvitiaFragmentToWelcomeTermsFragment() {
        return new ActionOnlyNavDirections(R.id.action_welcome_calvitia_fragment_to_welcome_terms_fragment);
    }

    @NonNull
    public static NavDirections actionWelcomeCalvitiaFragmentToWelcomePrivacyPolicyFragment() {
        return new ActionOnlyNavDirections(R.id.action_welcome_calvitia_fragment_to_welcome_privacy_policy_fragment);
    }
}
