package com.calvitia.ui.fragments.property_list;

import android.content.Context;

import com.calvitia.ui.R;
import com.calvitia.ui.interfaces.OnActionCompleteCallback;

final class SimplePropertyListFragment$5 implements OnActionCompleteCallback {
    final SimplePropertyListFragment this$0;

    @Override
    public final void onActionComplete(boolean success) {
        Context context = this$0.getContext();
        // A null context means the fragment is detached, so no view is touched.
        if (context == null)
            return;
        // 0 is View.VISIBLE and 4 View.INVISIBLE, so the text shows only when infos are null.
        this$0.noPropertyFoundText.setVisibility(this$0.coreApi.propertyManager().getInfos() == null ? 0 : 4);
        if (success) {
            this$0.noPropertyFoundText.setText(context.getString(R.string.simple_property_list_not_found_internet));
        } else {
            this$0.noPropertyFoundText.setText(context.getString(R.string.simple_property_list_not_found_licence));
        }
    }

    SimplePropertyListFragment$5(SimplePropertyListFragment simplepropertylistfragment) {
        this$0 = simplepropertylistfragment;
    }
}
