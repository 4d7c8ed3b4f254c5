/*
 * Turns a layout resource id and its inflated root into the matching binding object, and turns
 * data-binding tags and variable ids back into layout ids and names. Two kinds of static table
 * drive it: INTERNAL_LAYOUT_ID_LOOKUP maps resource ids to small local codes for the switch, while
 * the two holder classes map tags to resource ids and BR ids to variable names. Layouts this class
 * does not know fall through to null, and the runtime then asks the mappers returned by
 * collectDependencies.
 */
package com.calvitia.template_core;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.template_core.databinding.LayoutSideMenuBindingImpl;
import com.calvitia.template_core.databinding.SettingsFragmentBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this package's data-binding layouts (settings_fragment, layout_side_menu) to their binding
 * classes. A layout's root must carry the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout is not one of these two.
     */
    private static final int LAYOUT_LAYOUTSIDEMENU = 1;

    private static final int LAYOUT_SETTINGSFRAGMENT = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_side_menu, LAYOUT_LAYOUTSIDEMENU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId gives 0, skips the whole block and ends in null, leaving the layout
        // to another mapper.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_LAYOUTSIDEMENU:
                    // The tag must match exactly, so a root inflated from another variant of the
                    // layout, such as "layout/layout_side_menu_1", is rejected instead of being
                    // bound to the wrong views.
                    if ("layout/layout_side_menu_0".equals(tag)) {
                        return new LayoutSideMenuBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_side_menu is invalid. Received: " + tag);
                case LAYOUT_SETTINGSFRAGMENT:
                    if ("layout/settings_fragment_0".equals(tag)) {
                        return new SettingsFragmentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
            }
        }
        return null;
    }

    /**
     * None of these layouts has a merge root.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag gives 0, just as a null tag does.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // For example, 5 gives "listener", while an id missing from the table, such as 3, gives
        // null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The base-adapters mapper is listed so the runtime also consults it for layout ids that
        // this class answers with null.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class, so this table is built only when convertBrIdToString is first called.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(2);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.listener, "listener");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

        static {
            sKeys.put("layout/layout_side_menu_0", R.layout.layout_side_menu);
            sKeys.put("layout/settings_fragment_0", R.layout.settings_fragment);
        }
    }
}
