/*
 * Stand-in for the Medialets SDK's banner (slot type 1).
 */
package com.medialets.advertising;

import android.content.Context;

public class BannerAdView extends AdView {

    public BannerAdView(Context context) {
        super(context);
    }

    @Override
    public int getSlotType() {
        return 1;
    }
}
