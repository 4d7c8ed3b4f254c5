package com.calvitia.template_core.ui.splash;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.calvitia.template_core.R;

/**
 * Actions of this screen in the navigation graph, written as the Safe Args plugin writes them.
 */
public class SplashScreenFragmentDirections {

    private SplashScreenFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionSplashScreenFragmentToLoginFragment() {
        return new ActionOnlyNavDirections(R.id.action_splash_screen_fragment_to_login_fragment);
    }
}
