/*
 * Sends an impression request to an external logging URL, adding device ids and the slot id as
 * query parameters and only logging the outcome.
 */
package com.pridefen.ads.external;

import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.gp.GpsHelper;

import java.util.Map;

public class Helper {
    public static void sendExternalImpLog(String url,Map<String,String> data, RequestHolder holder){

        // The caller's map is filled in place, so entries the caller already put travel with these
        // three.
        data.put("gaid", GpsHelper.getAdvertisingId(ContextHolder.getContext()));
        data.put("anroid_id", Utils.getAndroidId(ContextHolder.getContext()));
        data.put("slot_id",holder.getSlotId());
        StringBuilder sb = new StringBuilder(url);
        // The flag is true when the URL has no ? past its first character: for host/imp indexOf is
        // -1, so true; for host/imp?a=1 it is 8, so false.
        Utils.appendUrlParameter(sb,data,url.indexOf("?") <=0);
        url = sb.toString();
        YeLog.d("ExternalLoggerHelper::"+url);
        HttpRequester.executeAsync(url, new HttpRequester.Listener() {
            @Override
            public void onGetDataFailed(String errorCode) {
                // an empty 204 response still means the log was delivered
                if("204".equals(errorCode)){
                    YeLog.d("ExternalLoggerHelper::SendOK");
                }else{
                    YeLog.d("ExternalLoggerHelper::sendFailed");
                }
            }

            @Override
            public void onGetDataSucceed(byte[] data) {
                YeLog.d("ExternalLoggerHelper::SendOK");
            }
        });
    }
}
