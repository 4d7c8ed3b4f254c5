// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.graphics;

/** An RGBA colour, 0..255 per channel. */
public class Color {
    private final short r;
    private final short g;
    private final short b;
    private final short a;

    /** From a packed 0xAARRGGBB int. */
    public Color(int argb) {
        this((short) ((argb >> 16) & 0xFF), (short) ((argb >> 8) & 0xFF), (short) (argb & 0xFF), (short) ((argb >>> 24) & 0xFF));
    }

    public Color(short r, short g, short b, short a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public short getR() {
        return r;
    }

    public short getG() {
        return g;
    }

    public short getB() {
        return b;
    }

    public short getA() {
        return a;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Color)) return false;
        Color other = (Color) o;
        return r == other.r && g == other.g && b == other.b && a == other.a;
    }

    @Override
    public int hashCode() {
        return ((a & 0xFF) << 24) | ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }

    @Override
    public String toString() {
        return "Color [r=" + r + ", g=" + g + ", b=" + b + ", a=" + a + "]";
    }
}
