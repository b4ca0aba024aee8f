// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the stand-in loads take nothing from it).
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load with an empty ad unit id reports (no fill). */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
