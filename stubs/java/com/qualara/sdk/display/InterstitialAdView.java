/*
 * Stand-in for the Rhythm SDK's interstitial view: a filled request makes it ready, and
 * showAsTakeover shows it.
 */
package com.qualara.sdk.display;

import android.content.Context;

public class InterstitialAdView extends AdView {

    public String targeting;
    public boolean shown;

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void setTargeting(String targeting) {
        this.targeting = targeting;
    }

    @Override
    protected void onFilled() {
        adEventListener.onAdReady(this);
    }

    public void showAsTakeover() {
        shown = true;
    }
}
