package com.calvitia.template_core.ui.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvitia.template_core.ui.ActivityHandler;

/**
 * Screen of the app: reaches the toolbar, bottom bar and map container of its activity through
 * {@link #activityHandler}, which is null while detached or when the activity is no ActivityHandler.
 */
public class BaseFragment extends Fragment {

    protected ActivityHandler activityHandler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ActivityHandler) {
            activityHandler = (ActivityHandler) context;
        }
    }

    @Override
    public void onDetach() {
        activityHandler = null;
        super.onDetach();
    }
}
