/*
 * Stand-in for the Greystripe SDK: one shared instance made by initialize. It has no ad ready
 * unless a test or an example sets adReady; displayAd only counts what it shows.
 */
package com.greystripe.android.sdk;

import android.app.Activity;
import android.content.Context;

public class GSSDK {

    private static GSSDK sharedInstance;

    public final String appId;
    public boolean adReady;
    public int adsDisplayed;

    private GSSDK(String appId) {
        this.appId = appId;
    }

    public static GSSDK initialize(Context context, String appId) {
        sharedInstance = new GSSDK(appId);
        return sharedInstance;
    }

    public static GSSDK getSharedInstance() {
        return sharedInstance;
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void displayAd(Activity activity) {
        adsDisplayed++;
    }
}
