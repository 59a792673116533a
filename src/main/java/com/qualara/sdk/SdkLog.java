package com.qualara.sdk;

import android.util.Log;

/**
 * Log output of the click handling and location parts, formatted with String.format.
 */
public final class SdkLog {

    private SdkLog() {
    }

    public static void debug(String format, Object... args) {
        Log.d(LogUtil.TAG, String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(LogUtil.TAG, String.format(format, args));
    }

    public static void error(Throwable cause, String format, Object... args) {
        Log.e(LogUtil.TAG, String.format(format, args), cause);
    }
}
