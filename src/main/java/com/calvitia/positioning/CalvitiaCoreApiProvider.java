package com.calvitia.positioning;

/**
 * Implemented by a host (usually an Activity) that can hand out its CoreApi.
 */
public interface CalvitiaCoreApiProvider {
    CoreApi provideCalvitiaCoreApi();
}
