/*
 * The contract one ad network implements: load ads for a map of placements, then show banner,
 * interstitial or native ads by placement, with has... checks to ask first.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * One ad network's way of loading and showing ads; AdManager forwards to the current one.
 */
public interface AdManagerStrategy {
    void setNativeAdListener(NativeAdListener nativeAdListener);

    NativeAdListener getNativeAdListener();

    void loadAd(Context context, Map<String, String> placements);

    /**
     * One entry point for any ad type, which is why it takes both the banner container and the
     * native view.
     */
    boolean showAd(Context context, String adType, String adPlacement, RelativeLayout bannerView, INativeAdView nativeAdView);

    boolean showNativeAd(Context context, String adPlacement, INativeAdView nativeAdView);

    boolean showInterstitialAd(String adPlacement);

    void showBannerAd(RelativeLayout bannerView, String adPlacement);

    void setBannerAdTablet(boolean isTablet);

    boolean hasNativeAd(String adPlacement);

    boolean hasInterstitialAd(String adPlacement);

    boolean hasBannerAd(String adPlacement);
}
