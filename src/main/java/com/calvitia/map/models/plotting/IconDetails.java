/*
 * Holds the values needed to draw one icon: data type, entity id, location, size, and an optional
 * rotation and map style. Instances come only from the nested Builder, which requires type and
 * location and defaults the rest. getNumPixelsWidth turns size into a pixel width between 70 and
 * 300.
 */
package com.calvitia.map.models.plotting;

import androidx.annotation.NonNull;

import com.calvitia.corepositioning.cppObjects.swig.Common.MapDataType;
import com.calvitia.corepositioning.cppObjects.swig.IMercatorZone;

public class IconDetails {
    private final MapDataType mapDataType;
    private final int entityId;
    private final IMercatorZone location;
    private final float size;
    /**
     * Rotation and style are boxed so null can mean "not given"; the Builder leaves both null
     * unless set.
     */
    private final Float rotation;
    private final Integer mapStyle;

    private IconDetails(MapDataType mapDataType, int entityId, IMercatorZone location, float size, Float rotation, Integer baseMapStyle) {
        this.mapDataType = mapDataType;
        this.entityId = entityId;
        this.location = location;
        this.size = size;
        this.rotation = rotation;
        this.mapStyle = baseMapStyle;
    }

    public MapDataType getMapDataType() {
        return mapDataType;
    }

    public int getEntityId() {
        return entityId;
    }

    public IMercatorZone getLocation() {
        return location;
    }

    public float getSize() {
        return size;
    }

    public Float getRotation() {
        return rotation;
    }

    public Integer getMapStyle() {
        return mapStyle;
    }

    /**
     * Sizes up to 5 give 70 and sizes from 50 give 300; between them the result mixes 70 and 300
     * by the fraction size/50.
     */
    public int getNumPixelsWidth() {
        if (size <= 5) {
            return 70;
        } else if (size >= 50) {
            return 300;
        } else {
            float zeroToOneSpectrum = size / 50;
            // For size 25 the fraction is 0.5, giving 35 + 150 = 185; for size 10 it is 0.2,
            // giving 56 + 60 = 116.
            return Math.round((1-zeroToOneSpectrum) * 70 + zeroToOneSpectrum * 300);
        }
    }

    public static class Builder {
        private final MapDataType mapDataType;

        private final IMercatorZone location;
        /**
         * Defaults: entity id -1 and size 0, which getNumPixelsWidth maps to 70.
         */
        private int entityId = -1;
        private float size = 0f;
        private Float rotation = null;
        private Integer baseMapStyle = null;

        /**
         * Private, so newInstance is the only entry point; type and location are fixed here and
         * cannot be changed later.
         */
        private Builder(@NonNull MapDataType mapDataType, @NonNull IMercatorZone location) {
            this.mapDataType = mapDataType;
            this.location = location;
        }

        public static Builder newInstance(@NonNull MapDataType mapDataType, @NonNull IMercatorZone location) {
            return new Builder(mapDataType, location);
        }

        public Builder setEntityId(int entityId) {
            this.entityId = entityId;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setRotation(Float rotation) {
            this.rotation = rotation;
            return this;
        }

        /**
         * Takes a plain int, so once this is called the built style is never null.
         */
        public Builder setBaseMapStyle(int baseMapStyle) {
            this.baseMapStyle = baseMapStyle;
            return this;
        }

        public IconDetails build() {
            return new IconDetails(mapDataType, entityId, location, size, rotation, baseMapStyle);
        }
    }
}
