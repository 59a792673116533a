package com.elmelia.client.android;

import android.content.Context;

/**
 * The SDK's entry point: initialize keeps the API key across runs, and the ad views and screens
 * report their results to the listener.
 */
public final class VDO {

    public interface AdEventListener {
        void adShown(int type);

        void noAdsAvailable(int adType, int errorCode);
    }

    private static final String PREFS = "vdo";
    private static final String KEY = "apiKey";

    /** The error code that goes with noAdsAvailable when the store has no current ad. */
    static final int ERROR_NO_ADS = 1;

    static AdEventListener listener;

    private VDO() {
    }

    public static void initialize(String apiKey, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, apiKey).commit();
    }

    public static boolean isInitialized(Context context) {
        return getApiKey(context) != null;
    }

    public static String getApiKey(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
    }

    public static void setListener(AdEventListener adEventListener) {
        listener = adEventListener;
    }

    static void adShown(int type) {
        if (listener != null) listener.adShown(type);
    }

    static void noAdsAvailable(int adType, int errorCode) {
        if (listener != null) listener.noAdsAvailable(adType, errorCode);
    }
}
