/*
 * A map-edit report that Gson serializes with capitalized keys. The rename data comes from a
 * ReportEntityName: setReportEntityName copies its old and new names into the serialized fields.
 * The reference itself is transient and serves only as the flag that checkIfShouldSend reads.
 */
package com.calvitia.positioning.core.models.userMapReporting;

import com.google.gson.annotations.SerializedName;

public class UserMapReportEvent {

    @SerializedName("OldEntityName")
    private String oldEntityName;

    @SerializedName("NewEntityName")
    private String newEntityName;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("PropertyId")
    private int propertyId;

    @SerializedName("BuildingId")
    private int buildingId;

    @SerializedName("EntityId")
    private int entityId;

    /**
     * Stays null until setReportEntityName is called. Being transient, it is never written to the
     * JSON.
     */
    private transient ReportEntityName reportEntityName = null;

    public boolean checkIfShouldSend(){
        // Returns true only after a ReportEntityName has been set.
        return reportEntityName != null;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public int getPropertyId() {
        return propertyId;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public ReportEntityName getReportEntityName() {
        return reportEntityName;
    }

    /**
     * The argument must be non-null, because its names are read right after the field is assigned.
     * The copied names are what end up in the JSON.
     */
    public void setReportEntityName(ReportEntityName reportEntityName) {
        this.reportEntityName = reportEntityName;
        newEntityName = reportEntityName.getNewEntityName();
        oldEntityName = reportEntityName.getOldEntityName();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
