/*
 * Loads a Facebook native ad for one RequestHolder and delivers it either as raw fields or as
 * filled-in HTML. loadAd checks the placement id and the shared FbAdFrenquencyController gate,
 * then starts the load with this object as listener. onAdLoaded keeps only the ad it started, then
 * copies its assets into the holder's CTAdvanceNative or substitutes them into the slot's
 * template, and finally sends an impression log. The view-binding methods need nativeAd set by a
 * successful loadAd.
 */
package com.pridefen.ads.external;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTError;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FbNativeAdLoader implements AdListener {
    protected final static String TAG = FbNativeAdLoader.class.getSimpleName();
    
    private NativeAd nativeAd;
    private RequestHolder holder;
    private AdTemplateConfig adTemplateConfig;

    public void loadAd(RequestHolder holder, AdTemplateConfig adTemplateConfig) {
        YeLog.d("FbNativeAdLoader:::loadAd");
        if (Utils.isNullOrEmpty(holder.getFbId())) {
            holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Empty FB id");
            return;
        }


        // Failing the gate reports the controller's last error code, the same code onError records
        // on each non-null SDK error.
        if(!FbAdFrenquencyController.shouldCallFB()){
            holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "FB FREQUENCY CONTROLLER:::ERR="+FbAdFrenquencyController.getLastErrorCode());
            return;
        }


        this.holder = holder;
        this.adTemplateConfig = adTemplateConfig;
        nativeAd = new NativeAd(ContextHolder.getContext(), holder.getFbId());
        nativeAd.setAdListener(this);
        // MediaCacheFlag.ALL asks the SDK to pre-cache all of the ad's media.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // A null error still fails the request but leaves the controller's last error unchanged.
        if (adError == null) {
            YeLog.d("FB SDK ERROR:::ERR=NULL");
            holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "FB SDK ERROR:::ERR=NULL");
        } else {
            YeLog.d("FbNativeAdLoader:::onError" + adError.getErrorMessage());
            FbAdFrenquencyController.setupLastError(adError.getErrorCode());
            holder.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "FB SDK ERROR:::ERR=" + adError.getErrorCode() + ":::MSG=" + adError.getErrorMessage());
        }
    }

    @Override
    public void onAdClicked(Ad adView) {
        // Clicks on a null ad are only logged; otherwise the holder's client listener gets the
        // holder's CTNative.
        if (adView == null) {
            YeLog.d("FB SDK onAdClicked:::ad=NULL");

        } else {
            YeLog.d("FbNativeAdLoader:::onAdClicked");
            holder.getClientEventListener().onAdviewClicked(holder.getCTNative());
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        YeLog.d("FbNativeAdLoader:::onAdLoaded");
        if (ad == null) {
            YeLog.d("FB SDK onAdLoaded:::ad=NULL");
            return;
        }


        // The identity check drops callbacks for any ad other than the one this loader created.
        if (nativeAd == null || nativeAd != ad) {
            YeLog.d("FbNativeAdLoader:::onAdLoaded:::nativeAd == null");
            return;
        }

        // Clears any earlier view binding; the template path binds again in
        // replaceTemplateWithNativeElement, and the native path leaves binding to
        // registerViewForInteraction.
        nativeAd.unregisterView();
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }

                // Returning false leaves the touch unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
        logNativeAdResult();

        if (holder.isNative()) {
            handleNative();
        } else
            handleTemplate();
        // The impression log is sent after either branch, whatever message that branch sent.
        sendImpLogToServer(nativeAd);
    }

    private void sendImpLogToServer(NativeAd nativeAd) {
        String url = holder.getAdTemplateConfig().fb_imp;
        if (Utils.isNotEmpty(url)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("placement_id",holder.getFbId());
            Helper.sendExternalImpLog(url,map,holder);
        }
    }


    private void handleNative() {
        copyNativeToNative();
        holder.getRequestHandler().sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdSourceType.fb);
    }

    /**
     * 用于将自渲染广告同原生广告绑定
     */
    public void registerViewForInteraction(View aView) {
        nativeAd.registerViewForInteraction(aView);
    }

    public void unregisterView(){
        nativeAd.unregisterView();
    }

    private void logNativeAdResult() {
        YeLog.d(nativeAd.getAdIcon().getUrl());
        YeLog.d(nativeAd.getAdCoverImage().getUrl());
        YeLog.d(nativeAd.getAdBody());
        YeLog.d(nativeAd.getAdTitle());
    }

    private void copyNativeToNative() {
        // The cast requires the holder's CTNative to be a CTAdvanceNative on the native path.
        // Storing this loader lets it later reach registerViewForInteraction and unregisterView.
        CTAdvanceNative ctNative = (CTAdvanceNative) holder.getCTNative();
        ctNative.setNativeAdSourceType(AdTemplateConfig.AdSourceType.fb);
        ctNative.setFbNativeAdLoader(this);
        ctNative.setIconUrl(nativeAd.getAdIcon().getUrl());
        ctNative.setImageUrl(nativeAd.getAdCoverImage().getUrl());
        ctNative.setButtonStr(nativeAd.getAdCallToAction());
        ctNative.setChoicesLinkUrl(nativeAd.getAdChoicesLinkUrl());
        ctNative.setDesc(nativeAd.getAdBody());
        ctNative.setTitle(nativeAd.getAdTitle());
        // Rate stays unset when the ad has no star rating; a rating of 4.5 becomes the string 4.5.
        NativeAd.Rating rating = nativeAd.getAdStarRating();
        if (rating != null) {
            ctNative.setRate(String.valueOf(rating.getValue()));
        }
    }

    private void handleTemplate() {
        // The template is looked up here only to fail early with ERR_SLOT_TP_NULL;
        // replaceTemplateWithNativeElement fetches it again.
        String templateStr = getTemplateString();
        if (Utils.isNullOrEmpty(templateStr)) {
            holder.addError(CTError.ERR_SLOT_TP_NULL);
            holder.getRequestHandler().sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "广告模版为空");
            return;
        }

        String h5 = replaceTemplateWithNativeElement();
        // A template of just {$title} with an empty title yields an empty string and lands here.
        if (TextUtils.isEmpty(h5)) {
            holder.getRequestHandler().sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Empty H5 String");
            return;
        }
        holder.setH5String(h5);
        holder.getRequestHandler().sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdSourceType.fb);
    }

    /**
     * Reads the tl string of the template entry keyed by the holder's slot id in the config given
     * to loadAd.
     */
    private String getTemplateString() {
        // A slot with no template entry gives null, which handleTemplate reports as a missing template.
        AdTemplateConfig.OneTemplate template = adTemplateConfig.template.get(holder.getSlotId());
        return template == null ? null : template.tl;
    }

    /**
     * Only the first occurrence of the placeholder is replaced. Pattern.quote keeps the braces and
     * $ of a key like {$icon} literal. Matcher.quoteReplacement stops $ or \ in ad text from being
     * read as group references. The ad's text is HTML-escaped, so it shows as text and not as markup.
     * A null or empty value blanks the placeholder.
     */
    private static String replaceHelper(String originalHtmlString, String existString, String newString) {
        if (Utils.isNullOrEmpty(newString)) {
            newString = "";
        }
        // For example, a title A&B replacing {$title} in <b>{$title}</b> gives <b>A&amp;B</b>.
        return originalHtmlString.replaceFirst(Pattern.quote(existString), Matcher.quoteReplacement(TextUtils.htmlEncode(newString)));
    }

    /**
     * Placeholders are filled in the order listed, each step feeding the next; an empty template
     * returns an empty string without binding the view.
     */
    public String replaceTemplateWithNativeElement() {
        String originalHtmlString = getTemplateString();
        String res = "";
        if (TextUtils.isEmpty(originalHtmlString)) {
            return res;
        }

        //{$icon}
        res = replaceHelper(originalHtmlString, "{$icon}", nativeAd.getAdIcon().getUrl());

        //{$title}
        res = replaceHelper(res, "{$title}", nativeAd.getAdTitle());
        //{$img}
        res = replaceHelper(res, "{$img}", nativeAd.getAdCoverImage().getUrl());
        //{$desc}
        res = replaceHelper(res, "{$desc}", nativeAd.getAdBody());
        //{$btntext}
        res = replaceHelper(res, "{$btntext}", nativeAd.getAdCallToAction());
        //{$subtitle}
        res = replaceHelper(res, "{$subtitle}", nativeAd.getAdSubtitle());
        //{$aclink}
        res = replaceHelper(res, "{$aclink}", nativeAd.getAdChoicesLinkUrl());

        // Without a rating, {$rank} is blanked like any other empty value.
        NativeAd.Rating rating = nativeAd.getAdStarRating();
        if (rating != null) {
            //{$rank}
            res = replaceHelper(res, "{$rank}", String.valueOf(rating.getValue()));
        } else {
            res = replaceHelper(res, "{$rank}", null);
        }

        // Each call binds the ad to the CTNative's interaction view, so building the HTML also
        // sets up the SDK's click tracking on that view.
        nativeAd.registerViewForInteraction(holder.getCTNative().getInteractionView());

        return res;
    }
}
