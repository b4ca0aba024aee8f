/*
 * Loads and shows ads for named placements, using Facebook native and banner ads first and Google
 * interstitials as a backup. loadAd reads a map from placement name to ad type and requests the
 * matching Facebook ad, plus a Google interstitial for every placement except banner and preview.
 * The listeners record each Facebook ad's load state and report results to the LocalAdListener,
 * which they call without a null check, so it must be set before any ad callback arrives. showAd
 * then chooses per placement: a banner in the given layout, a Google interstitial while the
 * Facebook ad is failing or loading, or a full-screen activity, native view or dialog once the
 * Facebook ad is loaded. The ad maps are static and rebuilt by each constructor, so every instance
 * uses the maps of the most recent one.
 */
package com.belbero.theme.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belbero.theme.adUi.AdFragmentDialog;
import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.statistic.NewKeyboardClickStatistics;
import com.belbero.theme.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookAndGoogleAdStrategy implements AdManagerStrategy {

    /**
     * One native ad per placement name, created on the first load and reused by later loads;
     * hasNativeAd, showNativeAd and showAd all read from it.
     */
    private static Map<String, LocalFacebookNativeAd> localFacebookNativeAdMap;
    /**
     * One Google interstitial per placement, created on the first request and never removed, so
     * later requests reload the same object.
     */
    private static Map<String, InterstitialAd> localGoogleInterstitialAdMap;
    //Banner Ad
    private static Map<String, AdView> localFacebookBannerAdMap;
    private static final String TAG =FacebookAndGoogleAdStrategy.class.getSimpleName();
    private LocalAdListener localAdListener;
    private NativeAdListener nativeAdListener;


    /**
     * Held weakly so the strategy does not keep an Activity alive; FacebookAdListener reads it to
     * request fallback interstitials and skips that step once it has been cleared.
     */
    private WeakReference<Context> context;

    /**
     * Placements of Google interstitials currently shown. showAd only shows one when this list is
     * empty, so it holds at most one entry, and onAdClosed removes it.
     */
    private List<String> googleAdViewStack = new ArrayList<String>();

    /**
     * One-shot flag for the back placement: setNeedShowReviewAd sets it, and it is cleared after
     * that placement's full-screen ad is started.
     */
    private boolean needShowReviewAd = false;

    public FacebookAndGoogleAdStrategy(Context context) {

        localFacebookNativeAdMap = new HashMap<String, LocalFacebookNativeAd>();
        localGoogleInterstitialAdMap = new HashMap<String, InterstitialAd>();
        localFacebookBannerAdMap=new HashMap<>();

        this.context = new WeakReference<Context>(context);
    }

    public void setLocalAdListener(LocalAdListener listener) {
        localAdListener = listener;
    }

    @Override
    public void setNativeAdListener(NativeAdListener listener) {
        nativeAdListener = listener;
    }

    @Override
    public NativeAdListener getNativeAdListener() {
        return nativeAdListener;
    }

    @Override
    public void loadAd(Context context, Map<String, String> placementIds) {
        // With no context or map nothing is requested, and no statistics are sent.
        if (context == null || placementIds == null) return;

        // Example: {START: NATIVE_AD} gives a native request, a statistics click and a Google
        // interstitial; {BANNER_THEME: BANNER_AD} gives only a banner. Any other key gets a Google
        // interstitial whatever its type.
        for (String key : placementIds.keySet()) {
            if (AdManager.NATIVE_AD.equals(placementIds.get(key))) {
                loadFacebookNativeAd(context, key);
                NewKeyboardClickStatistics.instance().addClickStatistics(NewKeyboardClickStatistics.FACEBOOK_Ad_Request_Theme_Apk);

            } else if(AdManager.BANNER_AD.equals(placementIds.get(key)))
            {
                loadFacebookBannerAd(context,key);
                NewKeyboardClickStatistics.instance().addClickStatistics(NewKeyboardClickStatistics.FACEBOOK_Ad_Request_Theme_Apk);
            }
            if (PlacementAdId.BANNER_THEME_PLACEMENT.equals(key) ||
                    PlacementAdId.PREVIEW_THEME_PLACEMENT.equals(key)
                    ) {
                continue;
            }
            loadGoogleInterstitialAd(context, key);
        }
        // Sent once per call, after every placement has been requested.
        NewKeyboardClickStatistics.instance().sendPreviousStatisticsToServer();
    }

    /**
     * Lets the next showAd for the back placement start its full-screen ad.
     */
    public void setNeedShowReviewAd() {
        needShowReviewAd = true;
    }

    @Override
    public boolean showAd(Context context, String adType, String placementId, RelativeLayout bannerView, INativeAdView nativeAdView) {
        boolean show = false;

        // With no network nothing is shown and the result is false, banners included.
        if(!NetworkUtils.isNetworkConnected(context))
            return show;

        //Banner Ad
        AdView adView=localFacebookBannerAdMap.get(placementId);
        // A banner is in the map only after it has loaded, and it is shown only for the banner
        // placement; this does not change the returned value.
        if(adView!=null && PlacementAdId.BANNER_THEME_PLACEMENT.equals(placementId))
        {
            showFacebookBannerAd(bannerView,placementId);
        }

        // Placements without a native ad, such as those loaded only as banners, go no further and
        // return false.
        LocalFacebookNativeAd nativeAd = localFacebookNativeAdMap.get(placementId);
        if (nativeAd != null) {

            String loadState = nativeAd.getState();
            InterstitialAd googleInterstitialAd = localGoogleInterstitialAdMap.get(placementId);
            // Fall back to the Google interstitial while the Facebook ad failed or is still loading
            if (((AdLoadState.ERROR.equals(loadState) || AdLoadState.LOADING.equals(loadState))
                    && googleInterstitialAd != null && googleInterstitialAd.isLoaded())) {
                // Only one Google interstitial is shown at a time; the placement recorded here is
                // handed back in onAdClosed.
                if (googleAdViewStack.size() == 0) {
                    googleInterstitialAd.show();
                    googleAdViewStack.add(placementId);
                    show = true;
                }

            } else if (AdLoadState.SUCCESSED.equals(loadState) || hasNativeAd(placementId)) {

                // Reached when the Facebook state is SUCCESSED, or when the native ad reports
                // loaded but no Google interstitial was ready. Start and use placements always
                // open the full-screen activity, with the placement passed in the "placement"
                // extra.
                if (PlacementAdId.START_THEME_PLACEMENT.equals(placementId) || PlacementAdId.USE_THEME_PLACEMENT.equals(placementId)) {
                    Intent intent = new Intent(context, FullScreenAdActivity.class);
                    intent.putExtra("placement", placementId);
                    context.startActivity(intent);
                    show = true;
                } else if (PlacementAdId.BACK_THEME_PLACEMENT.equals(placementId)) {
                    // The back placement opens only after setNeedShowReviewAd, and resetting the
                    // flag limits it to one showing per call of that method.
                    if (needShowReviewAd) {
                        Intent intent = new Intent(context, FullScreenAdActivity.class);
                        intent.putExtra("placement", placementId);
                        context.startActivity(intent);
                        needShowReviewAd = false;
                        show = true;
                    }
                } else if (PlacementAdId.PREVIEW_THEME_PLACEMENT.equals(placementId)) {
                    // The preview placement draws into the caller's view and does nothing without
                    // one.
                    if (nativeAdView != null) {
                        showNativeAd(context, placementId, nativeAdView);
                        show = true;
                    }
                } else if (PlacementAdId.EXIT_THEME_PLACEMENT.equals(placementId)) {
                    if (hasNativeAd(PlacementAdId.EXIT_THEME_PLACEMENT)) {
                        // The exit placement needs an Activity context because of this cast, and
                        // the dialog opens only once the exit native ad has loaded.
                        AdFragmentDialog.showAd((Activity)context);
                    }
                }
            }
        }
        return show;
    }

    private void loadGoogleInterstitialAd(Context context, final String placementId) {
        if (context == null || placementId == null) return;
        // Placements with no id mapping are skipped, so no map entry is created for them.
        PlacementAdId placementAdId = PlacementAdIdManager.instance(context).getPlacementAdId(placementId);

        if (placementAdId == null) return;

        InterstitialAd googleInterstitialAd = localGoogleInterstitialAdMap.get(placementId);
        // The first call for a placement creates its ad; any call while the stored ad is not
        // loaded (shown once, or failed) requests it again.
        if (googleInterstitialAd == null || !googleInterstitialAd.isLoaded()) {
            if (googleInterstitialAd == null) {
                googleInterstitialAd = new InterstitialAd(context);
                googleInterstitialAd.setAdUnitId(placementAdId.getGoogleAdId());
                // Every interstitial gets its own GoogleAdListener, but all of them report in the
                // same way, which is described on that class.
                googleInterstitialAd.setAdListener(new GoogleAdListener());
                localGoogleInterstitialAdMap.put(placementId, googleInterstitialAd);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            googleInterstitialAd.loadAd(adRequest);
        }
    }

    private void loadFacebookNativeAd(Context context, String placementId) {
        if (context == null || placementId == null) return;
        PlacementAdId placementAdId = PlacementAdIdManager.instance(context).getPlacementAdId(placementId);

        if (placementAdId == null) return;

        LocalFacebookNativeAd nativeAd = localFacebookNativeAdMap.get(placementId);
        // As with the interstitials, a stored native ad that is not loaded is requested again.
        if (nativeAd == null || !nativeAd.isAdLoaded()) {
            if (nativeAd == null) {
                // The placement name is stored on the ad so that the shared FacebookAdListener can
                // tell which placement a callback belongs to.
                nativeAd = new LocalFacebookNativeAd(context, placementAdId.getFacebookAdId());
                nativeAd.setAdListener(new FacebookAdListener());
                nativeAd.setPlacement(placementId);
                localFacebookNativeAdMap.put(placementId, nativeAd);
            }
            // Marked as loading before the request, so showAd treats the placement as pending and
            // may fall back to a Google interstitial until a callback arrives.
            nativeAd.setState(AdLoadState.LOADING);
            nativeAd.loadAd();
        }

    }

    //Load banner ads
    private void loadFacebookBannerAd(Context context, final String adPlacement) {
        if (context == null || adPlacement == null) return;

        final PlacementAdId placementAdId = PlacementAdIdManager.instance(context).getPlacementAdId(adPlacement);

        if (placementAdId!=null) {

            // Each call builds a new 50-pixel-high banner. The map keeps only a banner that has
            // loaded, and a later successful load replaces the earlier one, while errors leave it
            // in place.
            final AdView bannerAd=new AdView(context,placementAdId.getFacebookAdId(), AdSize.BANNER_HEIGHT_50);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The banner is stored only here, so showAd cannot attach a banner that has
                    // not finished loading.
                    localFacebookBannerAdMap.put(adPlacement,bannerAd);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            bannerAd.loadAd();
        }
    }

    //Show
    private void showFacebookBannerAd(RelativeLayout adViewParent,String adPlacement)
    {
        if(adPlacement!=null && adViewParent!=null)
        {
            if(localFacebookBannerAdMap!=null && localFacebookBannerAdMap.containsKey(adPlacement))
            {
                AdView adView=localFacebookBannerAdMap.get(adPlacement);
                if(adView!=null)
                {
                    // A view can have only one parent, so the banner is taken off its current one
                    // first. That clears every child of the old parent, not just the banner, and
                    // the cast assumes the old parent is a RelativeLayout.
                    RelativeLayout adLayoutParent= (RelativeLayout) adView.getParent();
                    if(adLayoutParent!=null)
                    {
                        adLayoutParent.removeAllViews();
                    }
                    adViewParent.addView(adView);
                }
            }
        }
    }
    @Override
    public boolean showNativeAd(Context context, String adPlacement, INativeAdView nativeAdView) {
        boolean show = false;
        if (nativeAdView == null || context == null || adPlacement == null)
            return show;

        NativeAd nativeAd = localFacebookNativeAdMap.get(adPlacement);
        // Logs whether an ad exists and whether it is loaded before the check below.
        System.out.println("showNativeAd:nativeAd == null:" + (nativeAd == null));
        if (nativeAd != null)
            System.out.println("showNativeAd:nativeAd.isAdLoaded():" + nativeAd.isAdLoaded());
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            // Replaces the load listener, so clicks reach onAdClickListener, and later load or
            // error callbacks for this ad no longer change its state or request a fallback.
            nativeAd.setAdListener(new FacebookAdListenerForShow());
            nativeAdView.setNativeAd(nativeAd);
            // Download and display the ad icon.
            NativeAd.Image adIcon = nativeAd.getAdIcon();
            // The icon image is fetched into the view's icon ImageView.
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdView.getAdIconView());

            // Add the AdChoices icon
            AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
            nativeAdView.setAdChoicesView(adChoicesView);

            // Set the Text.
            nativeAdView.setNativeAdTitle(nativeAd.getAdTitle());
            nativeAdView.setNativeAdBody(nativeAd.getAdBody());
            nativeAdView.setNativeAdSocialContext(nativeAd.getAdSocialContext());
            nativeAdView.setNativeAdCallToAction(nativeAd.getAdCallToAction());
            // Register the views that should listen for clicks.
            List<View> viewList;
            // Registers the list of clickable views when the view supplies one; otherwise only the
            // single registered view is made clickable.
            if ((viewList = nativeAdView.getListRegisterViewForInteraction()) != null)
                nativeAd.registerViewForInteraction(nativeAdView.getRegisterViewForInteraction(), viewList);
            else
                nativeAd.registerViewForInteraction(nativeAdView.getRegisterViewForInteraction());
            show = true;
        }
        return show;
    }

    @Override
    public boolean showInterstitialAd(String adPlacement) {
        // This strategy shows interstitials only from within showAd, so this entry point always
        // reports nothing shown.
        return false;
    }

    @Override
    public void showBannerAd(RelativeLayout adParentView, String adPlacement) {
        return;
    }

    @Override
    public void setBannerAdTablet(boolean isTablet) {
        return;
    }

    /**
     * Checks only whether the native ad has loaded, not the stored state string, so it can be true
     * while the state still reads LOADING or ERROR.
     */
    @Override
    public boolean hasNativeAd(String adPlacement) {
        boolean hasAd = false;
        LocalFacebookNativeAd localNativeAd = localFacebookNativeAdMap.get(adPlacement);
        if (localNativeAd != null && localNativeAd.isAdLoaded())
            hasAd = true;
        return hasAd;
    }

    @Override
    public boolean hasInterstitialAd(String adPlacement) {
        return false;
    }

    @Override
    public boolean hasBannerAd(String adPlacement) {
        return false;
    }

    /**
     * Shared behaviour of every Google interstitial: open and close events go to LocalAdListener,
     * and loads are reported only for the start placement.
     */
    private class GoogleAdListener extends com.google.android.gms.ads.AdListener {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // A load of any placement triggers this check. Example: if the use placement loads
            // while start is still pending, nothing is reported.
            if (localGoogleInterstitialAdMap.containsKey(PlacementAdId.START_THEME_PLACEMENT)) {
                InterstitialAd googleInterstitialAd = localGoogleInterstitialAdMap.get(PlacementAdId.START_THEME_PLACEMENT);
                if (googleInterstitialAd != null && googleInterstitialAd.isLoaded())
                    localAdListener.onLocalAdLoaded(PlacementAdId.START_THEME_PLACEMENT);
            }
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            // Failures report the GOOGLE_AD type instead of a placement name, because this
            // listener does not know which placement failed.
            localAdListener.onLocalAdLoadError(LocalAdListener.GOOGLE_AD);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            String placement;
            // Takes the last recorded placement, which was added when showAd displayed the
            // interstitial, and passes it to onGoogleAdClosed.
            placement=googleAdViewStack.get(googleAdViewStack.size()-1);
            googleAdViewStack.remove(googleAdViewStack.size()-1);
            localAdListener.onGoogleAdClosed(placement);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            localAdListener.onGoogleAdOpened();
        }
    }

    /**
     * Load callbacks for native ads, attached in loadFacebookNativeAd; the state and placement
     * values they set drive the choice that showAd makes.
     */
    private class FacebookAdListener implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {
            // The cast holds because this listener is only attached to LocalFacebookNativeAd
            // instances.
            LocalFacebookNativeAd nativeAd = (LocalFacebookNativeAd) ad;
            String placement = nativeAd.getPlacement();
            Log.i(TAG, "FacebookAdListener.onError::" + placement + "::" + adError.getErrorMessage());
            // Banner and preview errors are ignored, so their state stays LOADING and no Google
            // fallback is requested, which matches loadAd skipping Google for them.
            if (PlacementAdId.BANNER_THEME_PLACEMENT.equals(placement) || PlacementAdId.PREVIEW_THEME_PLACEMENT.equals(placement)) {
                return;
            }
            // The listener is told about the failure before the state changes to ERROR.
            localAdListener.onLocalAdLoadError(placement);
            nativeAd.setState(AdLoadState.ERROR);

            // The failed placement falls back to a Google interstitial, which is requested unless
            // one is already loaded.
            Context context = FacebookAndGoogleAdStrategy.this.context.get();
            if (context != null) {
                loadGoogleInterstitialAd(context, placement);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LocalFacebookNativeAd nativeAd = (LocalFacebookNativeAd) ad;

            String placement = nativeAd.getPlacement();
            Log.i(TAG,"FacebookAdListener.onAdLoaded::"+placement);
            // SUCCESSED sends showAd down the native-ad branch for this placement.
            nativeAd.setState(AdLoadState.SUCCESSED);
            localAdListener.onLocalAdLoaded(placement);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }
    }

    /**
     * Attached at display time; it only forwards clicks, and ignores load and error events.
     */
    private class FacebookAdListenerForShow implements com.facebook.ads.AdListener {
        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            if (onAdClickListener != null) {
                onAdClickListener.onClick(ad);
            }
        }
    }

    public interface OnAdClickListener {
        void onClick(Ad ad);
    }

    /**
     * Optional; while it is null, clicks on shown native ads are not forwarded.
     */
    private OnAdClickListener onAdClickListener;

    public void setOnAdClickListener(OnAdClickListener listener) {
        onAdClickListener = listener;
    }
}
