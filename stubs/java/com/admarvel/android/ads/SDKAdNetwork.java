/*
 * Stand-in for the AdMarvel SDK: the ad networks that the adapters serve.
 */
package com.admarvel.android.ads;

public enum SDKAdNetwork {
    GREYSTRIPE, IVDOPIA, MEDIALETS, RHYTHM
}
