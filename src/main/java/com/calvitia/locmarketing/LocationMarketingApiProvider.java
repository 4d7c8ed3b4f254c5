package com.calvitia.locmarketing;

import java.util.function.Consumer;

/**
 * Implemented by the host (usually the Activity) that owns the {@link LocMarketing} instance, so
 * its screens can reach it.
 */
public interface LocationMarketingApiProvider {
    /**
     * Hands the instance to the callback, creating it first when needed.
     */
    void getLocationMarketingSdk(Consumer<LocMarketing> onActionCompleteCallback);
}
