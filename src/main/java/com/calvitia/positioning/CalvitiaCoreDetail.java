package com.calvitia.positioning;

import android.content.Context;

import com.calvitia.corepositioning.cppObjects.swig.MercatorZone;

import java.util.List;

/**
 * Start-up details for {@link CoreApi#initialize}: the optional foreground-notification details and
 * the optional simulator path. Built through {@link Builder}; a default-built detail has neither,
 * so the core starts in normal positioning mode with the default notification.
 */
public class CalvitiaCoreDetail {
    /**
     * The detail used for the last start that had none of its own.
     */
    private static CalvitiaCoreDetail current;

    private final CalvitiaForegroundServiceDetails foregroundServiceDetails;
    private final List<MercatorZone> simulatorUserPath;
    private final Float simulatorWalkSpeedMultiplier;

    private CalvitiaCoreDetail(Builder builder) {
        foregroundServiceDetails = builder.foregroundServiceDetails;
        simulatorUserPath = builder.simulatorUserPath;
        simulatorWalkSpeedMultiplier = builder.simulatorWalkSpeedMultiplier;
    }

    /**
     * Keeps the given detail as the process-wide one.
     */
    public static void set(CalvitiaCoreDetail calvitiaCoreDetail) {
        current = calvitiaCoreDetail;
    }

    /**
     * Null means the service builds its default notification.
     */
    public CalvitiaForegroundServiceDetails getForegroundServiceDetails() {
        return foregroundServiceDetails;
    }

    /**
     * A non-empty path starts the core in simulator mode along these zones; null means normal
     * positioning.
     */
    public List<MercatorZone> getSimulatorUserPath() {
        return simulatorUserPath;
    }

    /**
     * Null means the simulator walks at its default speed.
     */
    public Float getSimulatorWalkSpeedMultiplier() {
        return simulatorWalkSpeedMultiplier;
    }

    public static class Builder {
        private CalvitiaForegroundServiceDetails foregroundServiceDetails;
        private List<MercatorZone> simulatorUserPath;
        private Float simulatorWalkSpeedMultiplier;

        /**
         * The defaults need nothing from the context; it is taken so callers build details the
         * same way everywhere.
         */
        public Builder(Context context) {
        }

        public Builder setForegroundServiceDetails(CalvitiaForegroundServiceDetails foregroundServiceDetails) {
            this.foregroundServiceDetails = foregroundServiceDetails;
            return this;
        }

        public Builder setSimulatorUserPath(List<MercatorZone> simulatorUserPath) {
            this.simulatorUserPath = simulatorUserPath;
            return this;
        }

        public Builder setSimulatorWalkSpeedMultiplier(Float simulatorWalkSpeedMultiplier) {
            this.simulatorWalkSpeedMultiplier = simulatorWalkSpeedMultiplier;
            return this;
        }

        public CalvitiaCoreDetail build() {
            return new CalvitiaCoreDetail(this);
        }
    }
}
