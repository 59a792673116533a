/*
 * Stand-in for the Medialets SDK's interstitial (slot type 2); dismiss is the user closing it.
 */
package com.medialets.advertising;

import android.content.Context;

public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }

    @Override
    public int getSlotType() {
        return 2;
    }

    public void dismiss() {
        if (adListener != null) {
            adListener.onInterstitialDismissed(this);
        }
    }
}
