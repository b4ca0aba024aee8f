package com.pridefen.ads.tp;

import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.vo.AdsVO;

/**
 * One shared instance that keeps no state of its own.
 */
public class TrackUtil {
    private static final TrackUtil instance = new TrackUtil();

    public static TrackUtil getInstance() {
        return instance;
    }

    /**
     * Lands on the parsed deep link, when there is one, in place of the reply's final_url.
     */
    public void handleFinalUrl(RequestHolder holder) {
        AdsVO adsVO = holder.getAdsVO();
        // adsVO must be set. A null or empty parsed link leaves final_url as the reply gave it.
        if (Utils.isNotEmpty(adsVO.parsedDeepLink)) {
            adsVO.final_url = adsVO.parsedDeepLink;
        }
    }
}
