package com.elmelia.client.android;

import android.content.Context;

/**
 * Readies the ad store for a session: keeps the channel's key and deletes what has expired.
 */
final class VdoInitializer {

    static final String KEY_API_KEY = "apiKey";

    private VdoInitializer() {
    }

    static void initialize(Context context, String apiKey) {
        AdDatabase database = new AdDatabase(context).open();
        try {
            long now = System.currentTimeMillis() / 1000;
            database.setChannelValue(KEY_API_KEY, apiKey);
            database.deleteExpiredPlaylists(now);
            database.deleteExpiredAds(now);
        } finally {
            database.close();
        }
    }
}
