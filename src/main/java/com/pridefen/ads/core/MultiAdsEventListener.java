package com.pridefen.ads.core;

import java.util.List;

/**
 * The listener a request for more than one ad must carry: all the natives arrive at once.
 */
public interface MultiAdsEventListener extends CTAdEventListener {
    /**
     * The natives arrive together in one list rather than one call per ad.
     */
    void onMultiNativeAdsSuccessful(List<CTAdvanceNative> natives);
}
