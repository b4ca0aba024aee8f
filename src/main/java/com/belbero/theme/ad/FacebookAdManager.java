/*
 * Loads and shows Facebook Audience Network ads, keyed by placement string, in three formats:
 * native, interstitial and banner. Ads are loaded ahead of time by the load methods, chiefly
 * through loadAd with a placement-to-type map, and kept in static maps until a show method or
 * query looks them up by the same placement key. The maps are shared by every instance, but each
 * constructor call replaces them with empty ones, so any ads loaded before are dropped. The show
 * and has methods only act on ads that report themselves loaded.
 */
package com.belbero.theme.ad;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.belbero.theme.statistic.NewKeyboardClickStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * FaceBook广告管理类，有关Facebook广告相关管理类
 *
 */
public class FacebookAdManager implements AdManagerStrategy{
	/**
	 * Chooses the banner height in loadBannerAd: 90 when true, 50 otherwise; it affects only
	 * banners loaded after it is set.
	 */
	private static boolean isTablet=false;
	private static Map<String, LocalFacebookNativeAd> nativeAds;
	private static Map<String, LocalFackbookInterstitialAd> interstitialAdMap;
	private static Map<String, AdView> adViewMap;
	private static Map<String,NativeAdsManager> nativeAdsManagerMap;
	/**
	 * Listener handed to every load started by loadAd; by default a listener whose callbacks do
	 * nothing.
	 */
	private AdListener myAdListener;
    private NativeAdListener nativeAdListener;
	
	public FacebookAdManager(){
		nativeAds=new HashMap<String, LocalFacebookNativeAd>();
		interstitialAdMap=new HashMap<String, LocalFackbookInterstitialAd>();
		adViewMap=new HashMap<String, AdView>();
		nativeAdsManagerMap=new  HashMap<String, NativeAdsManager>();
		myAdListener=new MyAdListener();
	}
	/**
	 * Takes effect only for loads started after this call; ads already loading keep their old
	 * listener.
	 */
	public void setMyAdListener(AdListener adListener){
		this.myAdListener=adListener;
	}
	@Override
	public void setNativeAdListener(NativeAdListener nativeAdListener) {
		this.nativeAdListener = nativeAdListener;
	}
	
	@Override
	public NativeAdListener getNativeAdListener() {
		return nativeAdListener;
	}
	
	@Override
	public boolean showNativeAd(Context mContext,String adPlacementId,INativeAdView adView) {
		// Unlike showBannerAd, null arguments throw instead of returning.
		if(adView==null||mContext==null||adPlacementId==null){
			throw new NullPointerException("args is null, can't show");
		}
		NativeAd nativeAd=nativeAds.get(adPlacementId);
		// A placement whose ad is still loading or failed gives false, and nothing is bound to the
		// view.
		if(nativeAd!=null&&nativeAd.isAdLoaded()){
			adView.setNativeAd(nativeAd);
			NativeAd.Image adIcon=nativeAd.getAdIcon();
			NativeAd.downloadAndDisplayImage(adIcon, adView.getAdIconView());
			AdChoicesView adChoicesView =new AdChoicesView(mContext, nativeAd, true);
			adView.setAdChoicesView(adChoicesView);
			adView.setNativeAdTitle(nativeAd.getAdTitle());
			adView.setNativeAdBody(nativeAd.getAdBody());
			adView.setNativeAdSocialContext(nativeAd.getAdSocialContext());
			adView.setNativeAdCallToAction(nativeAd.getAdCallToAction());
			// Binds clicks on the given view to this ad, so interactions are reported for it.
			nativeAd.registerViewForInteraction(adView.getRegisterViewForInteraction());
			return true;
		}
		return false;
	}
	@Override
	public boolean showInterstitialAd(String adPlacementId) {
		boolean isShow=false;
		if(interstitialAdMap!=null&&interstitialAdMap.containsKey(adPlacementId)){
			InterstitialAd interstitialAd=interstitialAdMap.get(adPlacementId);
			if(interstitialAd!=null&&interstitialAd.isAdLoaded()){
				interstitialAd.show();
				isShow=true;
			}
		}
		return isShow;
	}
	@Override
	public void showBannerAd(RelativeLayout viewGroup,String adPlacementId) {
		if(adPlacementId==null||viewGroup==null){
			return;
		}
		if(adViewMap!=null&&adViewMap.containsKey(adPlacementId)){
			AdView adView=adViewMap.get(adPlacementId);
			if(adView!=null){
				// An Android view can have only one parent, so the AdView is detached from its
				// previous container before being added to the new one.
				RelativeLayout layout=(RelativeLayout) adView.getParent();
				if(layout!=null){
					layout.removeAllViews();
				}
				viewGroup.addView(adView);
			}
		}
	}
	
	public void loadNativeAd(Context mContext,String adPlacementId,AdListener adListener) {
		// Native ads map the placement key to a Facebook id through PlacementAdIdManager; with no
		// mapping, nothing is loaded or stored.
		PlacementAdId placementAdId=PlacementAdIdManager.instance(mContext).getPlacementAdId(adPlacementId);
		if (placementAdId != null) {
			LocalFacebookNativeAd nativeAd=new LocalFacebookNativeAd(mContext, placementAdId.getFacebookAdId());
			nativeAd.setAdListener(adListener);
			nativeAd.setPlacement(adPlacementId);
			nativeAd.loadAd();
			// Replaces any earlier ad for the same placement, even one still loading.
			nativeAds.put(adPlacementId, nativeAd);
		}
	}
	/**
	 * 获得Facebook广告对象
	 * @param type 广告类型
	 * @param placement 广告位
	 * @return 广告对象，如果返回的对象为null则表示没有对应的广告对象
	 */
	public Ad getAd(String type,String placement){
		// Returns the stored ad whether or not it has finished loading; callers must check
		// isAdLoaded themselves.
		if (AdManager.NATIVE_AD.equals(type)) {
			if(nativeAds!=null&&nativeAds.containsKey(placement)){
				NativeAd nativeAd=nativeAds.get(placement);
				if(nativeAd!=null){
					return nativeAd;
				}
			}
		}else if (AdManager.INTERSTITIAL_AD.equals(type)) {
			if (interstitialAdMap!=null&&interstitialAdMap.containsKey(placement)) {
				InterstitialAd interstitialAd=interstitialAdMap.get(placement);
				if (interstitialAd!=null) {
					return interstitialAd;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Loads a batch of count native ads for one placement, used as the Facebook id directly, and
	 * keeps the manager so getNextAd can hand them out one at a time.
	 */
	public void loadAds(Context context,String placement,NativeAdsManager.Listener listener ,int count){
		AdSettings.addTestDevice("eEwY4msWPyVazI2li7ETPgYrzyk");
		NativeAdsManager nativeAdsManager=new NativeAdsManager(context, placement, count);
		nativeAdsManager.setListener(listener);
		nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
		nativeAdsManagerMap.put(placement, nativeAdsManager);
	}
	
	/**
	 * Returns null until the batch for this placement has loaded; after that each call gives the
	 * manager's next ad.
	 */
	public NativeAd getNextAd(String placement){
		if(nativeAdsManagerMap==null||nativeAdsManagerMap.size()==0){
			return null;
		}
		NativeAdsManager adsManager=nativeAdsManagerMap.get(placement);
		if(adsManager!=null){
			if(adsManager.isLoaded()){
				return adsManager.nextNativeAd();
			}
		}
		return null;
	}
	
	public void removeNativeAd(String placement){
		if(nativeAds.containsKey(placement)){
			nativeAds.remove(placement);
		}
	}
	
	/**
	 * Interstitials use the placement string directly as the Facebook id, with no
	 * PlacementAdIdManager lookup.
	 */
	public void loadInterstitialAd(Context mContext,String adPlacementId,AdListener interstitialAdListener) {
		if(mContext==null||adPlacementId==null){
            throw  new NullPointerException("argments is null");
        }
		LocalFackbookInterstitialAd interstitialAd=new LocalFackbookInterstitialAd(mContext, adPlacementId);
		// The listener is attached only if it also implements InterstitialAdListener; the default
		// MyAdListener does not, so interstitials loaded through loadAd with it get no callbacks.
		if(interstitialAdListener instanceof InterstitialAdListener) {
            interstitialAd.setAdListener((InterstitialAdListener) interstitialAdListener);
        }
		interstitialAd.loadAd();
		interstitialAdMap.put(adPlacementId, interstitialAd);
	}
	
	public Map<String, LocalFackbookInterstitialAd> getInterstitialAdMap() {
		return interstitialAdMap;
	}
	
	public void removeInterstitialAd(String placement){
		if(interstitialAdMap!=null&&interstitialAdMap.containsKey(placement)){
			interstitialAdMap.remove(placement);
		}
	}
	
	/**
	 * Banners, like interstitials, use the placement string as the Facebook id; arguments are
	 * checked here only, and viewGroup is supplied later by showBannerAd.
	 */
	public void loadBannerAd(Context mContext,String adPlacementId,AdListener adListener) {
		if(mContext==null||adPlacementId==null){
            throw  new NullPointerException("argments is null");
        }
		AdView adView=new AdView(mContext, adPlacementId, isTablet?AdSize.BANNER_HEIGHT_90:AdSize.BANNER_HEIGHT_50);
		adView.setAdListener(adListener);
		adView.loadAd();
		adViewMap.put(adPlacementId, adView);
	}
	/**
	 * 设置是否是平板
	 */
	@Override
	public void setBannerAdTablet(boolean tablet) {
		isTablet=tablet;
	}
	
	
	
	
	@Override
	public boolean hasNativeAd(String placement) {
		if(nativeAds!=null&&nativeAds.size()!=0){
			NativeAd nativeAd=nativeAds.get(placement);
			if(nativeAd!=null&&nativeAd.isAdLoaded()){
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean hasInterstitialAd(String placement) {
		if(interstitialAdMap!=null&&interstitialAdMap.size()!=0){
			InterstitialAd interstitialAd=interstitialAdMap.get(placement);
			if(interstitialAd!=null&&interstitialAd.isAdLoaded()){
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean hasBannerAd(String placement) {
		// Always false: banners are never reported as available, even after loadBannerAd.
		return false;
	}
	@Override
	public void loadAd(Context context, Map<String, String> placements) {
		if(context!=null&&placements!=null) {
			// One request is counted per placement, including ones whose type matches none of the
			// branches; for example {"a" -> native, "b" -> "x"} counts two requests but loads one
			// native ad. The counts are then sent once after the loop.
			for (String placement : placements.keySet()) {
				//统计抓取次数
				NewKeyboardClickStatistics.instance().addClickStatistics(NewKeyboardClickStatistics.FACEBOOK_Ad_Request_Theme_Apk);
				if (AdManager.NATIVE_AD.equals(placements.get(placement))) {
					loadNativeAd(context, placement, myAdListener);
				} else if (AdManager.INTERSTITIAL_AD.equals(placements.get(placement))) {
					loadInterstitialAd(context, placement, myAdListener);
				} else if (AdManager.BANNER_AD.equals(placements.get(placement))) {
					loadBannerAd(context, placement, myAdListener);
				}
			}
			NewKeyboardClickStatistics.instance().sendPreviousStatisticsToServer();
		}
	}
	
	@Override
	public boolean showAd(Context context,String type,String placement, RelativeLayout bannerView, INativeAdView nativeAdView) {
		if (placement!=null) {
			if (AdManager.NATIVE_AD.equals(type)) {
				if (nativeAdView!=null) {
					return showNativeAd(context, placement, nativeAdView);
				}
			}else if (AdManager.INTERSTITIAL_AD.equals(type)) {
				return showInterstitialAd(placement);
			}else if (AdManager.BANNER_AD.equals(type)) {
				// The banner branch falls through to return false whether or not a view was added,
				// so only native and interstitial results reflect what was shown.
				showBannerAd(bannerView, placement);
			}
		}
		return false;
	}
	
	/**
	 * Default listener whose callbacks ignore load errors, loads and clicks.
	 */
	private class MyAdListener implements AdListener{

		@Override
		public void onError(Ad ad, AdError adError) {
		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {
		}
		
	}

}
