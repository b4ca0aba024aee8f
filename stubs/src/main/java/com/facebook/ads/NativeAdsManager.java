// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdsManager (no network).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread: count loaded ads for a non-empty placement id, "No fill" otherwise. */
    public void loadAds(NativeAd.MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onAdError(AdError.NO_FILL);
                return;
            }
            for (int i = 0; i < count; i++) {
                NativeAd ad = new NativeAd(context, placementId);
                ad.loaded = true;
                ads.add(ad);
            }
            listener.onAdsLoaded();
        });
    }

    public boolean isLoaded() {
        return !ads.isEmpty();
    }

    /** Hands the loaded ads out in turn, starting again after the last. */
    public NativeAd nextNativeAd() {
        // Throws when no ads are loaded. The SDK's nextNativeAd returns null then.
        NativeAd ad = ads.get(next);
        next = (next + 1) % ads.size();
        return ad;
    }
}
