/*
 * Stand-in for the Rhythm SDK's ad views: the events an ad view reports.
 */
package com.qualara.sdk.display;

import com.qualara.sdk.NoAdReason;

public interface AdEventListener {

    void onAdReady(AdView adView);

    void onAdReceived(AdView adView);

    void onNoAdReceived(AdView adView, NoAdReason reason);

    void onWillRequestAd(AdView adView);
}
