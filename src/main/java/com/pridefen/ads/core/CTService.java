package com.pridefen.ads.core;

import android.content.Context;

import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.vo.AdsVO;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's entry: each call starts one ad request, whose result comes back on the listener.
 */
public class CTService {
    /**
     * When set to an AdSourceType name, every source slot of the template order loads from that
     * source instead (AdLoaderByConfig).
     */
    public static String adSourceType = null;

    /**
     * All calls share this counter. incrementAndGet keeps ids unique across threads, and the first
     * id is 1.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(0);

    public static void getBanner(String slotId, boolean isTest, Context context, boolean isShowCloseButton,
                                 CTAdEventListener listener) {
        // Set first, because getAdByAdsVO and LandingManager later read the stored application
        // context rather than one passed in.
        ContextHolder.setContext(context);
        CTRequest request = newRequest(slotId, isTest, AdType.BANNER, null, listener, isShowCloseButton);
        // START is sent only after the holder is cached and its handler is registered.
        newHolder(request, new CTNative(context)).sendAdMsg(CTMsgEnum.MSG_ID_START);
    }

    public static void getAdvanceNative(String slotId, Context context, boolean isTest, CTImageType imageType,
                                        CTAdEventListener listener) {
        ContextHolder.setContext(context);
        CTRequest request = newRequest(slotId, isTest, AdType.NATIVE, imageType, listener, false);
        newHolder(request, new CTAdvanceNative(context)).sendAdMsg(CTMsgEnum.MSG_ID_START);
    }

    /**
     * One ad of a multi-ad reply as a request of its own, with the parent's slot, flags and
     * listener. Its data is set at once, which starts the icon and image downloads.
     */
    public static RequestHolder getAdByAdsVO(AdsVO adsVO, RequestHolder parent) {
        CTRequest parentRequest = parent.getCtRequest();
        CTRequest request = newRequest(parentRequest.getSlotId(), parentRequest.isTest(), parentRequest.getAdType(),
                parentRequest.getImageType(), parentRequest.getClientEventListener(),
                parentRequest.isShowCloseButton());
        // No context is given here, so the view is built on the context stored by an earlier call.
        RequestHolder holder = newHolder(request, new CTAdvanceNative(ContextHolder.getContext()));
        holder.setAdsVO(adsVO);
        return holder;
    }

    private static CTRequest newRequest(String slotId, boolean isTest, AdType adType, CTImageType imageType,
                                        CTAdEventListener listener, boolean isShowCloseButton) {
        CTRequest request = new CTRequest();
        request.setRequestId(requestIdCounter.incrementAndGet());
        request.setSlotId(slotId);
        request.setTest(isTest);
        request.setAdType(adType);
        // isNative follows adType. RequestHolder.setAdsVO relies on it to cast the data and the
        // view to their native types.
        request.setNative(adType == AdType.NATIVE);
        request.setImageType(imageType);
        request.setClientEventListener(listener);
        request.setShowCloseButton(isShowCloseButton);
        return request;
    }

    /**
     * The holder with its view and handler (which registers itself on the holder), kept in
     * RequestCache.
     */
    private static RequestHolder newHolder(CTRequest request, CTNative ctNative) {
        RequestHolder holder = new RequestHolder(request, ctNative);
        ctNative.setRequestHolder(holder);
        // The handler is not kept here. Its constructor registers it on the holder, and sendAdMsg
        // needs it.
        new AdRequestHandler(holder);
        // Cached before it is returned, so a lookup by request id finds it once messages start.
        RequestCache.put(holder);
        return holder;
    }
}
