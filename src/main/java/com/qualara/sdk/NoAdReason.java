package com.qualara.sdk;

/**
 * Why an ad view got no ad.
 */
public enum NoAdReason {
    noAd, serverError
}
