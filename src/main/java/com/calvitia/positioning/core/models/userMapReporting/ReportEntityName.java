/*
 * The old and new name of a renamed entity, serialized by Gson under the keys OldEntityName and
 * NewEntityName.
 */
package com.calvitia.positioning.core.models.userMapReporting;

import com.google.gson.annotations.SerializedName;

public class ReportEntityName {

    @SerializedName("OldEntityName")
    private String oldEntityName;

    @SerializedName("NewEntityName")
    private String newEntityName;

    /**
     * Marked transient, so Gson leaves it out of the JSON. No getter exposes it.
     */
    private transient int entityType;

    public ReportEntityName(String oldEntityName, String newEntityName, int entityType){
        this.oldEntityName = oldEntityName;
        this.newEntityName = newEntityName;
        this.entityType = entityType;
    }

    public String getOldEntityName() {
        return oldEntityName;
    }

    public String getNewEntityName() {
        return newEntityName;
    }

}
