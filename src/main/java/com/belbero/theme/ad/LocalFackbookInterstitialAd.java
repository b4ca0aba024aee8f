/*
 * Facebook interstitial ad that carries a load-state string and reports the Facebook ad type, like
 * the native wrapper but without a placement name.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

public class LocalFackbookInterstitialAd extends InterstitialAd implements AdLoadState {
    /**
     * Stays null until setState is called.
     */
    private String loadState;
    /**
     * Create an instance of an interstitial ad.
     *
     * @param context     Your activity context.
     */
    public LocalFackbookInterstitialAd(Context context,String placementId) {
        super(context, placementId);
    }

    @Override
    public void setState(String state) {
        loadState=state;
    }

    @Override
    public String getState() {
        return loadState;
    }
    @Override
    public String getAdType() {
        return LocalAdListener.FACEBOOK_AD;
    }
}
