/*
 * Holds one history entry for data sent for a property, with display strings derived in the
 * setters. setStatus maps the numeric status to a label, and the timestamp setters format their
 * values with TimeHelper. The string fields stay null until their setter runs, so a value that was
 * never set reads back as null.
 */
package com.calvitia.positioning.core.models.database;

import com.calvitia.positioning.core.utils.helpers.TimeHelper;

public class ConnectionHistoryItem {
    private int propertyId;
    private String propertyName;
    private String dataType;
    private int status;
    private long collectedTimestamp;
    private long sentTimestamp;
    /**
     * These labels are computed only in the setters, so they go stale if the backing fields change
     * any other way.
     */
    private String statusString = null;
    private String collectedTimestampString = null;
    private String sentTimestampString = null;

    public ConnectionHistoryItem() {
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Only exact codes match; any other value, such as 201 or 0, gets the "─" placeholder.
        if (status == 100)
            this.statusString = "Queued";
        else if (status == 200)
            this.statusString = "Received";
        else if (status == 400)
            this.statusString = "Failed";
        else if (status == 500)
            this.statusString = "Retry Later";
        else
            this.statusString = "─";
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public long getCollectedTimestamp() {
        return collectedTimestamp;
    }

    public void setCollectedTimestamp(long collectedTimestamp) {
        this.collectedTimestamp = collectedTimestamp;
        // The value is formatted unconditionally, so a timestamp of 0 still produces a string.
        this.collectedTimestampString = TimeHelper.getSimplifiedTimeDateFromTimeStamp(collectedTimestamp);
    }

    public long getSentTimestamp() {
        return sentTimestamp;
    }

    public void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
        // A zero or negative value leaves the previous string in place. For example, setting 5000
        // and then 0 keeps the string formatted for 5000.
        if (sentTimestamp > 0)
            this.sentTimestampString = TimeHelper.getSimplifiedTimeDateFromTimeStamp(sentTimestamp);
    }

    public String getStatusString() {
        return statusString;
    }

    public String getCollectedTimestampString() {
        return collectedTimestampString;
    }

    public String getSentTimestampString() {
        return sentTimestampString;
    }

    @Override
    public String toString() {
        return "ConnectionHistoryItem{" +
                "propertyId=" + propertyId +
                ", propertyName='" + propertyName + '\'' +
                ", dataType='" + dataType + '\'' +
                ", status=" + status +
                ", collectedTimestamp=" + collectedTimestamp +
                ", sentTimestamp=" + sentTimestamp +
                ", statusString='" + statusString + '\'' +
                ", collectedTimestampString='" + collectedTimestampString + '\'' +
                ", sentTimestampString='" + sentTimestampString + '\'' +
                '}';
    }
}
