/*
 * Shows a full-screen native ad for the placement named in the launching intent, then leaves in a
 * way that depends on that placement. onCreate inflates the ad layout, binds its views and calls
 * showAd, which fills them from the ad cached for the placement or finishes at once if there is
 * none. For the use-theme placement, a five-second countdown fills a progress bar before the close
 * button appears. Other placements show the close button straight away. The close button and the
 * back key both end in fullScreenFinish, which clears ThemeActivity's preview flag and then opens
 * ThemeActivity, returns RESULT_OK, or just finishes.
 */
package com.belbero.theme.adUi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTNative;
import com.belbero.theme.ThemeActivity;
import com.belbero.theme.ad.CTAdvanceManager;
import com.belbero.theme.ad.PlacementAdId;
import com.belbero.theme.lovecandies.R;

public class FullScreenCloudAdActivity extends Activity implements View.OnClickListener {

    private Context context;
    private RelativeLayout adView;
    private ImageView nativeAdIcon;
    private TextView nativeAdTitle;
    private TextView nativeAdBody;
    private ImageView nativeAdMedia;
    private TextView nativeAdSocialContext;
    private Button nativeAdCallToAction;
    private RelativeLayout adContainer;
    private RelativeLayout adChoiceAdView;
    private ProgressBar animationProgressBar;
    private ImageView cancelAd;
    String path;
    private String placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        context = this;

        adContainer = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The ad layout is inflated with adContainer as parent only for layout params and is not
        // attached here. showAd later hands it to the ad object, and that object is what goes into
        // the container.
        adView = (RelativeLayout) inflater.inflate(R.layout.activity_full_screen_ad, adContainer, false);
        nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        nativeAdBody = adView.findViewById(R.id.native_ad_body);
        nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
        adChoiceAdView = adView.findViewById(R.id.ad_choices_view);
        animationProgressBar = adView.findViewById(R.id.animation_progressbar);
        // Unlike the other views, the close button is looked up in the activity layout, not inside
        // adView.
        cancelAd = findViewById(R.id.cancel_ad);

        cancelAd.setVisibility(View.GONE);
        cancelAd.setOnClickListener(this);

        // This must be read before showAd, which uses it as the key for the cached ad.
        placement = getIntent().getStringExtra("placement");

        // If no ad is cached, showAd has already called finish by the time the branch below runs.
        showAd();

        // The constant is the receiver, so a missing placement extra takes the else branch instead
        // of throwing here.
        if (PlacementAdId.USE_THEME_PLACEMENT.equals(placement)) {
            countDownTimer.start();
        } else {
            animationProgressBar.setVisibility(View.GONE);
            cancelAd.setVisibility(View.VISIBLE);
            nativeAdCallToAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_bg_selector));
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_ad:
                fullScreenFinish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so that onTick and onFinish no longer touch the views once the
        // activity is destroyed.
        countDownTimer.cancel();
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    private void fullScreenFinish() {
        // The preview flag is cleared on every exit path before the placement-specific navigation.
        ThemeActivity.isShowPreviewAd = false;
        // The start placement replaces this screen with ThemeActivity. overridePendingTransition
        // is called right after finish so that its animations apply to this switch.
        if (placement.equals(PlacementAdId.START_THEME_PLACEMENT)) {
            Intent intent = new Intent(this, ThemeActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
        } else if (placement.equals(PlacementAdId.USE_THEME_PLACEMENT)) {
            // The empty intent only carries RESULT_OK back to the activity that started this one
            // for a result.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed by returning true, so it leaves through fullScreenFinish
            // instead of the default back handling.
            case KeyEvent.KEYCODE_BACK: {
                fullScreenFinish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showAd() {
        // The ad comes from the shared manager singleton, keyed by placement. It is cast to
        // CTAdvanceNative below, so the manager must return that type for any placement shown
        // here.
        final CTNative nativeContentAd = CTAdvanceManager.instance().getNativeContentAd(placement);
        if (nativeContentAd == null) {
            fullScreenFinish();
        } else {
            CTAdvanceNative ctAdvanceNative = (CTAdvanceNative) nativeContentAd;
            Glide.with(context).load(ctAdvanceNative.getImageUrl()).into(nativeAdMedia);
            Glide.with(context).load(ctAdvanceNative.getIconUrl()).into(nativeAdIcon);
            path = ctAdvanceNative.getChoicesLinkUrl();
            nativeAdTitle.setText(ctAdvanceNative.getTitle());
            nativeAdBody.setText(ctAdvanceNative.getDesc());
            nativeAdCallToAction.setText(ctAdvanceNative.getButtonStr());
            // adView is placed inside the ad object, and the call-to-action button is registered
            // as its click area. The ad object then replaces whatever adContainer held.
            ctAdvanceNative.addADLayoutToADContainer(adView);
            ctAdvanceNative.registeADClickArea(nativeAdCallToAction);
            adContainer.removeAllViews();
            adContainer.addView(ctAdvanceNative);
        }
    }

    /**
     * The countdown runs for 5000 ms with a tick every 100 ms. It is created together with the
     * instance, so onDestroy can cancel it even when it was never started.
     */
    CountDownTimer countDownTimer = new CountDownTimer(5000L, 100) {


        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed milliseconds divided by 50 give the progress value. For example, 2500 ms
            // left gives (5000 - 2500) / 50 = 50.
            int progress = (int) ((5000L - millisUntilFinished) / 50);
            animationProgressBar.setProgress(progress);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown, the progress bar is swapped for the close button and
            // the call-to-action is restyled, which matches what onCreate does at once for other
            // placements.
            cancelAd.setVisibility(View.VISIBLE);
            animationProgressBar.setVisibility(View.GONE);
            nativeAdCallToAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_bg_selector));
        }
    };


}
