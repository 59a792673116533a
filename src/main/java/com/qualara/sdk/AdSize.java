/*
 * Describes each ad format by its portrait and landscape pixel sizes, a slot string and a variant
 * string. The four-argument constructor passes the same width and height to the six-argument one
 * for both orientations. Only the portrait size and the slot have public getters; the landscape
 * sizes and the variant are package-visible fields.
 */
package com.qualara.sdk;

public enum AdSize {
    
    badge(100, 50, "banner", "badge"),
    banner(320, 50, "banner", "banner"),
    mediumRectangle(300, 250, "interstitial", "rectangle"),
    leaderboard(728, 90, "interstitial", "leaderboard"),
    wideSkyscraper(160, 600, "interstitial", "skyscraper"),
    /**
     * fullPageGlossy swaps its orientation sizes, 768x1024 portrait becoming 1024x768 landscape,
     * while interstitial gives unrelated ones (320x400 and 480x250).
     */
    fullPageGlossy(768, 1024, 1024, 768, "interstitial", "fsa"),
    interstitial(320, 400, 480, 250, "interstitial", null),
    largeRectangle(512, 512, "interstitial", null),
    ;

    final int portraitWidth;
    final int portraitHeight;
    final int landscapeWidth;
    final int landscapeHeight;
    final String slot;
    final String variant;

    public final int getPortraitWidth() { return portraitWidth; }
    public final int getPortraitHeight() { return portraitHeight; }
    public final String getSlot() { return slot; }

    AdSize(int width, int height, String slot, String variant) {
        this(width, height, width, height, slot, variant);
    }
    
    AdSize(int portraitWidth, int portraitHeight, int landscapeWidth, int landscapeHeight, String slot, String variant) {
        this.portraitWidth = portraitWidth;
        this.portraitHeight = portraitHeight;
        this.landscapeWidth = landscapeWidth;
        this.landscapeHeight = landscapeHeight;
        this.slot = slot;
        this.variant = variant;
    }
}
