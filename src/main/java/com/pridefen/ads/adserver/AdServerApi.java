package com.pridefen.ads.adserver;

import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.HttpRequester;

/**
 * Sends an ad request to the ad server; the response is handled by AdServerRequestListener.
 * **/
public class AdServerApi {
    /**
     * Fire-and-forget: the result arrives on the listener asynchronously, and this method returns
     * before any response comes back.
     */
    public static void loadAd(RequestHolder holder) {
        AdRequestUrl request = new AdRequestUrl(holder.getCtRequest());
        String url = request.getUrl(holder);
        AdServerRequestListener requestListener = new AdServerRequestListener(holder);
        HttpRequester.executeAsync(url, requestListener);

    }

}
