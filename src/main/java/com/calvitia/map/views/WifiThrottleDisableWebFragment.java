/*
 * Full-screen dialog that shows a web help page about Wi-Fi throttling, choosing a page for the
 * device maker when the server has one. On view creation it shows a spinner, derives the maker
 * name from Build fields and sends a HEAD request for the maker URL; the OkHttp callback posts
 * back to the UI thread, which loads that URL or falls back to the default page. The close button
 * dismisses the dialog and notifies a listener taken from the host activity or parent fragment.
 */
package com.calvitia.map.views;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.calvitia.map.R;
import com.calvitia.map.databinding.DialogWifiThrottleInstructionBinding;
import com.calvitia.positioning.core.network.WebApiClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WifiThrottleDisableWebFragment extends DialogFragment {

    public static final String TAG = "WifiThrottleDisableWebFragment";

    public interface WifiThrottleDisableWebFragmentListener {
        void onWifiDisableFragmentClose();
    }

    private WifiThrottleDisableWebFragment.WifiThrottleDisableWebFragmentListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefers the hosting activity as listener, then the parent fragment; if neither
        // implements the interface the listener stays null and closing only dismisses.
        if (context instanceof WifiThrottleDisableWebFragment.WifiThrottleDisableWebFragmentListener) {
            listener = (WifiThrottleDisableWebFragment.WifiThrottleDisableWebFragmentListener) getActivity();
        } else if (getParentFragment() instanceof WifiThrottleDisableWebFragmentListener) {
            listener = (WifiThrottleDisableWebFragment.WifiThrottleDisableWebFragmentListener) getParentFragment();
        }
    }

    private Handler uiHandler;
    private OkHttpClient okHttpClient;
    private String wifiThrottleSettingUrl;

    public static WifiThrottleDisableWebFragment newInstance() {
        final Bundle args = new Bundle();
        final WifiThrottleDisableWebFragment fragment = new WifiThrottleDisableWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private DialogWifiThrottleInstructionBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);

        // For extracting any parameters passed to new instance of this class.
        Bundle bundle = getArguments();
        // Created on the thread running onCreate, so posts from network callbacks run there, where
        // views may be touched.
        uiHandler = new Handler();
        okHttpClient = WebApiClient.getInstance().getOkHttpClient();
        wifiThrottleSettingUrl = getString(R.string.wifi_throttle_setting_url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_wifi_throttle_instruction, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The spinner shows and the web view stays hidden until showWebView picks a URL.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.webView.setVisibility(View.INVISIBLE);

        binding.btnClose.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onWifiDisableFragmentClose();
            }
        });

        String makeName = getMakeName();
        if (makeName != null) {
            callMakeUrlAndContinue(makeName);
        } else {
            fallbackToDefaultUrl();
        }
    }

    private void callMakeUrlAndContinue(String makeName) {
        // Check whether a make-specific help page exists before showing it.
        final String baseUrl = wifiThrottleSettingUrl + "make/%s/";
        // E.g. a maker of "Samsung" requests the base URL followed by make/samsung/.
        String url = String.format(baseUrl, makeName.toLowerCase());

        // A HEAD request only asks whether the page exists, without downloading its body.
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks off the main thread, so every outcome is posted to
                // uiHandler before views change.
                uiHandler.post(this::fallbackOnFailure);
            }

            private void fallbackOnFailure() {
                fallbackToDefaultUrl();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing releases the connection; the status code read next is still available.
                response.close();
                // Any 2xx status shows the maker page; any other status falls back to the default
                // page, just as a failed call does.
                if (response.isSuccessful()) {
                    uiHandler.post(() -> showUrl(url));
                } else {
                    uiHandler.post(this::fallbackToDefaultUrl);
                }
            }

            // These private helpers share names with the fragment's methods, so the call is
            // qualified with the outer instance to reach them.
            private void fallbackToDefaultUrl() {
                WifiThrottleDisableWebFragment.this.fallbackToDefaultUrl();
            }

            private void showUrl(String url) {
                WifiThrottleDisableWebFragment.this.showWebView(url);
            }
        });
    }

    private void fallbackToDefaultUrl() {
        String url = wifiThrottleSettingUrl + "make/default/";
        showWebView(url);
    }

    private void showWebView(final String url) {
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.webView.setVisibility(View.VISIBLE);

        // Clears the WebView cache, disk files included, before loading so the page is fetched
        // afresh.
        binding.webView.clearCache(true);
        binding.webView.loadUrl(url);
    }

    private String getMakeName() {
        String manu = Build.MANUFACTURER;
        // Uses the brand when the manufacturer reads "unknown", and returns null if that also
        // reads "unknown", which sends onViewCreated to the default page.
        if (manu.equals("unknown")) {
            manu = Build.BRAND;
        }
        if (manu.equals("unknown")) {
            manu = null;
        }
        return manu;
    }
}
