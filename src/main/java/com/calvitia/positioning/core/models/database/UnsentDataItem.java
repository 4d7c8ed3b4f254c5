/*
 * Holds one piece of data waiting to be sent: its property, data type, target URL, timestamp and
 * raw payload bytes. Each field is set on its own, with no validation. The byte array is stored
 * and returned as the same reference.
 */
package com.calvitia.positioning.core.models.database;

public class UnsentDataItem {
    private int propertyId;
    private int dataType;
    private String url;
    private long timestamp;
    private byte[] objectData;

    public UnsentDataItem() {
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setObjectData(byte[] objectData) {
        this.objectData = objectData;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getObjectData() {
        return objectData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
