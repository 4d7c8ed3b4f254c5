package com.calvitia.map.models.events;

/**
 * A single change of the map view (rotate, zoom, tilt or recenter) with its value and
 * animation duration.
 */


public class UpdateMapViewEvent {

    /**
     * Type codes used by map view updates. ROTATE is 0, so a zeroed type reads as rotate.
     */
    public static final short ZOOM = 1;
    public static final short ROTATE = 0;
    public static final short TILT = 2;
    public static final short RECENTER = 3;

    private short type;
    private float value;
    private float durationSeconds;


    /**
     * Uses a default animation duration of 0.25 seconds.
     */
    public UpdateMapViewEvent(short type, float value){
        this.type = type;
        this.value = value;
        this.durationSeconds = 0.25f;
    }

    public UpdateMapViewEvent(short type, float value, float durationSeconds){
        this.type = type;
        this.value = value;
        this.durationSeconds = durationSeconds;
    }

    public short getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public float getDurationSeconds() {
        return durationSeconds;
    }
}
