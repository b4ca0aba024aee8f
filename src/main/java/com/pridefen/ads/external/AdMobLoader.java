/*
 * Requests AdMob ads for one RequestHolder and reports each outcome back through the holder's
 * messages. loadAd validates the holder, stores it with the template config, then starts a banner,
 * interstitial or native express request by ad type. Banner and express views use this object as
 * their listener, so onAdLoaded hands the view to the holder, sends a one-time render-success
 * message and may log a banner impression. The show methods read the stored holder, so they must
 * run after loadAd has set it.
 */
package com.pridefen.ads.external;

import android.content.Context;

import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.AdType;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

public class AdMobLoader extends AdListener {
    protected final static String TAG = AdMobLoader.class.getSimpleName();

    private NativeExpressAdView nativeExpressAdView;
    private AdView bannerView;
    private RequestHolder holder;
    /**
     * Guards the render-success message so it goes out once per loader, even if onAdLoaded fires
     * again for the same view.
     */
    private boolean isAlreadySendSuccessfulMsg = false;
    private AdTemplateConfig adTemplateConfig;

    public AdMobLoader() {
    }

    /**
     * Rejections happen before the holder is stored, so a rejected request leaves the fields as
     * they were and only the failure message is sent.
     */
    public void loadAd(RequestHolder holder, AdTemplateConfig adTemplateConfig) {
        if (holder.isNative()) {
            holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Admob dont support native.");
            return;
        }
        if (Utils.isNullOrEmpty(holder.getAdMobUnitId())) {
            holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Admoib unit id is null");
            return;
        }
        this.holder = holder;
        this.adTemplateConfig = adTemplateConfig;

        // The three checks are separate ifs, but an ad type matches at most one of them; any other
        // type starts no request and sends no message.
        AdType requestAdType = holder.getAdType();
        if (requestAdType == AdType.BANNER) {
            showBannerAd(ContextHolder.getContext());
        }

        if (requestAdType == AdType.INTERSTITIAL) {
            showInterstitialAd();
        }

        if (requestAdType == AdType.NATIVE) {
            showExpressAd(ContextHolder.getContext());
        }
    }

    public void showExpressAd(Context aContext) {
        nativeExpressAdView = new NativeExpressAdView(aContext);
        nativeExpressAdView.setAdUnitId(holder.getAdMobUnitId());
        // FULL_WIDTH stretches the view across its container; the height is fixed at 300 dp.
        nativeExpressAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 300));
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeExpressAdView.setAdListener(this);
        nativeExpressAdView.loadAd(adRequest);
    }

    public void showBannerAd(Context aContext) {
        bannerView = new AdView(aContext);
        bannerView.setAdUnitId(holder.getAdMobUnitId());
        bannerView.setAdSize(AdSize.BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerView.setAdListener(this);
        bannerView.loadAd(adRequest);
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);

        holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "ADMOB SDK ERROR:::ERRCODE=" + i);
    }

    @Override
    public void onAdLeftApplication() {
        YeLog.d("Admob onAdLeftApplication");
    }

    /**
     * If both views were created on this loader, the express view is set last and wins. The
     * impression log gets bannerView, so an express load logs nothing, while each banner load can
     * log one.
     */
    @Override
    public void onAdLoaded() {
        if (bannerView != null) {
            holder.setAdView(bannerView);
        }

        if (nativeExpressAdView != null) {
            holder.setAdView(nativeExpressAdView);
        }

        if (!isAlreadySendSuccessfulMsg) {
            isAlreadySendSuccessfulMsg = true;
            holder.sendAdMsg(CTMsgEnum.MSG_ID_RENDER_SUCCESSFUL);
        }
        sendImpLogToServer(bannerView);
    }

    private void sendImpLogToServer(AdView aBannerView) {
        if (aBannerView != null) {
            String url = holder.getAdTemplateConfig().admob_imp;
            if (Utils.isNotEmpty(url)) {
                String admobUnitId = aBannerView.getAdUnitId();
                HashMap<String, String> map = new HashMap<>();
                map.put("admob_unit_id", admobUnitId);
                Helper.sendExternalImpLog(url, map, holder);
            }
        }
    }

    public void showInterstitialAd() {
        // The interstitial has its own anonymous listener rather than this object, so this class's
        // onAdLoaded and onAdFailedToLoad never see it; its success is reported as data success,
        // not render success.
        final InterstitialAd interstitialAd = new InterstitialAd(ContextHolder.getContext());
        interstitialAd.setAdUnitId(holder.getAdMobUnitId());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_CLICK_CLOSED);

            }

            @Override
            public void onAdLoaded() {
                // The loaded interstitial is handed to the holder's CTNative before success is
                // announced, so a receiver of the message finds it already set.
                holder.getCTNative().setAdMobInterstitialAd(interstitialAd);
                holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL);
            }

            @Override
            public void onAdOpened() {
                holder.sendAdMsg(CTMsgEnum.MSG_ID_INTERSTITIAL_AD_ON_OPEN);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "ADMOB SDK ERROR:::ERR_CODE=" + i);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
