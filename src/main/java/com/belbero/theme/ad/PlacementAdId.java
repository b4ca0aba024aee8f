/*
 * Holds the Facebook and Google ad unit ids for a single placement, and defines the placement
 * names used as map keys by the ad classes.
 */
package com.belbero.theme.ad;

/**
 * 定义广告ID结果
 */
public class PlacementAdId {

    /**
     * The ad classes compare these names with equals against the keys of their placement maps.
     */
    public static final String START_THEME_PLACEMENT=".START_THEME_PLACEMENT";
    public static final String BACK_THEME_PLACEMENT=".BACK_THEME_PLACEMENT";
    public static final String USE_THEME_PLACEMENT =".USE_THEME_PLACEMENT";
    public static final String EXIT_THEME_PLACEMENT =".EXIT_THEME_PLACEMENT";
    public static final String PREVIEW_THEME_PLACEMENT =".PREVIEW_THEME_PLACEMENT";
    public static final String BANNER_THEME_PLACEMENT =".BANNER_THEME_PLACEMENT";

    /**
     * The Facebook id is used for native and banner ads, and the Google id for interstitials.
     */
    private String fbAdId;
    private String googleAdId;

    public void setFacebookAdId(String fbAdId) {
        this.fbAdId=fbAdId;
    }
    public void setGoogleAdId(String adId)
    {
        this.googleAdId=adId;
    }


    public String getFacebookAdId(){
        return fbAdId;
    }
    public String getGoogleAdId(){
        return googleAdId;
    }

}
