/*
 * Stand-in for the AdMarvel SDK: how an adapter reports an interstitial's result to the host.
 */
package com.admarvel.android.ads;

public interface AdMarvelInterstitialAdapterListener {

    void onReceiveInterstitialAd(SDKAdNetwork adNetwork, String pubId, AdMarvelAd ad);

    void onFailedToReceiveInterstitialAd(SDKAdNetwork adNetwork, String pubId, int errorCode, Utils.ErrorReason errorReason, AdMarvelAd ad);

    void onCloseInterstitialAd();
}
