/*
 * Carries the fields of a content request. The licence id is fixed from the private API when the
 * object is constructed. Map data type, map data id, content type and version are set afterwards
 * through setters.
 */
package com.calvitia.positioning.core.models.Requests;

import com.calvitia.positioning.CalvitiaPrivateApi;

public class ContentRequest {
    private String licenceId;
    private int mapDataType;
    private int mapDataId;
    private int contentType;
    /**
     * Version starts at -1 rather than 0 until setVersion is called; the other int fields default
     * to 0.
     */
    private int version = -1;

    public ContentRequest(CalvitiaPrivateApi calvitiaPrivateApi) {
        licenceId = calvitiaPrivateApi.getLicenceId();
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getLicenceId() {
        return licenceId;
    }

    public int getMapDataType() {
        return mapDataType;
    }

    public void setMapDataType(int mapDataType) {
        this.mapDataType = mapDataType;
    }

    public int getMapDataId() {
        return mapDataId;
    }

    public void setMapDataId(int mapDataId) {
        this.mapDataId = mapDataId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
