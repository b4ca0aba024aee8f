/*
 * Facebook native ad that also carries a load-state string and the placement name it was requested
 * for. Because of these, one shared listener can update the right placement's state. Both values
 * stay null until they are set.
 */
package com.belbero.theme.ad;

import android.content.Context;

import com.facebook.ads.NativeAd;

/**
 * Facebook原声广告
 */
public class LocalFacebookNativeAd extends NativeAd implements AdLoadState {

    /**
     * FacebookAndGoogleAdStrategy sets this to LOADING before each request, then to SUCCESSED or
     * ERROR from its listener.
     */
    private String loadState;
    private String adPlacement;
    public void setPlacement(String placement){
        adPlacement=placement;
    }
    public String getPlacement(){
        return adPlacement;
    }

    /**
     *
     * @param context 传入应用Context
     * @param placementId Facebook广告PlacementId
     */
    public LocalFacebookNativeAd(Context context, String placementId) {
        super(context, placementId);
    }
    @Override
    public void setState(String state){
        loadState=state;
    }
    @Override
    public String getState(){
        return loadState;
    }

    @Override
    public String getAdType() {
        return LocalAdListener.FACEBOOK_AD;
    }
}
