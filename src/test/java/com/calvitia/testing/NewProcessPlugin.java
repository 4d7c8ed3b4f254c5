package com.calvitia.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this before it creates each test's Application (it is listed in
 * META-INF/services): the process of the previous test ends there, so the new Application starts
 * on what a new process has, as on a device.
 */
public final class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SdkHost.newProcess();
    }
}
