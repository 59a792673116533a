/*
 * Stand-in for the Flurry analytics SDK (not served by any registry). It only keeps whether a
 * session is open and logs each call; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    public static boolean sessionOpen;

    public static void onStartSession(Context context, String apiKey) {
        sessionOpen = true;
        Log.i("FlurryAgent", "session started for " + apiKey);
    }

    public static void onEndSession(Context context) {
        sessionOpen = false;
        Log.i("FlurryAgent", "session ended");
    }
}
