// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** State of the licence check. */
public enum LicenceStatus {
    VERIFIED, AWAITING_VERIFICATION, ERR_INVALID, ERR_EXPIRED, ERR_SYNC_REQUIRED, ERR_INSUFFICIENT_INFO, ERR_INCORRECT_FORMAT, ERR_INCORRECT_LICENCE_FILE
}
