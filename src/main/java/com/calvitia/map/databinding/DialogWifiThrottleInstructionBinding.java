package com.calvitia.map.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/dialog_wifi_throttle_instruction.xml, the full-screen Wi-Fi throttling help page. The layout
 * declares no variables; the binding only holds its views. {@link DialogWifiThrottleInstructionBindingImpl}
 * finds them in the inflated layout.
 */
public abstract class DialogWifiThrottleInstructionBinding extends ViewDataBinding {
    @NonNull
    public final Button btnClose;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final WebView webView;

    protected DialogWifiThrottleInstructionBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Button btnClose,
            ProgressBar progressBar,
            WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnClose = btnClose;
        this.progressBar = progressBar;
        this.webView = webView;
    }
}
