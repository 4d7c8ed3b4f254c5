/*
 * A plain holder for a minimum and a maximum value along with the index of each. It does no
 * comparison itself: callers fill it through the setters, and every field defaults to 0 until set.
 */
package com.calvitia.positioning.core.models.math;

public class MinMax {

    private double min;
    private double max;
    private int minIdx;
    private int maxIdx;

    public double getMinVal() { return min; }
    public void setMinVal(double min) { this.min = min; }

    public double getMaxVal() { return max; }
    public void setMaxVal(double max) { this.max = max; }

    public int getMinIdx() { return minIdx; }
    public void setMinIdx(int idx) { this.minIdx = idx; }

    public int getMaxIdx() { return maxIdx; }
    public void setMaxIdx(int idx) { this.maxIdx = idx; }
}
