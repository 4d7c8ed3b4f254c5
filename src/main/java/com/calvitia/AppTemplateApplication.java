package com.calvitia;

import com.calvitia.positioning.core.utils.common.Params;
import com.calvitia.ui.CustomParams;

/**
 * Runs CalvitiaBaseApplication setup first, then initializes Params before building CustomParams
 * with the tag UI on.
 */
public class AppTemplateApplication extends CalvitiaBaseApplication {
    public static final String TAG = "AppTemplateApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        Params.initialize(this);
        CustomParams.newBuilder(this).setEnableTagUI(true).build();
    }
}
