// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.nio.charset.StandardCharsets;

/** A byte buffer handed between the engine and the project (map data items, packages). */
public class ByteArray {
    private final byte[] data;

    public ByteArray(byte[] data) {
        this.data = data != null ? data.clone() : new byte[0];
    }

    /** The bytes as chars 0..255. */
    public CharVector getCharArray() {
        CharVector result = new CharVector();
        result.ensureCapacity(data.length);
        for (byte b : data) {
            result.add((char) (b & 0xFF));
        }
        return result;
    }

    byte[] bytes() {
        return data;
    }

    String asUtf8() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
