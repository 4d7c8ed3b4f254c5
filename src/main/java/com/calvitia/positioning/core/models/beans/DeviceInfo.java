package com.calvitia.positioning.core.models.beans;

/**
 * What the SDK tells the servers and the core about the device: the user id, the mobile carrier
 * and the screen. Gson serialises it inside the property list request.
 */
public class DeviceInfo {
    private final String userId;
    private final String carrierName;
    private final ScreenRes screenRes;

    public DeviceInfo(String userId, String carrierName, ScreenRes screenRes) {
        this.userId = userId;
        this.carrierName = carrierName;
        this.screenRes = screenRes;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * An empty string when the device has no carrier.
     */
    public String getCarrierName() {
        return carrierName;
    }

    public ScreenRes getScreenRes() {
        return screenRes;
    }

    /**
     * Screen size in pixels and its density in pixels per inch.
     */
    public static class ScreenRes {
        public final int widthPixel;
        public final int heightPixel;
        public final int pixelPerInch;

        public ScreenRes(int widthPixel, int heightPixel, int pixelPerInch) {
            this.widthPixel = widthPixel;
            this.heightPixel = heightPixel;
            this.pixelPerInch = pixelPerInch;
        }
    }
}
