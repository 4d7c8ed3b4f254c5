package com.calvitia.template_core.managers;

import android.app.Activity;
import android.content.Intent;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthLogin;
import com.calvitia.positioning.cppObjects.modules.network.Login.AuthenticationManager;
import com.calvitia.template_core.R;
import com.calvitia.template_core.ui.login.LoginViewModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

/**
 * User accounts of the app. Reads the result of Google sign-in (request codes 10 for login, 20 for
 * choosing another account after signing out) and, with an account, logs in through the SDK's
 * {@link AuthenticationManager}. The outcome goes to the login screen's {@link LoginViewModel}; a
 * login the server accepts stores the account as {@link PreferenceManager#getCalvitiaId()}.
 */
public class UserAccountManager {

    private final CoreApi coreApi;

    public UserAccountManager(CoreApi coreApi) {
        this.coreApi = coreApi;
    }

    public void handleGoogleAccountAccessResult(Activity activity, Intent data, LoginViewModel loginViewModel, int requestCode) {
        GoogleSignInAccount account;
        try {
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            loginViewModel.setLoginMessage(activity.getString(R.string.template_login_cancelled));
            return;
        }
        AuthLogin.Request request = new AuthLogin.Request();
        request.email = account.getEmail();
        AuthenticationManager.getInstance(activity).login(request, response -> {
            if (response != null && (response.getResult() == 0 || response.getResult() == 1)) {
                PreferenceManager.getInstance(activity).setCalvitiaId(account.getId());
                loginViewModel.setLoginMessage(activity.getString(R.string.template_login_signed_in, request.email));
            } else {
                loginViewModel.setLoginMessage(activity.getString(R.string.template_login_refused));
            }
        });
    }
}
