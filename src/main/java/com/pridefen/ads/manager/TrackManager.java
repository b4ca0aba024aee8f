package com.pridefen.ads.manager;

import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsVO;
import com.pridefen.ads.vo.TrackType;

import java.util.List;

/**
 * Requests an ad's tracking addresses of one type; the results are only logged. A null AdsVO (an
 * ad from another source) tracks nothing.
 */
public class TrackManager {

    public static void track(AdsVO adsVO, TrackType trackType) {
        if (adsVO == null) {
            return;
        }
        // The list for the type must not be null. An empty list sends nothing.
        for (String url : getTrackUrls(adsVO, trackType)) {
            // Each address gets its own thread and request, so the requests may finish in any
            // order.
            sendTrack(url);
        }
    }

    /**
     * The click's tracking addresses, plus those of the ad's quick-click helpers.
     */
    public static void trackClickEvent(RequestHolder holder, AdsVO adsVO, TrackType trackType) {
        if (adsVO == null) {
            return;
        }
        track(adsVO, trackType);
        // quickClickHelpers must not be null either. They are sent for whatever click type is
        // passed.
        for (AdsVO.QuickClickHelper one : adsVO.quickClickHelpers) {
            sendTrack(one.url);
        }
    }

    private static List<String> getTrackUrls(AdsVO adsVO, TrackType trackType) {
        switch (trackType) {
            case BAK_CLK_TRACK:
                return adsVO.bak_clk_tk_url;
            case DEEPLINK_SUCC_TRACK:
                return adsVO.dlSuccTrackUrl;
            case DEEPLINK_FAIL_TRACK:
                return adsVO.dlFailTrackUrl;
            case BAK_IMP_TRACK:
            // Any other type falls back to the impression list.
            default:
                return adsVO.bak_imp_tk_url;
        }
    }

    private static void sendTrack(final String url) {
        HttpRequester.executeAsync(url, new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] data) {
                YeLog.d("TrackManager::sent::" + url);
            }

            @Override
            public void onGetDataFailed(String error) {
                YeLog.d("TrackManager::" + url + "::" + error);
            }
        });
    }
}
