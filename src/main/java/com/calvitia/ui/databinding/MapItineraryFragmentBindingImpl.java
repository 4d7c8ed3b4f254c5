/*
 * Connects an ItineraryAdapter variable to the destinations RecyclerView and hands the layout's
 * buttons to the base class. Calling setAdapter or invalidateAll sets a dirty bit and requests a
 * rebind. Later, executeBindings takes and clears the bits under the object's lock and, when
 * either bit is set, gives the current adapter to the list. The constructor keeps a fixed order:
 * views are mapped into an array, cast into the base fields, their tags cleared, the binding
 * attached to the root, and a full pass scheduled.
 */
package com.calvitia.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.ui.BR;
import com.calvitia.ui.R;

/**
 * Binds layout/map_itinerary_fragment.xml: finds the views from the root tagged
 * "layout/map_itinerary_fragment_0" and fills them from the variables when bindings run.
 */
public class MapItineraryFragmentBindingImpl extends MapItineraryFragmentBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each value is the slot that view fills in the bindings array; slots 0 and 1, the root layout
    // and the destinations list, have no id entry here.
    sViewsWithIds.put(R.id.itineraryAddDestinationButton, 2);
    sViewsWithIds.put(R.id.itineraryDestinationsDecoration, 3);
    sViewsWithIds.put(R.id.itineraryDirectionsButton, 4);
    sViewsWithIds.put(R.id.itineraryRouteOptionsButton, 5);
    sViewsWithIds.put(R.id.itinerarySwapButton, 6);
  }

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  /**
   * Flag per variable (bit 0: adapter), and bit 1 for "bind everything" set by invalidateAll.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public MapItineraryFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count 7 sizes the array for slots 0 through 6, one more than the highest index cast
    // below.
    this(bindingComponent, root,
        mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private MapItineraryFragmentBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 0 is the number of observable local fields, which is why onFieldChange has nothing to
    // react to.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (androidx.recyclerview.widget.RecyclerView) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[3]
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[5]
        , (android.widget.ImageButton) bindings[6]);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Only the root and the destinations list get their tags cleared, the two views that are not
    // looked up by id.
    this.itineraryDestinations.setTag(null);
    setRootTag(root);
    // Replaces the all-ones start value with 0x2, so the first pass binds the adapter even if
    // setAdapter is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.adapter == variableId) {
      // The cast throws ClassCastException when the value is not an ItineraryAdapter; any other id
      // returns false.
      setAdapter((com.calvitia.ui.map.adapters.ItineraryAdapter) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAdapter(@Nullable com.calvitia.ui.map.adapters.ItineraryAdapter adapter) {
    this.mAdapter = adapter;
    synchronized (this) {
      // OR keeps a pending full-rebind bit 0x2 while adding bit 0 for the adapter.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.adapter);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      // Clearing under the lock means a setAdapter that arrives during this pass sets a fresh bit
      // and requests another pass.
      mDirtyFlags = 0;
    }
    com.calvitia.ui.map.adapters.ItineraryAdapter adapter = mAdapter;
    // Mask 0x3 covers both bits: after invalidateAll (0x2) or setAdapter (0x1), the list receives
    // the adapter, which may be null.
    if ((dirtyFlags & 0x3L) != 0) {
      this.itineraryDestinations.setAdapter(adapter);
    }
  }
}
