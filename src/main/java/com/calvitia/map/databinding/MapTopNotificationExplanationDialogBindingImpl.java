/*
 * Generated data binding for the top-notification explanation dialog: mapBindings walks the
 * inflated layout and fills a nine-slot view array, using the static id table to place each view.
 * The private constructor hands slots 1 to 8 to the superclass and keeps the root LinearLayout
 * from slot 0. mDirtyFlags, guarded by synchronizing on this, links invalidateAll,
 * hasPendingBindings and executeBindings; since nothing is bound, a rebind only clears it.
 */
package com.calvitia.map.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.calvitia.map.R;

/**
 * Fills MapTopNotificationExplanationDialogBinding from the inflated
 * layout/map_top_notification_explanation_dialog.xml, whose root carries the tag
 * "layout/map_top_notification_explanation_dialog_0". The views are found by id; no expressions are bound.
 */
public class MapTopNotificationExplanationDialogBindingImpl extends MapTopNotificationExplanationDialogBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot numbers start at 1 because mapBindings puts the root view in slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rl_missing_sensor_warning, 1);
        sViewsWithIds.put(R.id.rl_missing_sensor_warning_changing_floor_delay, 2);
        sViewsWithIds.put(R.id.rl_missing_sensor_warning_positioning_delay, 3);
        sViewsWithIds.put(R.id.tv_positioning_delay_sensor_lists, 4);
        sViewsWithIds.put(R.id.rl_unreliable_data_error, 5);
        sViewsWithIds.put(R.id.rl_missing_sensor_error, 6);
        sViewsWithIds.put(R.id.tv_error_missing_sensor_list, 7);
        sViewsWithIds.put(R.id.btn_dismiss, 8);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public MapTopNotificationExplanationDialogBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Nine slots: the root plus the eight views in the id table.
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private MapTopNotificationExplanationDialogBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The 0 means no observable local fields; the casts must follow the superclass
        // constructor's parameter order, so bindings[8], the dismiss button, comes first.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[8]
                , (android.widget.RelativeLayout) bindings[6]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.RelativeLayout) bindings[2]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.TextView) bindings[7]
                , (android.widget.TextView) bindings[4]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag that mapBindings read from the root; setRootTag then links the
        // root view to this binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the dirty flag at 0x1, so hasPendingBindings returns true until the first
        // executeBindings.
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
            // Clearing the flag is the whole rebind.
            mDirtyFlags = 0;
        }
        // No expressions to bind.
    }

    // dirty flag: 0x1L = invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;
}
