package com.elmelia.client.android;

import android.content.Context;
import android.database.Cursor;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * The banner: once shown, it shows the page of a current in-app ad from the ad store and reports
 * adShown, or reports noAdsAvailable, through VDO's listener.
 */
public final class VDOView extends FrameLayout {

    private int animationStyle;
    private boolean rotate = true;

    public VDOView(Context context) {
        super(context);
    }

    /** 0 shows the banner without animation; any other style fades it in. */
    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /** With rotation the banner takes a random current ad each time, else the first. */
    public void rotateBanners(boolean rotate) {
        this.rotate = rotate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String url = null;
        AdDatabase database = new AdDatabase(getContext()).open();
        try {
            Cursor ads = database.getCurrentAds(AdType.inapp, rotate);
            if (ads != null) {
                if (ads.moveToFirst()) {
                    url = ads.getString(ads.getColumnIndexOrThrow(AdDatabase.ADS_COLUMN_CAMPAIGNURL));
                }
                ads.close();
            }
        } finally {
            database.close();
        }
        if (url == null) {
            VDO.noAdsAvailable(AdType.inapp.code, VDO.ERROR_NO_ADS);
            return;
        }
        WebView banner = new WebView(getContext());
        if (animationStyle != 0) {
            banner.setAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
        addView(banner);
        banner.loadUrl(url);
        VDO.adShown(AdType.inapp.code);
    }
}
