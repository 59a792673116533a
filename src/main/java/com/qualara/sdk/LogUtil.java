/*
 * Writes info, debug and warning lines to the Android log under one shared tag, which SdkLog also
 * uses.
 */
package com.qualara.sdk;

import android.util.Log;

/**
 * Log output of the ad server client, formatted with String.format.
 */
public final class LogUtil {

    static final String TAG = "RhythmSDK";

    private LogUtil() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * String.format throws if the arguments do not fit the format; log() skips formatting, so a
     * '%' in its message is harmless.
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    public static void debugWithCause(Throwable cause, String format, Object... args) {
        Log.d(TAG, String.format(format, args), cause);
    }
}
