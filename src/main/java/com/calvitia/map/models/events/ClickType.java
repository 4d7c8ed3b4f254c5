package com.calvitia.map.models.events;

/**
 * Kind of tap on the map that a MapClickEvent reports.
 */
public enum ClickType {
    CLICK_TYPE_SINGLE,
    CLICK_TYPE_DOUBLE,
    CLICK_TYPE_DUAL,
    CLICK_TYPE_LONG,
    CLICK_TYPE_DESELECT
}
