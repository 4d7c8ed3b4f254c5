// Stands in for Google sign-in, a sign-in service that cannot be had here: nobody is signed in.
package com.calvitia.template_core.managers;

import android.app.Activity;
import android.content.Intent;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.core.utils.Logger;
import com.calvitia.template_core.ui.login.LoginViewModel;

/**
 * User accounts of the app. Signing in with a Google account (request codes 10 for login, 20 for
 * logout) is a sign-in service this app does not include: the result is dropped and nobody is
 * signed in, so {@link PreferenceManager#getCalvitiaId()} stays null.
 */
public class UserAccountManager {

    private final CoreApi coreApi;

    public UserAccountManager(CoreApi coreApi) {
        this.coreApi = coreApi;
    }

    public void handleGoogleAccountAccessResult(Activity activity, Intent data, LoginViewModel loginViewModel, int requestCode) {
        Logger.w("handleGoogleAccountAccessResult: Google sign-in is not available (request %s)", requestCode);
    }
}
