package com.pridefen.ads.core;

/**
 * Used when the client gave no listener.
 */
public class EmptyCTAdEventListener implements CTAdEventListener {
    /**
     * Every callback does nothing, so the listener can be called without null checks.
     */
    @Override
    public void onAdviewGotAdSucceed(CTNative result) {
    }

    @Override
    public void onAdviewGotAdFail(CTNative result) {
    }

    @Override
    public void onAdviewClicked(CTNative result) {
    }

    @Override
    public void onAdviewClosed(CTNative result) {
    }

    @Override
    public void onAdviewIntoLandpage(CTNative result) {
    }

    @Override
    public void onInterstitialLoadSucceed(CTNative result) {
    }
}
