// Stand-in for the Carto Mobile SDK (not served by any registry): holds only the members the app calls.
package com.carto.ui;

/** The kind of tap that reached the map. */
public enum ClickType {
    CLICK_TYPE_SINGLE,
    CLICK_TYPE_LONG,
    CLICK_TYPE_DOUBLE,
    CLICK_TYPE_DUAL
}
