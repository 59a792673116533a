/*
 * Stand-in for the Rhythm SDK's banner view. A request reports "no ad" unless a test or an example
 * sets fill.
 */
package com.qualara.sdk.display;

import android.content.Context;
import android.view.View;

import com.qualara.sdk.NoAdReason;

public class AdView extends View {

    public static boolean fill;

    protected AdEventListener adEventListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public void requestNewAd() {
        if (adEventListener == null) {
            return;
        }
        adEventListener.onWillRequestAd(this);
        if (fill) {
            onFilled();
        } else {
            adEventListener.onNoAdReceived(this, NoAdReason.noAd);
        }
    }

    protected void onFilled() {
        adEventListener.onAdReceived(this);
    }
}
