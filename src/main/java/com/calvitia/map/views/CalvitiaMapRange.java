/*
 * Mutable pair of float bounds, min and max, set through the constructor and changeable afterwards
 * through the setters.
 */
package com.calvitia.map.views;

public class CalvitiaMapRange {

    private float min = 0f;
    private float max = 24f;

    public CalvitiaMapRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }
}
