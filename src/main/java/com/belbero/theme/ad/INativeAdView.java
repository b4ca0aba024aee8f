package com.belbero.theme.ad;

import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * 提供Facebook原声广告的所有方法
 * **/
public interface INativeAdView {
    /** This is the text for promoting the ad in your app,
     * e.g. "Get More" or "Download Now".**/
    void setNativeAdCallToAction(String action);
    /** This is the text describing what the ad is about. **/
    void setNativeAdBody(String adBody);
    /** This is "Sponsored" or the app store rating (e.g. 3 stars), etc.*/
    void setNativeAdSocialContext(String context);
    /**  This is the brief title of the ad.**/
    void setNativeAdTitle(String title);

    /**
     * Called with a new view on every show, so implementations should replace any earlier one.
     */
    void setAdChoicesView(AdChoicesView adChoicesView);

    void setNativeAd(NativeAd nativeAd);
    /** You need to register the view which needs to be clickable by passing
     * its views to the following method, which can be a single view or a list of views. **/
    View getRegisterViewForInteraction();
    /**
     * When this returns non-null, it is registered instead of getRegisterViewForInteraction.
     */
    List<View> getListRegisterViewForInteraction();
    ImageView getAdIconView();

}
