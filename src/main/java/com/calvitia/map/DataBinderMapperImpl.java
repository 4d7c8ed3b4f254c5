/*
 * Maps this module's four layout resources to their binding classes for the data binding
 * framework. To bind a view, its resource id is turned into a local constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is then checked against the one expected string
 * for that layout before the binding is built. getLayoutId works the other way, from tag to
 * resource id through InnerLayoutIdLookup. collectDependencies returns the base adapters mapper
 * alongside this one.
 */
package com.calvitia.map;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.map.databinding.DialogWifiThrottleInstructionBindingImpl;
import com.calvitia.map.databinding.MapCompassInstructionDialogBindingImpl;
import com.calvitia.map.databinding.MapNotificationItemLayoutBindingImpl;
import com.calvitia.map.databinding.MapTopNotificationExplanationDialogBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray returns 0 for a missing key, and 0 must mean
   * an unknown layout.
   */
  private static final int LAYOUT_DIALOGWIFITHROTTLEINSTRUCTION = 1;

  private static final int LAYOUT_MAPCOMPASSINSTRUCTIONDIALOG = 2;

  private static final int LAYOUT_MAPNOTIFICATIONITEMLAYOUT = 3;

  private static final int LAYOUT_MAPTOPNOTIFICATIONEXPLANATIONDIALOG = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_wifi_throttle_instruction, LAYOUT_DIALOGWIFITHROTTLEINSTRUCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_compass_instruction_dialog, LAYOUT_MAPCOMPASSINSTRUCTIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_notification_item_layout, LAYOUT_MAPNOTIFICATIONITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.map_top_notification_explanation_dialog, LAYOUT_MAPTOPNOTIFICATIONEXPLANATIONDIALOG);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, a resource id from another module is absent, so get yields 0, the check below
    // fails and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGWIFITHROTTLEINSTRUCTION: {
          // Only this exact tag string is accepted; any other non-null tag throws instead of
          // returning null.
          if ("layout/dialog_wifi_throttle_instruction_0".equals(tag)) {
            return new DialogWifiThrottleInstructionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_wifi_throttle_instruction is invalid. Received: " + tag);
        }
        case  LAYOUT_MAPCOMPASSINSTRUCTIONDIALOG: {
          if ("layout/map_compass_instruction_dialog_0".equals(tag)) {
            return new MapCompassInstructionDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for map_compass_instruction_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_MAPNOTIFICATIONITEMLAYOUT: {
          if ("layout/map_notification_item_layout_0".equals(tag)) {
            return new MapNotificationItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for map_notification_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MAPTOPNOTIFICATIONEXPLANATIONDIALOG: {
          if ("layout/map_top_notification_explanation_dialog_0".equals(tag)) {
            return new MapTopNotificationExplanationDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for map_top_notification_explanation_dialog is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for these layouts a tagged first view still ends in null; only a
      // missing tag throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present, so any other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is returned as a dependency of this one.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the tag strings checked in getDataBinder.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/dialog_wifi_throttle_instruction_0", R.layout.dialog_wifi_throttle_instruction);
      sKeys.put("layout/map_compass_instruction_dialog_0", R.layout.map_compass_instruction_dialog);
      sKeys.put("layout/map_notification_item_layout_0", R.layout.map_notification_item_layout);
      sKeys.put("layout/map_top_notification_explanation_dialog_0", R.layout.map_top_notification_explanation_dialog);
    }
  }
}
