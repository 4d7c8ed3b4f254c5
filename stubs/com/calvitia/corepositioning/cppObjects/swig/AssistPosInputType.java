// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** Who chose an assisted-positioning location. */
public enum AssistPosInputType {
    kUser
}
