package com.qualara.sdk;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class UrlDecoder {

    private UrlDecoder() {
    }

    /**
     * Decodes a URL-encoded value as UTF-8; null stays null.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The device's Android id, sent with each ad server request.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
