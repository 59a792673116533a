/*
 * Stand-in for the AdMarvel SDK's analytics: only keeps whether a session is open.
 */
package com.admarvel.android.ads;

import android.content.Context;

public class AdMarvelAnalytics {

    public static boolean sessionOpen;

    public static void onStartSession(Context context, String analyticsKey) {
        sessionOpen = true;
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
    }
}
