package com.calvitia.template_core.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calvitia.template_core.ui.base.BaseFragment;

/**
 * A web page of the settings screen (privacy_policy_fragment, terms_of_user_policy_fragment): loads
 * the URL that the string resource of its "urlRes" argument holds.
 */
public class WebPageFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.loadUrl(getString(requireArguments().getInt("urlRes")));
        return webView;
    }
}
