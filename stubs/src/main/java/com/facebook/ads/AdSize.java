// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdSize (banner heights).
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(90);

    /** Height in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
