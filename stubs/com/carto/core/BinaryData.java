// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.core;

/** A block of bytes, copied on the way in and on the way out. */
public class BinaryData {
    private final byte[] data;

    public BinaryData(byte[] data) {
        this.data = data.clone();
    }

    public byte[] getData() {
        return data.clone();
    }
}
