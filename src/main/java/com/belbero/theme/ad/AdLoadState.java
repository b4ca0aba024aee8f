/*
 * Contract for an ad object that reports its source type and load state as the string constants
 * declared here, read and written through the three methods.
 */
package com.belbero.theme.ad;

public interface AdLoadState {
    public static final String NONE = ".NONE";
    public static final String LOADING = ".LOADING";
    public static final String SUCCESSED = ".SUCCESSED";
    public static final String ERROR = ".ERROR";
    public static final String TYPE_GOOGLE_AD = ".TYPE_GOOGLE_AD";
    public static final String TYPE_FACEBOOK_AD = ".TYPE_FACEBOOK_AD";

    void setState(String state);
    String getAdType();
    String getState();
}
