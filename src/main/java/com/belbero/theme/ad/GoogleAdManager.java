/*
 * Loads Google interstitials per placement and shows them on request. loadAd requests one for each
 * key whose type is INTERSTITIAL_AD, keeping any stored ad that is still loading or already
 * loaded, and showInterstitialAd shows the stored ad once it has loaded. The other strategy
 * methods report no ad or do nothing.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

public class GoogleAdManager implements AdManagerStrategy{

    /**
     * A static map that is replaced by every constructor, as in FacebookAndGoogleAdStrategy.
     */
    private static Map<String,InterstitialAd> interstitialAdMap;
    /**
     * Defaults to MyAdListener. A listener set through setMyAdListener applies only to
     * interstitials created after that call.
     */
    private AdListener myAdListener;

    public GoogleAdManager(){
        interstitialAdMap =new HashMap<String, InterstitialAd>();
        myAdListener=new MyAdListener();
    }

    public void setMyAdListener(AdListener listener){
        myAdListener=listener;
    }

    @Override
    public void setNativeAdListener(NativeAdListener nativeAdListener) {

    }

    @Override
    public NativeAdListener getNativeAdListener() {
        return null;
    }

    @Override
    public void loadAd(Context context, Map<String,String> placementIds) {
        if(context==null || placementIds==null)
            return;

        for (String key: placementIds.keySet()) {
            if(AdManager.INTERSTITIAL_AD.equals(placementIds.get(key))) {
                loadInterstitialAd(context,key);
            }
        }
    }

    @Override
    public boolean showAd(Context context, String adType,String adPlacement, RelativeLayout bannerView, INativeAdView nativeAdView) {
        return false;
    }

    @Override
    public boolean showNativeAd(Context context, String adPlacement, INativeAdView nativeAdView) {
        // Null arguments throw, and otherwise the result is always false, since this manager has
        // no native ads.
        if(nativeAdView==null || context==null || adPlacement==null)
            throw new NullPointerException("args is null, can't show");

        return false;
    }

    @Override
    public boolean showInterstitialAd(String adPlacement) {
        boolean show=false;
        // With no placement name or no stored ads, the result is false.
        if(adPlacement==null || interstitialAdMap==null || interstitialAdMap.size()<=0)
            return false;
        InterstitialAd interstitialAd = interstitialAdMap.get(adPlacement);
        if(interstitialAd!=null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
            show=true;
        }
        return show;
    }

    @Override
    public void showBannerAd(RelativeLayout adParentView, String adPlacement) {
         return;
    }

    @Override
    public void setBannerAdTablet(boolean isTablet) {
        return;
    }

    @Override
    public boolean hasNativeAd(String adPlacement) {
        return false;
    }

    @Override
    public boolean hasInterstitialAd(String adPlacement) {
        return false;
    }

    @Override
    public boolean hasBannerAd(String adPlacement) {
        return false;
    }

    public void loadInterstitialAd(Context context,final String placementId) {
        if (context == null || placementId == null) return;

        PlacementAdId placementAdId = PlacementAdIdManager.instance(context).getPlacementAdId(placementId);

        if (placementAdId!=null) {

            // The new ad is built before the stored one is checked, and it is dropped when the
            // stored one is kept.
            InterstitialAd interstitialAd=new InterstitialAd(context);
            interstitialAd.setAdUnitId(placementAdId.getGoogleAdId());
            interstitialAd.setAdListener(myAdListener);
            // A stored ad that is still loading or already loaded is kept; otherwise it is
            // replaced with a new request.
            InterstitialAd storedAd=interstitialAdMap.get(placementId);
            if(storedAd!=null && (storedAd.isLoading() || storedAd.isLoaded()))
                return;

            AdRequest adRequest=new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // Stored only after the request starts, so the next call sees it as loading and keeps
            // it.
            interstitialAdMap.put(placementId,interstitialAd);
        }
    }
    /**
     * Default listener that only passes events on to the base class.
     */
    public static class MyAdListener extends AdListener{
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);

        }
    }
}
