package com.calvitia.ui;

/**
 * Implemented by the activity hosting the SDK screens, which hands them its {@link MapUiApi}.
 */
public interface CalvitiaMapUiApiProvider {
    MapUiApi provideCalvitiaUiApi();
}
