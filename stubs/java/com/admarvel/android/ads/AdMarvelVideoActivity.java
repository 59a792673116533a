/*
 * Stand-in for the AdMarvel SDK's video interstitial screen: like AdMarvelActivity, but it reports
 * its launch as the video one.
 */
package com.admarvel.android.ads;

public class AdMarvelVideoActivity extends AdMarvelActivity {

    @Override
    protected void reportLaunch(AdMarvelInterstitialAds.AdMarvelInterstitialAdListener listener) {
        listener.onAdMarvelVideoActivityLaunched(this);
    }
}
