package com.calvitia.template_core.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitia.template_core.ui.base.BaseFragment;

/**
 * Login destination (login_fragment), reached after the welcome flow when the profile login is
 * enabled. Signing in is not part of this app, so the screen is empty.
 */
public class LoginFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return new FrameLayout(requireContext());
    }
}
