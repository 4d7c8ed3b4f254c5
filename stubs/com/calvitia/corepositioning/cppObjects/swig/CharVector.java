// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

import java.util.ArrayList;

/** Bytes as chars 0..255, as the native side hands out a byte buffer. */
public class CharVector extends ArrayList<Character> {
    public CharVector() {
    }
}
