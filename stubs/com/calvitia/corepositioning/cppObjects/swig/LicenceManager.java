// Stands in for the native positioning engine (its Java side), which cannot be had here.
package com.calvitia.corepositioning.cppObjects.swig;

/** The licence the engine runs under. */
public class LicenceManager {
    private volatile String licenceId = "";

    LicenceManager() {
    }

    /** The key the licence server confirmed; "" while the licence is not verified. */
    public String getLicenceId() {
        return licenceId;
    }

    void setLicenceId(String licenceId) {
        this.licenceId = licenceId != null ? licenceId : "";
    }
}
