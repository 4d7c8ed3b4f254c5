/*
 * Turns the inflated help-page layout into a ready binding in one pass. The public constructor
 * runs mapBindings over the root with four slots, and the private constructor casts those slots
 * into the superclass fields and the root field, then marks everything dirty. The dirty flag is
 * the only state and is guarded by the instance lock: invalidateAll raises it, executeBindings
 * lowers it, and hasPendingBindings reports it.
 */
package com.calvitia.map.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.calvitia.map.R;

/**
 * Fills DialogWifiThrottleInstructionBinding from the inflated layout/dialog_wifi_throttle_instruction.xml,
 * whose root carries the tag "layout/dialog_wifi_throttle_instruction_0". The views are found by id; no
 * expressions are bound.
 */
public class DialogWifiThrottleInstructionBindingImpl extends DialogWifiThrottleInstructionBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The values are slot numbers in the array built by mapBindings. Slot 0 holds the root, so
        // three ids need four slots; for example, web_view lands in slot 2 and becomes webView.
        sViewsWithIds.put(R.id.btn_close, 1);
        sViewsWithIds.put(R.id.web_view, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
    }

    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public DialogWifiThrottleInstructionBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // mapBindings must run before any field is set, because the final superclass fields can
        // only be filled through the super call in the private constructor.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DialogWifiThrottleInstructionBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[1]
                , (android.widget.ProgressBar) bindings[3]
                , (android.webkit.WebView) bindings[2]
        );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout tag by which the root was found, so that setRootTag can attach this
        // binding to the root instead.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout has no variables, so there is nothing to set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // No expressions to bind.
    }

    // dirty flag: 0x1L = invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
