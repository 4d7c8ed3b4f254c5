/*
 * Pairs a map data type with a scope value and the set of item data type codes it covers. The set
 * starts empty, so the getter returns null only if null was passed to the setter. Callers that add
 * to the returned set change this object's set directly.
 */
package com.calvitia.positioning.core.models.database;

import java.util.HashSet;

public class MapDataItemDataTypeGroup {
    private int mapDataType;
    private int itemDataTypeScope;
    private HashSet<Integer> itemDataTypes = new HashSet<>();

    public MapDataItemDataTypeGroup() {
    }

    public int getMapDataType() {
        return mapDataType;
    }

    public void setMapDataType(int mapDataType) {
        this.mapDataType = mapDataType;
    }

    public int getItemDataTypeScope() {
        return itemDataTypeScope;
    }

    public void setItemDataTypeScope(int itemDataTypeScope) {
        this.itemDataTypeScope = itemDataTypeScope;
    }

    public HashSet<Integer> getItemDataTypes() {
        return itemDataTypes;
    }

    public void setItemDataTypes(HashSet<Integer> itemDataTypes) {
        this.itemDataTypes = itemDataTypes;
    }
}
