/*
 * Builds the ad request URL from a CTRequest: the native or plain server base, then slot,
 * advertising id, Android id, ad count, image type and test flag as query parameters. The
 * CTRequest is fixed at construction, while each getUrl call reads the ids afresh and logs the
 * result.
 */
package com.pridefen.ads.adserver;

import com.pridefen.ads.config.Config_Static;
import com.pridefen.ads.core.CTRequest;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.gp.GpsHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the ad server address for one request: the native or non-native path with the request's
 * parameters.
 */
public class AdRequestUrl {
    private CTRequest ctRequest;

    public AdRequestUrl(CTRequest ctRequest) {
        this.ctRequest = ctRequest;
    }

    public String getUrl(RequestHolder holder) {
        StringBuilder sb = new StringBuilder(holder.isNative() ? Config_Static.ADSERVER_NATIVE_URL : Config_Static.ADSERVER_URL);
        // A LinkedHashMap keeps the parameters in the order they are put.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("slot_id", ctRequest.getSlotId());
        params.put("gaid", GpsHelper.getAdvertisingId(ContextHolder.getContext()));
        params.put("android_id", Utils.getAndroidId(ContextHolder.getContext()));
        params.put("ad_num", String.valueOf(ctRequest.getAdNum()));
        // A missing image type is sent as an empty string; otherwise the enum's name is sent.
        params.put("image_type", ctRequest.getImageType() == null ? "" : ctRequest.getImageType().name());
        params.put("is_test", String.valueOf(ctRequest.isTest()));
        Utils.appendUrlParameter(sb, params, true);
        String url = sb.toString();
        YeLog.d("AdRequestUrl::" + url);
        return url;
    }
}
