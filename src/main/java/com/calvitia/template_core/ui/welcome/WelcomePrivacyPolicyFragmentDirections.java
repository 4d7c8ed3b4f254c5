package com.calvitia.template_core.ui.welcome;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calvitia.template_core.R;

/**
 * Actions of this screen in the navigation graph, written as the Safe Args plugin writes them.
 */
public class WelcomePrivacyPolicyFragmentDirections {

    private WelcomePrivacyPolicyFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionWelcomePrivacyPolicyFragmentToWelcomeCalvitiaFragment() {
        return new ActionOnlyNavDirections(R.id.action_welcome_privacy_policy_fragment_to_welcome_calvitia_fragment);
    }
}
