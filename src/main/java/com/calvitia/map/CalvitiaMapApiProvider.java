package com.calvitia.map;

/**
 * Implemented by a host (usually an Activity) that can hand out its MapApi.
 */
public interface CalvitiaMapApiProvider {
    MapApi provideCalvitiaMapApi();
}
