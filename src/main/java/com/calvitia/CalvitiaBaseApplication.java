/*
 * Holds one CoreApi for the whole process and releases it once no activity is alive. The lifecycle
 * callback registered in onCreate adds each created activity to a set and removes it on destroy.
 * When the set becomes empty, it calls onDestroy on the held core and clears the field. getCoreApi
 * creates a core lazily, so a call after teardown builds a fresh one. setCoreApi injects a core,
 * but only while none is held.
 */
package com.calvitia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.calvitia.positioning.CoreApi;
import com.calvitia.positioning.CalvitiaCoreApi;

import java.util.HashSet;
import java.util.Set;

public class CalvitiaBaseApplication extends Application {
    /**
     * Null until injected or first requested, and null again after the last activity is destroyed.
     */
    CoreApi coreApi;

    @Override
    public void onCreate() {
        super.onCreate();
        // Tracks live activities and tears down the CoreApi once the last one is destroyed
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Keyed by local class name plus instance identity, so two live instances of the same
            // activity class count as separate entries.
            private final Set<String> activeActivities = new HashSet<>();

            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                this.activeActivities.add(activity.getLocalClassName() + "@" + System.identityHashCode(activity));
            }

            @Override
            public final void onActivityPaused(Activity activity) {
            }

            @Override
            public final void onActivityResumed(Activity activity) {
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                this.activeActivities.remove(activity.getLocalClassName() + "@" + System.identityHashCode(activity));
                // For example, with activities A and B alive, destroying A leaves B in the set and
                // nothing happens; destroying B then releases the core. Clearing the field lets a
                // later getCoreApi create a new core.
                if (this.activeActivities.isEmpty() && CalvitiaBaseApplication.this.coreApi != null) {
                    CalvitiaBaseApplication.this.coreApi.onDestroy();
                    CalvitiaBaseApplication.this.coreApi = null;
                }
            }
        });
    }

    /**
     * Throws whenever any core is held, including one that getCoreApi created lazily, so injection
     * has to happen before the first getCoreApi call.
     */
    public void setCoreApi(CoreApi coreApi) throws Exception {
        if (this.coreApi != null) {
            throw new Exception("CoreApi is already initialized");
        }
        this.coreApi = coreApi;
    }

    /**
     * The context is used only when a new core is created; later calls return the same instance
     * until teardown.
     */
    public CoreApi getCoreApi(Context context) {
        if (this.coreApi == null) {
            this.coreApi = CalvitiaCoreApi.newInstance(context);
        }
        return this.coreApi;
    }
}
