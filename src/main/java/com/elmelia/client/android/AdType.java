package com.elmelia.client.android;

/**
 * The video ad types. The ad store keeps an ad's type by its name; code is the one VDOActivity
 * takes as vik_adType.
 */
enum AdType {
    preapp(44289),
    inapp(44290);

    final int code;

    AdType(int code) {
        this.code = code;
    }
}
