// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A zone whose ids can be changed. The two pointer getters have no native object behind them here. */
public interface IZoneEditable extends IZone {
    void setPropertyId(int propertyId);

    void setBuildingId(int buildingId);

    void setFloorId(int floorId);

    long IZoneEditable_GetInterfaceCPtr();

    long IZone_GetInterfaceCPtr();
}
