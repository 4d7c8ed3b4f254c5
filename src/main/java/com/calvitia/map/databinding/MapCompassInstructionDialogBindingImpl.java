/*
 * Builds the compass-dialog binding from its inflated root. mapBindings collects the root and
 * three views into a four-slot array, the private constructor hands them to the superclass and
 * keeps the root, and invalidateAll then flags a pending bind. Because there are no expressions,
 * executeBindings only clears that flag, after which hasPendingBindings answers false.
 */
package com.calvitia.map.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.calvitia.map.R;

/**
 * Fills MapCompassInstructionDialogBinding from the inflated layout/map_compass_instruction_dialog.xml, whose
 * root carries the tag "layout/map_compass_instruction_dialog_0". The views are found by id; no expressions are
 * bound.
 */
public class MapCompassInstructionDialogBindingImpl extends MapCompassInstructionDialogBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_compass, 1);
        sViewsWithIds.put(R.id.tv_compass_instruction, 2);
        // These are slot numbers into the mapBindings array. Slot 0 is taken by the root, which is
        // why the array size passed below is 4 rather than 3.
        sViewsWithIds.put(R.id.btn_dismiss, 3);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public MapCompassInstructionDialogBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root,
                mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private MapCompassInstructionDialogBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The arguments follow the superclass parameter order, not the slot order. Slot 3
        // (btn_dismiss) is passed first as btnDismiss, and slot 1 comes second as ivCompass.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[3]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[2]
        );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last so that the flag is raised only once every field is set. It replaces the
        // all-ones initial value with the single invalidate-all bit.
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
