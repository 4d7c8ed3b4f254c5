/*
 * Forwards exceptions, log lines and custom keys to Firebase Crashlytics through reflection, so
 * this class holds no compile-time reference to the library. init must run first: it loads the
 * class, fetches its singleton and keeps it only for a matching host package. Until then, or if
 * loading fails, every forwarding call returns without effect. Each forwarding call looks up its
 * method by name and swallows any failure.
 */
package com.calvitia.positioning.core.utils;

import android.content.Context;

public class FirebaseCrashlyticsReflect {

    static private Class<?> crashlyticsClass;
    static private Object crashlytics;

    static public void recordException(Throwable ex) {
        try {
            if (crashlytics != null) {
                // The Method is looked up again on every call, and any lookup or invocation error
                // is swallowed.
                crashlyticsClass.getMethod("recordException", Throwable.class).invoke(crashlytics, ex);
            }
        } catch (Throwable e) {
            //Ignore
        }
    }

    static public void log(String message) {
        try {
            if (crashlytics != null) {
                // Unlike the other two forwarders, this one catches only Exception, so an Error
                // raised by the lookup or the call reaches the caller.
                crashlyticsClass.getMethod("log", String.class).invoke(crashlytics, message);
            }
        } catch (Exception e) {
            //Ignore
        }
    }

    static public void setCustomKey(String key, String value) {
        try {
            if (crashlytics != null) {
                crashlyticsClass.getMethod("setCustomKey", String.class, String.class).invoke(crashlytics, key, value);
            }
        } catch (Throwable e) {
            //Ignore
        }
    }

    static public void init(Context context) {
        try {
            // The class lookup is cached in a static field, so repeated init calls skip
            // Class.forName once it has succeeded.
            if (crashlyticsClass == null) {
                crashlyticsClass = Class.forName("com.google.firebase.crashlytics.FirebaseCrashlytics");

            }
            // If an earlier init dropped the instance, it is fetched again here and then dropped
            // again by the package check below.
            if (crashlytics == null) {
                crashlytics = crashlyticsClass.getMethod("getInstance").invoke(null);
            }
            String packageName = context.getPackageName();
            // Reporting is kept only when the host app's package starts with "com.calvitia".
            // Otherwise the instance is dropped and all record calls do nothing.
            if (!packageName.startsWith("com.calvitia")) {
                crashlytics = null;
            }
        } catch (Throwable e) {
            //Ignore
        }
    }
}
