package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Singleton facade that forwards every call to the current AdManagerStrategy. Without one, calls
 * do nothing and queries return false or null.
 */
public class AdManager {

    private static AdManager adManager;
    private AdManagerStrategy adManagerStrategy;

    public static final String NATIVE_AD = ".NATIVE_AD";
    public static final String INTERSTITIAL_AD = ".INTERSTITIAL_AD";
    public static final String BANNER_AD = ".BANNER_AD";

    /**
     * Created lazily without synchronization, so the first call should come from a single thread.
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
     * Replaces any earlier strategy; passing null turns every call back into a no-op.
     */
    public void setAdManagerStrategy(AdManagerStrategy mAdManagerStrategy) {
        this.adManagerStrategy = mAdManagerStrategy;
    }

    public void setNativeAdListener(NativeAdListener mNativeAdListener) {
        if (adManagerStrategy != null) {
            adManagerStrategy.setNativeAdListener(mNativeAdListener);
        }
    }

    public NativeAdListener getNativeAdListener() {
        return adManagerStrategy == null ? null : adManagerStrategy.getNativeAdListener();
    }

    /**
     * Silently ignored if no strategy is set yet, so set the strategy before loading.
     */
    public void loadAd(Context context, Map<String, String> adMap){
        if(adManagerStrategy != null)
            adManagerStrategy.loadAd(context, adMap);
    }

    /**
     * Returns false both when no strategy is set and when the strategy returns false.
     */
    public boolean showAd(Context context, String adType, String adPalcement,
                          RelativeLayout binnerView, INativeAdView nativeAdView) {
        return adManagerStrategy != null ? adManagerStrategy.showAd(context
                , adType, adPalcement, binnerView, nativeAdView) : false;
    }

    public boolean showNativeAd(Context context, String adPalcement, INativeAdView nativeAdView) {
        return adManagerStrategy != null ? adManagerStrategy.showNativeAd(context, adPalcement,
                nativeAdView) : false;
    }

    public boolean showInterstitialAd(String adPalcement){
        if(adManagerStrategy != null)
            return adManagerStrategy.showInterstitialAd(adPalcement);
        return false;
    }

    public void showBinnerAd(RelativeLayout binnerView, String adPalcement){
        if(adManagerStrategy != null)
            adManagerStrategy.showBinnerAd(binnerView, adPalcement);
    }

    public void setBannerAdTablet(boolean isTablet) {
        if (adManagerStrategy != null) {
            adManagerStrategy.setBannerAdTablet(isTablet);
        }
    }

    public boolean hasNativeAd(String adPalcement) {
        return adManagerStrategy != null ? adManagerStrategy.hasNativeAd(adPalcement) : false;
    }

    public boolean hasInterstitialAd(String adPalcement) {
        return adManagerStrategy != null ? adManagerStrategy.hasInterstitialAd(adPalcement) : false;
    }

    public boolean hasBannerAd(String adPalcement) {
        return adManagerStrategy != null ? adManagerStrategy.hasBannerAd(adPalcement) : false;
    }
}
