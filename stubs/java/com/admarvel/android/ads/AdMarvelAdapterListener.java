/*
 * Stand-in for the AdMarvel SDK: how an adapter reports a banner's result to the host.
 */
package com.admarvel.android.ads;

public interface AdMarvelAdapterListener {

    void onReceiveAd(AdMarvelAd ad);

    void onFailedToReceiveAd(int errorCode, Utils.ErrorReason errorReason, AdMarvelAd ad);
}
