/*
 * Singleton front for ad calls that forwards each request to whatever AdManagerStrategy is
 * currently set. With no strategy, calls that return nothing do nothing, getNativeAdListener
 * returns null, and every show and has method returns false. A strategy must be set before loads
 * or shows take effect. The three string constants name ad kinds.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

public class AdManager {

    private static AdManager adManager;
    private AdManagerStrategy adManagerStrategy;

    public static final String NATIVE_AD = ".NATIVE_AD";
    public static final String INTERSTITIAL_AD = ".INTERSTITIAL_AD";
    public static final String BANNER_AD = ".BANNER_AD";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AdManager instance(){
        if(adManager == null)
            adManager = new AdManager();
        return adManager;
    }

    private AdManager(){
    }

    public AdManagerStrategy getAdManagerStrategy() {
        return adManagerStrategy;
    }

    /**
     * All later calls go to the new strategy; a native listener given to the old one is not
     * carried over, since this class keeps none itself.
     */
    public void setAdManagerStrategy(AdManagerStrategy mAdManagerStrategy) {
        this.adManagerStrategy = mAdManagerStrategy;
    }

    /**
     * With no strategy set, the listener is dropped, not saved for later.
     */
    public void setNativeAdListener(NativeAdListener mNativeAdListener) {
        if (adManagerStrategy != null) {
            adManagerStrategy.setNativeAdListener(mNativeAdListener);
        }
    }

    public NativeAdListener getNativeAdListener() {
        // Null both when no strategy is set and when the strategy has no listener.
        return adManagerStrategy == null ? null : adManagerStrategy.getNativeAdListener();
    }

    public void loadAd(Context context, Map<String, String> adMap){
        if(adManagerStrategy != null)
            adManagerStrategy.loadAd(context, adMap);
    }

    /**
     * bannerView and nativeAdView are passed through unchanged; the strategy decides which of them
     * is used for adType.
     */
    public boolean showAd(Context context, String adType, String adPlacement,
                          RelativeLayout bannerView, INativeAdView nativeAdView) {
        return adManagerStrategy != null ? adManagerStrategy.showAd(context
                , adType, adPlacement, bannerView, nativeAdView) : false;
    }

    public boolean showNativeAd(Context context, String adPlacement, INativeAdView nativeAdView) {
        return adManagerStrategy != null ? adManagerStrategy.showNativeAd(context, adPlacement,
                nativeAdView) : false;
    }

    /**
     * Reports the strategy's result, or false when there is no strategy, so callers can fall back
     * when nothing was shown.
     */
    public boolean showInterstitialAd(String adPlacement){
        if(adManagerStrategy != null)
            return adManagerStrategy.showInterstitialAd(adPlacement);
        return false;
    }

    public void showBannerAd(RelativeLayout bannerView, String adPlacement){
        if(adManagerStrategy != null)
            adManagerStrategy.showBannerAd(bannerView, adPlacement);
    }

    public void setBannerAdTablet(boolean isTablet) {
        if (adManagerStrategy != null) {
            adManagerStrategy.setBannerAdTablet(isTablet);
        }
    }

    /**
     * All three has methods answer false before a strategy is set, even if ads were loaded through
     * another path.
     */
    public boolean hasNativeAd(String adPlacement) {
        return adManagerStrategy != null ? adManagerStrategy.hasNativeAd(adPlacement) : false;
    }

    public boolean hasInterstitialAd(String adPlacement) {
        return adManagerStrategy != null ? adManagerStrategy.hasInterstitialAd(adPlacement) : false;
    }

    public boolean hasBannerAd(String adPlacement) {
        return adManagerStrategy != null ? adManagerStrategy.hasBannerAd(adPlacement) : false;
    }
}
