/*
 * Stand-in for the Greystripe SDK's banner: refresh reports an ad when the shared SDK has one
 * ready, and a failure otherwise.
 */
package com.greystripe.android.sdk;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends View {

    private final List<BannerListener> listeners = new ArrayList<BannerListener>();

    public BannerView(Context context) {
        super(context);
    }

    public void addListener(BannerListener listener) {
        listeners.add(listener);
    }

    public void refresh() {
        GSSDK sdk = GSSDK.getSharedInstance();
        for (BannerListener listener : listeners) {
            if (sdk != null && sdk.isAdReady()) {
                listener.onReceivedAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        }
    }
}
