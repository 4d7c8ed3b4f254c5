// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.styles;

/** How the segments of a line meet. */
public enum LineJoinType {
    /** Sharp corners (a builder's default). */
    LINE_JOIN_TYPE_MITER,
    LINE_JOIN_TYPE_ROUND
}
