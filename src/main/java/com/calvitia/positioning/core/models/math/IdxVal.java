/*
 * A mutable pair of an int index, stored in the field val, and a double value, stored in the field
 * sum.
 */
package com.calvitia.positioning.core.models.math;

public class IdxVal {

    private int val;
    private double sum;


    public IdxVal(int val, double sum)
    {
        this.val = val;
        this.sum = sum;
    }

    public int getIdx() { return val; }
    public void setIdx(int val) { this.val = val; }

    public double getValue() { return sum; }
    public void setValue(double sum) { this.sum = sum; }
}
