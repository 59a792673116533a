/*
 * Holds the application context statically for SDK code; initialize must run before appContext is
 * read, or it is null. Logger forwards debug output to AdUtils and logs errors under the caller's
 * class name.
 */
package com.elmelia.client.android;

import android.content.Context;
import android.util.Log;

/**
 * Keeps the application context for the SDK's parts.
 */
final class VdoUtils {

    static Context appContext;

    static final class Logger {
        static void debug(Object source, String message) {
            AdUtils.Logger.debug(source, message);
        }

        static void error(Object source, String message) {
            Log.e(source.getClass().getSimpleName(), message);
        }
    }

    private VdoUtils() {
    }

    static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
