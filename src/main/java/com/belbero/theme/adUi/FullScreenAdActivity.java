/*
 * Shows full screen the native ad for the placement named in the launching intent and tells
 * AdManager's NativeAdListener when it is displayed and when the user cancels it. onCreate
 * registers for ad clicks on the shared strategy and asks AdManager to fill the views through the
 * INativeAdView methods, finishing at once if that fails. The onAdClick and clickCancel flags
 * decide in onPause whether a dismissal is reported. The start theme placement closes on back and
 * registers only the call-to-action button and icon.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategy;
import com.belbero.theme.ad.INativeAdView;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.ad.PlacementAdId;
import com.belbero.theme.lovecandies.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenAdActivity extends Activity implements View.OnClickListener, INativeAdView, FacebookAndGoogleAdStrategy.OnAdClickListener {

    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private MediaView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private Button nativeAdCallToAction;
    private RelativeLayout adChoiceAdView;
    private ImageView cancelAd;
    private RelativeLayout adContainer;
    private RelativeLayout adView;
    private String placement;
    private boolean onAdClick = false;
    private boolean isStartTheme = false;
    private boolean clickCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView below, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adContainer =  findViewById(R.id.native_ad_container);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the container's layout params but attached only after the ad is shown.
        adView = (RelativeLayout)inflater.inflate(R.layout.activity_full_screen_ad, adContainer, false);

        nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        nativeAdBody = adView.findViewById(R.id.native_ad_body);
        nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adChoiceAdView = adView.findViewById(R.id.ad_choices_view);

        // The cancel button lives in the activity layout, not in the ad layout.
        cancelAd = findViewById(R.id.cancel_ad);
        cancelAd.setOnClickListener(this);

        // A missing extra gives null, which makes isStartTheme false.
        placement = getIntent().getStringExtra("placement");
        isStartTheme = PlacementAdId.START_THEME_PLACEMENT.equals(placement);

        // The cast assumes AdManager uses this strategy type; a null strategy just skips click
        // registration.
        FacebookAndGoogleAdStrategy strategy = (FacebookAndGoogleAdStrategy)AdManager.instance().getAdManagerStrategy();
        if(strategy != null){
            strategy.setOnAdClickListener(this);
        }

        // False means no ad was shown, so the activity closes without notifying the listener or
        // adding the ad view.
        if(!AdManager.instance().showNativeAd(this, placement, this)){
            finish();
        }else {

            NativeAdListener nativeAdListener = AdManager.instance().getNativeAdListener();
            if(nativeAdListener != null){
                // The saved state Bundle, not the placement, is passed here.
                nativeAdListener.onNativeAdDisplayed(savedInstanceState);
            }

            adContainer.addView(adView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A dismissal is reported only after the cancel button finished the activity; an ad click,
        // or back on the start theme, pauses without it.
        if(!onAdClick && clickCancel){
            NativeAdListener nativeAdListener = AdManager.instance().getNativeAdListener();
            if(nativeAdListener != null){
                nativeAdListener.onNativeAdDismissed(placement);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_ad:
                onAdClick = false;
                clickCancel = true;
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the activity only for the start theme; for other placements it is swallowed
        // and nothing happens, while other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isStartTheme) {
                onAdClick = false;
                finish();
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void setNativeAdCallToAction(String adCallToAction) {
        nativeAdCallToAction.setText(adCallToAction);
    }


    @Override
    public void setNativeAdTitle(String adTitle) {
        nativeAdTitle.setText(adTitle);
    }

    @Override
    public void setNativeAdBody(String adBody) {
        nativeAdBody.setText(adBody);
    }

    @Override
    public ImageView getAdIconView() {
        return nativeAdIcon;
    }

    @Override
    public void setNativeAd(NativeAd nativeAd) {
        nativeAdMedia.setNativeAd(nativeAd);
    }

    @Override
    public void setAdChoicesView(AdChoicesView adChoicesView) {
        adChoiceAdView.addView(adChoicesView);
    }

    @Override
    public View getRegisterViewForInteraction() {
        // The start theme registers only the call-to-action button; other placements register the
        // whole ad layout.
        return isStartTheme ? nativeAdCallToAction : adView;
    }

    @Override
    public List<View> getListRegisterViewForInteraction() {
        // Built on every call but returned only for the start theme, holding the call-to-action
        // button and icon; otherwise null.
        List<View> list = new ArrayList<>();

        list.add(nativeAdCallToAction);
        list.add(nativeAdIcon);
        return isStartTheme ? list : null;
    }

    @Override
    public void setNativeAdSocialContext(String adSocialContext) {
        nativeAdSocialContext.setText(adSocialContext);
    }

    @Override
    public void onClick(Ad ad) {
        // Set by the strategy's click callback and read only in onPause, where it holds back the
        // dismissal report.
        this.onAdClick = true;
    }
}
