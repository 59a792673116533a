/*
 * Stand-in for the AdMarvel SDK's banner view. Once shown it asks for an ad and answers "no ad"
 * (205), unless fill has been set by a test or an example.
 */
package com.admarvel.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdMarvelView extends LinearLayout {

    public interface AdMarvelViewListener {
        void onReceiveAd(AdMarvelView view);

        void onFailedToReceiveAd(AdMarvelView view, int errorCode, Utils.ErrorReason errorReason);

        void onClickAd(AdMarvelView view, String clickUrl);

        void onRequestAd(AdMarvelView view);

        void onExpand();

        void onClose();
    }

    public static boolean fill;

    private AdMarvelViewListener listener;

    public AdMarvelView(Context context) {
        super(context);
    }

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableClickRedirect(boolean enable) {
    }

    public void setDisableAnimation(boolean disable) {
    }

    public void setListener(AdMarvelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener == null) {
            return;
        }
        listener.onRequestAd(this);
        if (fill) {
            listener.onReceiveAd(this);
        } else {
            listener.onFailedToReceiveAd(this, 205, Utils.getErrorReason(205));
        }
    }
}
