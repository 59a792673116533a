package com.qualara.sdk;

public final class UrlSender {

    /**
     * How an ad screen is animated in and out.
     */
    public enum Transition {
        system
    }

    public interface AdShownListener {
        void onAdShown();
    }

    private UrlSender() {
    }
}
