/*
 * Stand-in for the AdMarvel SDK (the adapters' host and Banner's ad service): the ad that the host
 * hands to an adapter, with the fields the adapters read and set.
 */
package com.admarvel.android.ads;

public class AdMarvelAd {

    public enum AdType {
        SDKCALL, ERROR
    }

    private String pubId;
    private AdType adType = AdType.SDKCALL;
    private int errorCode;
    private String errorReason;
    private String creativeType;
    private boolean test;
    private boolean mustBeVisible;
    private String appId;
    private String adId;
    private String slotName;

    public String getPubId() { return pubId; }
    public void setPubId(String pubId) { this.pubId = pubId; }
    public AdType getAdType() { return adType; }
    public void setAdType(AdType adType) { this.adType = adType; }
    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorReason() { return errorReason; }
    public void setErrorReason(String errorReason) { this.errorReason = errorReason; }
    public String getCreativeType() { return creativeType; }
    public void setCreativeType(String creativeType) { this.creativeType = creativeType; }
    public boolean isTest() { return test; }
    public void setTest(boolean test) { this.test = test; }
    public boolean isMustBeVisible() { return mustBeVisible; }
    public void setMustBeVisible(boolean mustBeVisible) { this.mustBeVisible = mustBeVisible; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public String getSlotName() { return slotName; }
    public void setSlotName(String slotName) { this.slotName = slotName; }
}
