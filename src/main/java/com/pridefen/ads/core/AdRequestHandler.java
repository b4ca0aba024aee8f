/*
 * Runs one ad request as a message-driven state machine on the main thread: each step posts a
 * CTMsgEnum ordinal to this handler, and the switch decides the next step. The normal path is
 * template config, then a loader over the template's sources, then either an external network or
 * the GAID check followed by the ad server, then rendering and the client's success callback. Data
 * and render failures both return to the loader's loadNext, so the next source is tried until all
 * have failed. A click waits, through a 200 ms repost, for any deep-link pre-parse started at load
 * time; the holder's preParseFinished flag and waitingPreClickFinished carry that state.
 */
package com.pridefen.ads.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.pridefen.ads.adserver.AdServerApi;
import com.pridefen.ads.manager.AdTemplateManager;
import com.pridefen.ads.manager.LandingManager;
import com.pridefen.ads.manager.TrackManager;
import com.pridefen.ads.tp.TrackUtil;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.gp.GpsHelper;
import com.pridefen.ads.view.InterstitialActivity;
import com.pridefen.ads.view.ViewRenderHelper;
import com.pridefen.ads.vo.TrackType;
import com.google.android.gms.ads.AdView;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AdRequestHandler extends Handler {
    RequestHolder holder ;


    /**
     * Using the main looper keeps view work such as addView on the UI thread, and registering with
     * the holder lets code that only has the holder post messages here.
     */
    public AdRequestHandler(RequestHolder holder) {
        super(Looper.getMainLooper());
        this.holder = holder ;
        this.holder.setRequestHandler(this);
    }

    /**
     * Set when a click arrives while pre-parse is still running, so the repost checks the
     * pre-parsed link instead of parsing again.
     */
    private boolean waitingPreClickFinished = false;

    @Override
    public void handleMessage(Message inputMessage) {
        // Any exception is logged to both logs and swallowed, so one bad step cannot crash the
        // app, though the request then gets no further message and stops.
        try
        {
            handleMessageInternal(inputMessage);
        }
        catch (Exception ex)
        {
            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));
            Log.e("AdRequestHandler", errors.toString());
            YeLog.e("AdRequestHandler::handleMessage::exception=" + errors.toString());
        }
    }

    public void handleMessageInternal(Message inputMessage) {
        // Message codes are enum ordinals, matching the sendAdMsg methods; a what value outside
        // the enum throws here and is caught by handleMessage.
        CTMsgEnum msgId = CTMsgEnum.values()[inputMessage.what];
        YeLog.d(AdRequestHandler.class.getSimpleName() , "adType="+holder.getAdType()+":handleMessage::RequestId="+holder.getRequestId()+"::MsgID="+msgId.toString());
        switch (msgId) {
            case MSG_ID_START:
                start();
                break;
            case MSG_ID_START_LOAD_AD:
                holder.getAdLoaderByConfig().loadNext();
                break;
            case MSG_ID_START_LOAD_GAID:
                GpsHelper.startLoadGaid(this);
                break;
            case MSG_ID_GAID_GOT_FINISHED:
                checkGaidIsAvailable();
                break;
            case MSG_ID_GAID_FAILED:
                holder.addError(CTError.ERR_GET_GAID);
                sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Google play ID FAIL");
                break;
            case MSG_ID_GAID_SUCCESSFUL:
                AdServerApi.loadAd(holder);
                break;
            case MSG_ID_AD_DATA_SUCCESSFUL:
                // The ad is marked as loaded before pre-parsing and rendering; a render failure
                // clears the mark again.
                holder.getCTNative().setLoaded(true);
                //需要预点击时先预解析，并上报 impression
                if (holder.getAdsVO() != null) {
                    // With preClick set, the landing link is parsed ahead of any click; the
                    // impression is tracked either way once ad data exists.
                    if (holder.getAdsVO().preClick) {
                        sendAdMsg(CTMsgEnum.MSG_ID_DEEP_PRE_PARSE_STARTED);
                    }
                    TrackManager.track(holder.getAdsVO(), TrackType.BAK_IMP_TRACK);
                }
                if (holder.isNative()) {
                    sendAdMsg(CTMsgEnum.MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED);
                } else {
                    // For non-native ads the sender passes the source type as the message object.
                    AdTemplateConfig.AdSourceType adSourceType = (AdTemplateConfig.AdSourceType) inputMessage.obj;
                    holder.setAdSourceType(adSourceType);
                    renderAdViewWithData();
                }
                break;
            case MSG_ID_AD_NETWORK_ERR:
                holder.addError(CTError.ERR_INVALID_DATA, "Network Error");
                sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_FAIL, "Network Error");
                break;
            case MSG_ID_AD_DATA_FAIL:
                // The failure text is recorded, then the next source is tried;
                // MSG_ID_AD_NETWORK_ERR also ends up here.
                holder.addError(CTError.ERR_INVALID_DATA, inputMessage.obj == null ? "" : inputMessage.obj.toString());
                holder.getAdLoaderByConfig().loadNext();
                break;
            case MSG_ID_RENDER_SUCCESSFUL:
                addRenderViewToCTNative();
                // Interstitials get both the general success callback and the interstitial one.
                getClientListener().onAdviewGotAdSucceed(holder.getCTNative());
                if (holder.isInterstitial()) {
                    getClientListener().onInterstitialLoadSucceed(holder.getCTNative());
                }
                break;
            case MSG_ID_RENDER_FAIL:
                // Like a data failure, a render failure moves on to the next source in the template
                // order.
                holder.addError(CTError.ERR_LANDING_URL);
                holder.getCTNative().setLoaded(false);
                holder.getAdLoaderByConfig().loadNext();
                break;
            case MSG_ID_LANDING_PAGE_SHOW:
                getClientListener().onAdviewIntoLandpage(holder.getCTNative());
                break;
            case MSG_ID_LANDING_DEEP_FAIL:
                TrackManager.track(holder.getAdsVO(), TrackType.DEEPLINK_FAIL_TRACK);
                holder.addError(CTError.ERR_LANDING_URL);
                break;
            case MSG_ID_LANDING_DEEP_SUCCESSFUL:
                TrackManager.track(holder.getAdsVO(), TrackType.DEEPLINK_SUCC_TRACK);
                break;
            case MSG_ID_DEEP_PARSE_STARTED:
                // Example: pre-parse is still running when a click arrives at 50 ms, so the flag
                // is set, a retry is posted for 250 ms and the progress bar shows. At 250 ms
                // pre-parse is done, so checkDeepLink uses its result and the break skips the
                // progress bar. If pre-parse is already done on the first try, the link is parsed
                // now in full mode.
                if (holder.isPreParseFinished()) {
                    if (waitingPreClickFinished) {
                        waitingPreClickFinished = false;
                        LandingManager.checkDeepLink(holder);
                        break;
                    } else {
                        LandingManager.checkAndParseDeepLink(holder, false);
                    }
                } else {
                    waitingPreClickFinished = true;
                    sendAdMsgDelayed(CTMsgEnum.MSG_ID_DEEP_PARSE_STARTED, 200);
                }
                holder.getCTNative().showProgressbar();
                break;
            case MSG_ID_DEEP_PARSE_FAILED:
                holder.getCTNative().hideProgressbar();

                holder.addError(CTError.ERR_LANDING_URL);
                break;
            case MSG_ID_DEEP_PARSE_SUCCESSFUL:
                holder.getCTNative().hideProgressbar();
                // 把所有解析到的 deeplink 替换最终的 url 的动作放到 跳转前
                TrackUtil.getInstance().handleFinalUrl(holder);
                LandingManager.startLanding(holder);
                break;
            case MSG_ID_DEEP_PRE_PARSE_STARTED:
                // Clearing the flag first makes a click that arrives during pre-parse wait, rather
                // than parse in parallel.
                holder.setPreParseFinished(false);
                LandingManager.checkAndParseDeepLink(holder, true);
                break;
            case MSG_ID_DEEP_PRE_PARSE_FAILED:
                holder.addError(CTError.ERR_LANDING_URL);
                // A failure also marks pre-parse as finished, so a waiting click stops polling and
                // goes on to checkDeepLink.
                holder.setPreParseFinished(true);
                break;
            case MSG_ID_DEEP_PRE_PARSE_SUCCESSFUL:
                holder.setPreParseFinished(true);
                TrackUtil.getInstance().handleFinalUrl(holder);
                break;

            case MSG_ID_AD_CLICKED:

                LandingManager.startLanding(holder);
                TrackManager.trackClickEvent(holder, holder.getAdsVO(), TrackType.BAK_CLK_TRACK);//上报点击
                getClientListener().onAdviewClicked(holder.getCTNative());
                break;
            case MSG_ID_INTERSTITIAL_AD_ON_OPEN:
                holder.setAdOpened(true);
                break;
            case MSG_ID_AD_CLICK_CLOSED:
                InterstitialActivity.closeMeByRequestId(holder.getRequestId());
                getClientListener().onAdviewClosed(holder.getCTNative());
                break;

            case MSG_ID_TMP_CONFIG_SUCCESSFUL:
                // Templates are keyed by slot id; a missing or inactive template fails the request
                // at once, without trying any ad source.
                AdTemplateConfig.OneTemplate template = holder.getAdTemplateConfig().template.get(holder.getSlotId());
                if (template == null) {
                    holder.addError(CTError.ERR_SLOT_TP_NULL);
                    getClientListener().onAdviewGotAdFail(holder.getCTNative());
                    break;
                }

                if (!template.isActive) {
                    holder.addError(CTError.ERR_SLOT_CLOSED);
                    getClientListener().onAdviewGotAdFail(holder.getCTNative());
                    break;
                }

                YeLog.always("AdRequestHandler:::start_load_ad");
                // A fresh loader starts its source cursor at zero, so each successful config load
                // begins the source order from the top.
                holder.setAdLoaderByConfig(new AdLoaderByConfig(holder.getRequestId(), holder.getAdTemplateConfig()));
                sendAdMsg(CTMsgEnum.MSG_ID_START_LOAD_AD);
                break;
            case MSG_ID_TMP_CONFIG_FAIL:
                holder.addError(CTError.ERR_GET_AD_CONFIG);
                getClientListener().onAdviewGotAdFail(holder.getCTNative());
                break;
            case MSG_ID_ALL_ADSOURCE_FAIL:
                holder.addError(CTError.ERR_INVALID_DATA);
                getClientListener().onAdviewGotAdFail(holder.getCTNative());
                break;
            case MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED:
                if (holder.isNative()) {
                    CTAdvanceNative ctAdvanceNative = (CTAdvanceNative) holder.getCTNative();
                    // Success is reported only once icon and image are both downloaded, so earlier
                    // arrivals of this message do nothing. removeMessages then drops copies still
                    // queued, so none of them can report success again.
                    if (ctAdvanceNative.isIconDownloadFinished() && ctAdvanceNative.isImageDownloadFinished()) {
                        getClientListener().onAdviewGotAdSucceed(holder.getCTNative());
                        removeMessages(CTMsgEnum.MSG_ID_ADVANCE_NATIVE_DOWNLOAD_FINISHED.ordinal());
                    }
                }
                break;
        }
    }


    private void addRenderViewToCTNative() {
        CTNative container = holder.getCTNative();
        // MATCH_PARENT makes the ad view fill the container; the click binding runs after the view
        // is added.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(holder.getAdView(), lp);

        bindLandingUrlWithView();

        container.showCloseButton(holder.getIsShowCloseButton());
    }

    private void bindLandingUrlWithView() {
        final View adView = holder.getAdView();
        // AdMob 的 AdView 自己处理点击，其余的视图由这里绑定点击
        if (Utils.isNullOrEmpty(holder.getAdMobUnitId()) || !(adView instanceof AdView)) {
            adView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAdMsg(CTMsgEnum.MSG_ID_AD_CLICKED);
                }
            });
        }
    }

    private void checkGaidIsAvailable() {
        String gid = GpsHelper.getAdvertisingId(ContextHolder.getContext());

        // A null or empty advertising id counts as failure, which becomes a data failure and moves
        // on to the next source.
        if (Utils.isNotEmpty(gid)) {
            sendAdMsg(CTMsgEnum.MSG_ID_GAID_SUCCESSFUL);
        } else {
            sendAdMsg(CTMsgEnum.MSG_ID_GAID_FAILED);
        }
    }

    private void start() {
        AdTemplateManager.loadAdTemplateConfig(holder);

    }


    private void renderAdViewWithData() {
        ViewRenderHelper.renderWithAdData(holder);
    }


    public boolean sendAdMsg(CTMsgEnum what) {
        // what is the enum ordinal with no payload, so handlers that read obj see null here.
        return super.sendEmptyMessage(what.ordinal());
    }

    public boolean sendAdMsg(CTMsgEnum what, Object msg) {
        // The payload rides in obj, for example the error text that MSG_ID_AD_DATA_FAIL records.
        Message message = this.obtainMessage(what.ordinal());
        message.obj = msg;
        return super.sendMessage(message);
    }

    public boolean sendAdMsgDelayed(CTMsgEnum what, long delayMillis) {
        // Carries no payload; the click path uses it to retry after a delay.
        Message message = this.obtainMessage(what.ordinal());
        return super.sendMessageDelayed(message, delayMillis);
    }

    private CTAdEventListener getClientListener() {
        return holder.getClientEventListener();
    }

}
