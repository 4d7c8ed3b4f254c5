// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Enums shared across the engine. */
public final class Common {
    private Common() {
    }

    /** Why initialisation (or a later step) failed. */
    public enum SDKErrorType {
        NETWORK_ERROR(1),
        MAP_LOAD_ERROR(2),
        BUILDING_INFO_DOWNLOAD_ERROR(3),
        GET_GPS_LOCATION_ERROR(4),
        FORCE_UPDATE_APP(5),
        LICENCE_NOT_YET_VERIFIED(6);

        private final int value;

        SDKErrorType(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    public enum Device {
        TYPE_ANDROID
    }

    public enum SensorType {
        kAccelerometer, kMagnetometer, kGyroscope, kBarometer, kGravity
    }

    /** Whether map data (or an entity) belongs to a property as a whole or to one building. */
    public enum MapDataType {
        PROPERTY(1),
        BUILDING(2);

        private final int value;

        MapDataType(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    public enum CalibrationMode {
        NO_CALIBRATION(0),
        BY_PATH(1);

        private final int value;

        CalibrationMode(int value) {
            this.value = value;
        }

        public int swigValue() {
            return value;
        }
    }

    public enum GeometryType {
        POINT, POLYLINE, POLYGON
    }
}
