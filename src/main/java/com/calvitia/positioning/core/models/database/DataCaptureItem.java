/*
 * Holds one captured data record: an integer id and its raw bytes. The byte array is stored and
 * returned as the same reference, so changes made through either side are shared.
 */
package com.calvitia.positioning.core.models.database;

public class DataCaptureItem {
    private int dataCaptureId;
    private byte[] objectData;

    public DataCaptureItem() {
    }

    public int getDataCaptureId() {
        return dataCaptureId;
    }

    public void setDataCaptureId(int dataCaptureId) {
        this.dataCaptureId = dataCaptureId;
    }

    public byte[] getObjectData() {
        return objectData;
    }

    public void setObjectData(byte[] objectData) {
        this.objectData = objectData;
    }
}
