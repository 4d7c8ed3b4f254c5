// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** A mercator point (EPSG:3857 metres) in a property/building/floor zone. */
public class MercatorZone implements IMercatorZone {
    private int propertyId;
    private int buildingId;
    private int floorId;
    private double x;
    private double y;
    private double z;

    public MercatorZone() {
        this(-1, -1, -1, 0, 0, 0);
    }

    public MercatorZone(int propertyId, int buildingId, int floorId, IMercator mercator) {
        this(propertyId, buildingId, floorId, mercator.getX(), mercator.getY(), mercator.getZ());
    }

    public MercatorZone(int propertyId, int buildingId, int floorId, double x, double y) {
        this(propertyId, buildingId, floorId, x, y, 0);
    }

    public MercatorZone(int propertyId, int buildingId, int floorId, double x, double y, double z) {
        this.propertyId = propertyId;
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    @Override
    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    @Override
    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    public Zone getZone() {
        return new Zone(propertyId, buildingId, floorId);
    }

    @Override
    public String toString() {
        return propertyId + ":" + buildingId + ":" + floorId + "(" + x + "," + y + "," + z + ")";
    }

    /** Builds a zone point; ids not set stay -1 and the point (0,0,0). */
    public static class Builder {
        private int propertyId = -1;
        private int buildingId = -1;
        private int floorId = -1;
        private IMercator mercator = new Mercator();

        public Builder setPropertyId(int propertyId) {
            this.propertyId = propertyId;
            return this;
        }

        public Builder setBuildingId(int buildingId) {
            this.buildingId = buildingId;
            return this;
        }

        public Builder setFloorId(int floorId) {
            this.floorId = floorId;
            return this;
        }

        /** Takes all three ids of the zone. */
        public Builder setZone(IZone zone) {
            this.propertyId = zone.getPropertyId();
            this.buildingId = zone.getBuildingId();
            this.floorId = zone.getFloorId();
            return this;
        }

        public Builder setMercator(IMercator mercator) {
            this.mercator = mercator;
            return this;
        }

        public MercatorZone build() {
            return new MercatorZone(propertyId, buildingId, floorId, mercator);
        }
    }
}
