package com.calvitia.positioning.core.utils.helpers.storage;

/**
 * The process-wide {@link InternalStorageHelper}. {@link #initialize} must run before its file
 * methods are used.
 */
public class InternalStorageApi extends InternalStorageHelper {
    private static InternalStorageApi instance;

    private InternalStorageApi() {
    }

    public static synchronized InternalStorageApi getInstance() {
        if (instance == null) {
            instance = new InternalStorageApi();
        }
        return instance;
    }
}
