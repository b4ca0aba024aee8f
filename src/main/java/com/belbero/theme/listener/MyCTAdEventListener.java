package com.belbero.theme.listener;

import com.pridefen.ads.core.CTAdEventListener;
import com.pridefen.ads.core.CTNative;

/**
 * A CTAdEventListener that does nothing, so callers override only the callbacks they need.
 */
public class MyCTAdEventListener implements CTAdEventListener {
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
