/*
 * Stand-in for the AdMarvel SDK's interstitial screen: tells the interstitial listener that it
 * was launched, and that the ad was closed when back is pressed.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Bundle;

public class AdMarvelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdMarvelInterstitialAds.listener != null) {
            reportLaunch(AdMarvelInterstitialAds.listener);
        }
    }

    protected void reportLaunch(AdMarvelInterstitialAds.AdMarvelInterstitialAdListener listener) {
        listener.onAdmarvelActivityLaunched(this);
    }

    @Override
    public void onBackPressed() {
        if (AdMarvelInterstitialAds.listener != null) {
            AdMarvelInterstitialAds.listener.onCloseInterstitialAd();
        }
    }
}
