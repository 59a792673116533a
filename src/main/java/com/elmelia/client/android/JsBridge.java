package com.elmelia.client.android;

import android.webkit.JavascriptInterface;

/**
 * The object that an ad page's script reaches.
 */
final class JsBridge {

    interface PageListener {
        void onPageReset();
    }

    private final PageListener listener;

    JsBridge(PageListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void reset() {
        listener.onPageReset();
    }
}
