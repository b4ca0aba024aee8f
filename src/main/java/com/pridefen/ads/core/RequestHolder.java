package com.pridefen.ads.core;

import android.view.View;

import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything one ad request carries while AdRequestHandler drives it: the request, the view given
 * to the client, the ad data, the template and the errors met on the way.
 */
public class RequestHolder {
    private CTRequest ctRequest;
    private CTNative ctNative;
    private AdsVO adsVO;
    private AdRequestHandler requestHandler;
    private AdTemplateConfig adTemplateConfig;
    private AdLoaderByConfig adLoaderByConfig;
    private AdTemplateConfig.AdSourceType adSourceType;
    private View adView;
    private String h5String;
    private List<RequestHolder> children;
    /**
     * Each entry is "NAME:message". For example, ERR_GET_GAID with "timeout" gives
     * "ERR_GET_GAID:timeout".
     */
    private List<String> errors = new ArrayList<String>();
    // true while no pre-parse is running, so a click never waits on one that was not started
    private boolean preParseFinished = true;
    private boolean adOpened = false;

    public RequestHolder(CTRequest ctRequest, CTNative ctNative) {
        this.ctRequest = ctRequest;
        this.ctNative = ctNative;
    }

    public CTRequest getCtRequest() {
        return ctRequest;
    }

    public int getRequestId() {
        return ctRequest.getRequestId();
    }

    public String getSlotId() {
        return ctRequest.getSlotId();
    }

    public AdType getAdType() {
        return ctRequest.getAdType();
    }

    public boolean isNative() {
        return ctRequest.isNative();
    }

    public boolean isMultiReq() {
        // An adNum of 1 or less, 0 included, counts as a single request.
        return ctRequest.getAdNum() > 1;
    }

    public boolean isInterstitial() {
        return ctRequest.getAdType() == AdType.INTERSTITIAL;
    }

    public boolean getIsShowCloseButton() {
        return ctRequest.isShowCloseButton();
    }

    public CTAdEventListener getClientEventListener() {
        return ctRequest.getClientEventListener();
    }

    public CTNative getCTNative() {
        return ctNative;
    }

    public AdsVO getAdsVO() {
        return adsVO;
    }

    /**
     * For a native request the ad's texts go into the CTAdvanceNative, whose icon and image
     * setters start the downloads.
     */
    public void setAdsVO(AdsVO adsVO) {
        this.adsVO = adsVO;
        if (isNative()) {
            // For a native request, adsVO must be an AdsNativeVO and the view a CTAdvanceNative.
            // Otherwise these casts throw ClassCastException.
            AdsNativeVO.NativeVO data = ((AdsNativeVO) adsVO).nativeData;
            CTAdvanceNative advanceNative = (CTAdvanceNative) ctNative;
            advanceNative.setTitle(data.title);
            advanceNative.setDesc(data.desc);
            advanceNative.setButtonStr(data.buttonStr);
            advanceNative.setRate(data.rate);
            advanceNative.setChoicesLinkUrl(data.choicesLinkUrl);
            advanceNative.setIconUrl(data.iconUrl);
            advanceNative.setImageUrl(data.imageUrl);
        }
    }

    public AdRequestHandler getRequestHandler() {
        return requestHandler;
    }

    public void setRequestHandler(AdRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public void sendAdMsg(CTMsgEnum what) {
        // The handler must already be set. AdRequestHandler's constructor sets it in
        // CTService.newHolder, and until then this throws NullPointerException.
        requestHandler.sendAdMsg(what);
    }

    public void sendAdMsg(CTMsgEnum what, Object msg) {
        requestHandler.sendAdMsg(what, msg);
    }

    public void sendAdMsgDelayed(CTMsgEnum what, long delayMillis) {
        requestHandler.sendAdMsgDelayed(what, delayMillis);
    }

    public AdTemplateConfig getAdTemplateConfig() {
        return adTemplateConfig;
    }

    public void setAdTemplateConfig(AdTemplateConfig adTemplateConfig) {
        this.adTemplateConfig = adTemplateConfig;
    }

    private AdTemplateConfig.OneTemplate getTemplate() {
        // Looked up by slot id, so a slot missing from the template map also gives null.
        return adTemplateConfig == null ? null : adTemplateConfig.template.get(getSlotId());
    }

    /**
     * Null when the slot has no template.
     */
    public String getAdMobUnitId() {
        AdTemplateConfig.OneTemplate tmp = getTemplate();
        // A template without admob_id gives "" rather than null, because AdTemplateManager reads
        // the field with optString.
        return tmp == null ? null : tmp.admob_id;
    }

    /**
     * Null when the slot has no template.
     */
    public String getFbId() {
        AdTemplateConfig.OneTemplate tmp = getTemplate();
        return tmp == null ? null : tmp.fb_id;
    }

    public AdLoaderByConfig getAdLoaderByConfig() {
        return adLoaderByConfig;
    }

    public void setAdLoaderByConfig(AdLoaderByConfig adLoaderByConfig) {
        this.adLoaderByConfig = adLoaderByConfig;
    }

    public void addError(CTError error) {
        // With no message, the entry ends at the colon, e.g. "ERR_SLOT_CLOSED:".
        addError(error, "");
    }

    public void addError(CTError error, String msg) {
        errors.add(error + ":" + msg);
        YeLog.d("RequestHolder::RequestId=" + getRequestId() + "::error=" + error + ":" + msg);
    }

    public boolean isPreParseFinished() {
        return preParseFinished;
    }

    public void setPreParseFinished(boolean preParseFinished) {
        this.preParseFinished = preParseFinished;
    }

    public void setAdOpened(boolean adOpened) {
        this.adOpened = adOpened;
    }

    public AdTemplateConfig.AdSourceType getAdSourceType() {
        return adSourceType;
    }

    public void setAdSourceType(AdTemplateConfig.AdSourceType adSourceType) {
        this.adSourceType = adSourceType;
    }

    public View getAdView() {
        return adView;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    public String getH5String() {
        return h5String;
    }

    public void setH5String(String h5String) {
        this.h5String = h5String;
    }

    public void setChildren(List<RequestHolder> children) {
        // The list is stored as given and is not copied.
        this.children = children;
    }
}
