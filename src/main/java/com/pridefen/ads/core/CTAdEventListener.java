package com.pridefen.ads.core;

/**
 * The client's callbacks for one ad request. All of them run on the main thread.
 */
public interface CTAdEventListener {
    /**
     * result is the ad object of the request.
     */
    void onAdviewGotAdSucceed(CTNative result);

    /**
     * Gets the same request's ad object when no ad came.
     */
    void onAdviewGotAdFail(CTNative result);

    void onAdviewClicked(CTNative result);

    void onAdviewClosed(CTNative result);

    void onAdviewIntoLandpage(CTNative result);

    void onInterstitialLoadSucceed(CTNative result);
}
