/*
 * Abstract base for ad presenters: a subclass receives the host activity and ad type, then is
 * driven through dialog creation, show, pause, resume, hide and key handling.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

abstract class AdHandler {

    Activity activity;
    AdType adType;

    AdHandler() {
    }

    AdHandler(Activity activity, AdType adType) {
        this.activity = activity;
        this.adType = adType;
    }

    abstract Dialog createDialog(int id);

    abstract void showAd();

    abstract void pauseAd();

    abstract void resumeAd();

    abstract void hideAd();

    abstract boolean handleKey(int keyCode, KeyEvent msg);
}
