package com.pridefen.ads.utils.gp;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pridefen.ads.core.AdRequestHandler;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.utils.ContextHolder;
import com.pridefen.ads.utils.YeLog;

/**
 * Reads the Google advertising id off the main thread and keeps it for later requests.
 */
public class GpsHelper {
    /**
     * Stays null until a read succeeds; a failed read leaves whatever an earlier load stored.
     */
    private static String advertisingId;

    /**
     * Sends MSG_ID_GAID_GOT_FINISHED whether or not the id could be read; the handler then checks
     * getAdvertisingId.
     */
    public static void startLoadGaid(final AdRequestHandler handler) {
        // The advertising-id read may block, so it runs on its own thread rather than the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(ContextHolder.getContext()).getId();
                } catch (Exception e) {
                    YeLog.e("GpsHelper::startLoadGaid::" + e);
                }
                // Sent outside the try, so the handler hears back even when the read throws.
                handler.sendAdMsg(CTMsgEnum.MSG_ID_GAID_GOT_FINISHED);
            }
        }).start();
    }

    /**
     * The context is not used; the result is null until a load has succeeded.
     */
    public static String getAdvertisingId(Context context) {
        return advertisingId;
    }
}
