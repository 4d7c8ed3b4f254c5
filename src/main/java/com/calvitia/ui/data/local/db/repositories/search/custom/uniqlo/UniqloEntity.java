/*
 * Extends the native CppEntity with a map data type, a building id and a name set from outside,
 * and exposes the inherited entity id through a public getter that only delegates to the
 * superclass.
 */
package com.calvitia.ui.data.local.db.repositories.search.custom.uniqlo;

import com.calvitia.corepositioning.cppObjects.swig.Common;
import com.calvitia.corepositioning.cppObjects.swig.CppEntity;

public class UniqloEntity extends CppEntity {

    private String name;
    private Common.MapDataType mapDataType;
    private int buildingId;

    public int getEntityId() { return super.getEntityId(); }
    public void setName(String name) { this.name = name; }

    public Common.MapDataType getMapDataType() { return mapDataType; }
    public void setMapDataType(Common.MapDataType mapDataType) { this.mapDataType = mapDataType; }

    public int getBuildingId() { return buildingId; }
    public void setBuildingId(int id) { buildingId = id; }
}
