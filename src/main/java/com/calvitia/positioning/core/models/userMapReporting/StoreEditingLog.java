/*
 * Pairs a store entity id with its new name. Both are fixed at construction, and the id is a boxed
 * Integer, so it may be null.
 */
package com.calvitia.positioning.core.models.userMapReporting;

public class StoreEditingLog {
    private Integer storeEntityId;
    private String newName;

    public StoreEditingLog(Integer storeEntityId, String newName) {
        this.storeEntityId = storeEntityId;
        this.newName = newName;
    }

    public Integer getStoreEntityId() {
        return storeEntityId;
    }

    public String getNewName() {
        return newName;
    }
}
