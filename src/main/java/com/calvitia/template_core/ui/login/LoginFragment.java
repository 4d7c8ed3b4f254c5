/*
 * Builds the login screen in code: a vertical column with two buttons and a message line. Both
 * buttons launch Google's sign-in intent through the activity, so the result reaches the activity
 * and not this fragment; the second button signs out first. The message line shows whatever the
 * activity posts to the shared view model.
 */
package com.calvitia.template_core.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.calvitia.template_core.R;
import com.calvitia.template_core.ui.base.BaseFragment;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Login destination (login_fragment), reached after the welcome flow when the profile login is
 * enabled. It starts Google sign-in for the activity (request code 10; 20 after signing out, to
 * choose another account), whose result UserAccountManager reads, and shows the activity's
 * LoginViewModel message about it.
 */
public class LoginFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Asks for the default sign-in data plus the e-mail address; both click handlers share
        // this one client.
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(requireActivity(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        Button signIn = new Button(requireContext());
        signIn.setText(R.string.template_login_google);
        // Started on the activity, so the result comes to the activity's onActivityResult and not
        // to this fragment's.
        signIn.setOnClickListener(v -> requireActivity().startActivityForResult(googleSignInClient.getSignInIntent(), 10));
        column.addView(signIn);
        Button otherAccount = new Button(requireContext());
        otherAccount.setText(R.string.template_login_other_account);
        // addOnCompleteListener runs whether signing out succeeded or failed, so the sign-in
        // intent still opens after a failed sign-out.
        otherAccount.setOnClickListener(v -> googleSignInClient.signOut().addOnCompleteListener(task ->
                requireActivity().startActivityForResult(googleSignInClient.getSignInIntent(), 20)));
        column.addView(otherAccount);
        TextView message = new TextView(requireContext());
        column.addView(message);

        // No factory is passed and the constructor is private, so the activity must already have
        // made this view model with createProvider; observing with the view's lifecycle drops the
        // observer when the view is destroyed.
        new ViewModelProvider(requireActivity()).get(LoginViewModel.class).getLoginMessage()
                .observe(getViewLifecycleOwner(), message::setText);
        return column;
    }
}
