package com.calvitia.positioning.core.models.Requests;

import android.content.Context;

import com.calvitia.positioning.CalvitiaPrivateApi;
import com.calvitia.positioning.core.models.beans.DeviceInfo;

/**
 * Body of the property list request. The licence id and the app's package are fixed at
 * construction; the testing flag and the device info are set afterwards.
 */
public class PropertyListRequest {
    private final String licenceId;
    private final String appPackageName;
    /**
     * True asks for the properties of the testing environment too.
     */
    private boolean requestTesting;
    private DeviceInfo deviceInfo;

    public PropertyListRequest(Context context, CalvitiaPrivateApi calvitiaPrivateApi) {
        licenceId = calvitiaPrivateApi.getLicenceId();
        appPackageName = context.getPackageName();
    }

    public void setRequestTesting(boolean requestTesting) {
        this.requestTesting = requestTesting;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
