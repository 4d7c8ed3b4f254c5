package com.calvitia.positioning.core.models.Requests;

/**
 * Body of the data-capture package list request. A custom host, when set, replaces the calibration
 * base URL; it is not sent.
 */
public class DataCaptureListRequest {
    private transient String customHostUrl;

    public DataCaptureListRequest() {
    }

    /**
     * Null means the calibration base URL from the settings is used.
     */
    public String getCustomHostUrl() {
        return customHostUrl;
    }
}
