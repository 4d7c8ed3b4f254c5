/*
 * Resolves a layout id and a root view to the one binding class this package owns, and answers the
 * reverse lookups from a tag string or a BR id. A layout id is first turned into a local constant
 * through INTERNAL_LAYOUT_ID_LOOKUP; an id it does not hold gives null, so other mappers, such as
 * the two that collectDependencies returns, can handle it. A known id also needs the root view's
 * tag to match one exact string, or an exception is thrown.
 */
package com.calvitia.template_campus;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calvitia.template_campus.databinding.ActivityCalvitiaAppTemplateMainBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this package's data-binding layout (activity_calvitia_app_template_main) to its binding
 * class. Its side menu is com.calvitia.template_core's layout, bound by that package's mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must mean
     * "not this package's layout".
     */
    private static final int LAYOUT_ACTIVITYCALVITIAAPPTEMPLATEMAIN = 1;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_calvitia_app_template_main, LAYOUT_ACTIVITYCALVITIAAPPTEMPLATEMAIN);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For example, any layout id other than activity_calvitia_app_template_main gives 0 here
        // and falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId == LAYOUT_ACTIVITYCALVITIAAPPTEMPLATEMAIN) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Only this exact tag is accepted; a view whose layout carries a different tag reaches
            // the IllegalArgumentException below.
            if ("layout/activity_calvitia_app_template_main_0".equals(tag)) {
                return new ActivityCalvitiaAppTemplateMainBindingImpl(component, view);
            }
            throw new IllegalArgumentException(
                    "The tag for activity_calvitia_app_template_main is invalid. Received: " + tag);
        }
        return null;
    }

    /**
     * The layout has no merge root.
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
        // This is the reverse of the tag check in getDataBinder: the same tag string maps back to
        // the layout resource id, and any other tag gives 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for an id that is not one of the three BR entries; for
        // example, convertBrIdToString(7) gives null.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two mappers added: the base adapters one and the
        // template_core one, which binds the side menu.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.calvitia.template_core.DataBinderMapperImpl());
        return result;
    }

    /**
     * The tables sit in static nested classes, so each is built only when its lookup is first
     * used.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.listener, "listener");
            sKeys.put(BR.viewmodel, "viewmodel");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

        static {
            sKeys.put("layout/activity_calvitia_app_template_main_0", R.layout.activity_calvitia_app_template_main);
        }
    }
}
