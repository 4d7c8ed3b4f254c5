/*
 * A straight line y = m*x + b that can be solved in either direction. With m = 2 and b = 1,
 * getY(3) is 7 and getX(7) is 3.
 */
package com.calvitia.positioning.core.models.math;

public class LineEqn {

    private double m = 0; //  slope
    private double b;    //  intercept

    public LineEqn(double m, double b)
    {
        this.m = m;
        this.b = b;
    }

    public double getY(double x) { return (m * x) + b; }
    /**
     * Divides by the slope, so a zero slope yields an infinite or NaN result under double
     * arithmetic.
     */
    public double getX(double y) { return (y - b) / m; }

    public double getM() { return m; }
    public void setM(double m) { this.m = m; }

    public double getB() { return b; }
    public void setB(double b) { this.b = b; }
}
