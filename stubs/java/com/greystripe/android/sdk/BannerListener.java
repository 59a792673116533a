/*
 * Stand-in for the Greystripe SDK: a banner's result.
 */
package com.greystripe.android.sdk;

public interface BannerListener {

    void onFailedToReceiveAd(BannerView view);

    void onReceivedAd(BannerView view);
}
