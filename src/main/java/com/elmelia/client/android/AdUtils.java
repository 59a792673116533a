package com.elmelia.client.android;

import android.util.Log;

/**
 * Helpers for the ad pages and their tracking URLs.
 */
final class AdUtils {

    /** The tag that tracking URLs carry where a value goes in. */
    static final String TAG = "[tag]";

    /** The kinds of tracking URLs; tvi is sent when the ad's Talk2Me page is built. */
    enum ViewIds {
        tvi
    }

    static final class Logger {
        static void debug(Object source, String message) {
            Log.d(source.getClass().getSimpleName(), message);
        }

        static void info(Object source, String message) {
            Log.i(source.getClass().getSimpleName(), message);
        }
    }

    private AdUtils() {
    }

    /**
     * The value for a tag: the given number, or, for a negative one, the current time in
     * milliseconds, which keeps caches from answering in place of the server.
     */
    static String getTagValue(int value) {
        return String.valueOf(value < 0 ? System.currentTimeMillis() : value);
    }

    static String replaceTags(String url, String value) {
        return url.replace(TAG, value);
    }

    static String prepareUrl(String url) {
        return url.trim().replace(" ", "%20");
    }
}
