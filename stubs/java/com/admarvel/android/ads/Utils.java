/*
 * Stand-in for the AdMarvel SDK: the reasons that go with an error code.
 */
package com.admarvel.android.ads;

public class Utils {

    public enum ErrorReason {
        NO_AD_FOUND, MISSING_SDK_ID, INTERNAL_ERROR
    }

    public static ErrorReason getErrorReason(int errorCode) {
        switch (errorCode) {
            case 205:
                return ErrorReason.NO_AD_FOUND;
            case 306:
                return ErrorReason.MISSING_SDK_ID;
            default:
                return ErrorReason.INTERNAL_ERROR;
        }
    }
}
