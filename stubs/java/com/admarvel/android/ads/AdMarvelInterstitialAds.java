/*
 * Stand-in for the AdMarvel SDK's interstitials. A request answers "no ad" (205) unless fill has
 * been set by a test or an example; displaying an ad starts AdMarvelActivity.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd();

        void onReceiveInterstitialAd(SDKAdNetwork adNetwork, String adOriginURL, AdMarvelAd ad);

        void onFailedToReceiveInterstitialAd(SDKAdNetwork adNetwork, String adOriginURL, int code, Utils.ErrorReason errorReason);

        void onCloseInterstitialAd();

        void onAdmarvelActivityLaunched(AdMarvelActivity activity);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity videoActivity);
    }

    public static boolean fill;

    static AdMarvelInterstitialAdListener listener;

    public AdMarvelInterstitialAds(Context context, int textBackgroundColor, int textFontColor, int textBorderColor, int backgroundColor) {
    }

    public static void setListener(AdMarvelInterstitialAdListener interstitialListener) {
        listener = interstitialListener;
    }

    /**
     * This stub answers at once on the calling thread from the static fill flag, without any ad
     * request, while the SDK fetches interstitials from its server; with no listener set it does
     * nothing.
     */
    public void requestNewInterstitialAd(Context context, Map<String, String> targetParams, String partnerId, String siteId) {
        if (listener == null) {
            return;
        }
        listener.onRequestInterstitialAd();
        String origin = "admarvel://" + partnerId + "/" + siteId;
        if (fill) {
            AdMarvelAd ad = new AdMarvelAd();
            ad.setPubId(siteId);
            listener.onReceiveInterstitialAd(SDKAdNetwork.RHYTHM, origin, ad);
        } else {
            listener.onFailedToReceiveInterstitialAd(SDKAdNetwork.RHYTHM, origin, 205, Utils.getErrorReason(205));
        }
    }

    public void displayInterstitial(Activity activity, SDKAdNetwork adNetwork, String adOriginURL, AdMarvelAd ad) {
        activity.startActivity(new Intent(activity, AdMarvelActivity.class));
    }
}
