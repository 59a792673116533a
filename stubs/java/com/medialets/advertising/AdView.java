/*
 * Stand-in for the Medialets SDK's ad view. prepare reports "no ads" unless a test or an example
 * sets adsAvailable; then the ad is loaded and visible.
 */
package com.medialets.advertising;

import android.content.Context;
import android.view.View;

public abstract class AdView extends View {

    public interface AdListener {
        void onAdVisible(AdView adView);

        void onFinishedLoadingView(AdView adView);

        void onInterstitialDismissed(AdView adView);

        void onNoAdsAvailable(AdView adView);
    }

    public static boolean adsAvailable;

    protected AdListener adListener;
    public String slotName;
    public String preparedAdId;
    public int adWidth, adHeight;

    protected AdView(Context context) {
        super(context);
    }

    public abstract int getSlotType();

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public void setWidth(int width) {
        this.adWidth = width;
    }

    public void setHeight(int height) {
        this.adHeight = height;
    }

    public void prepare() {
        prepare(null);
    }

    /**
     * This stub calls the listener at once from the static adsAvailable flag, without any ad
     * request; the Medialets SDK loads ads over the network.
     */
    public void prepare(String adId) {
        preparedAdId = adId;
        if (adListener == null) {
            return;
        }
        if (adsAvailable) {
            adListener.onFinishedLoadingView(this);
            adListener.onAdVisible(this);
        } else {
            adListener.onNoAdsAvailable(this);
        }
    }
}
