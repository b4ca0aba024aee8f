/*
 * Callbacks for ad load results and for Google interstitials opening and closing.
 */
package com.belbero.theme.ad;

public interface LocalAdListener {
    String FACEBOOK_AD=".TYPE_FACEBOOK_AD";
    String GOOGLE_AD=".TYPE_GOOGLE_AD";

    void onLocalAdLoaded(String adPlacement);
    void onLocalAdLoadError(String adType);
    void onGoogleAdClosed(String adType);
    void onGoogleAdOpened();

}
