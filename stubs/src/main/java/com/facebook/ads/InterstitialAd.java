// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.InterstitialAd (no network, nothing drawn).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String placementId;
    /** May stay null: FacebookAdManager loads without a listener when it has no InterstitialAdListener. */
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers on the main thread: loaded for a non-empty placement id, "No fill" otherwise. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (adListener != null) {
                if (loaded) {
                    adListener.onAdLoaded(this);
                } else {
                    adListener.onError(this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Reports the ad shown, on the main thread. */
    public void show() {
        // Reports only onInterstitialDisplayed. Unlike the SDK, nothing is shown and
        // onInterstitialDismissed never follows.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDisplayed(this);
            }
        });
    }
}
