/*
 * Stand-in for the AdMarvel SDK: the base class of the network adapters that the host loads by
 * class name and drives through these eight methods.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class AdMarvelAdapter {

    public abstract String getAdapterVersion();

    protected abstract String getAdnetworkSDKVersionInfo();

    protected abstract void initialize(Context context, Map<SDKAdNetwork, String> pubIds, AdMarvelInitializeListener initializeListener);

    protected abstract void uninitialize(Context context, Map<SDKAdNetwork, String> pubIds);

    protected abstract AdMarvelAd loadAd(AdMarvelAd admarvelAd, AdMarvelXMLReader xmlReader);

    protected abstract View requestNewAd(AdMarvelAdapterListener adapterListener, Context context, AdMarvelAd admarvelAd, Map<String, String> adProperties, int requestedAdWidth, int requestedAdHeight);

    protected abstract void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener interstitialAdapterListener, Context context, AdMarvelAd admarvelAd, Map<String, String> adProperties, int requestedAdWidth, int requestedAdHeight);

    protected abstract void displayInterstitial(Context context, String pubId);
}
