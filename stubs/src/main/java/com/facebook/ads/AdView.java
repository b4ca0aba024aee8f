// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdView (banner; shows a plain text strip).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final TextView banner;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        banner = new TextView(context);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = (int) (adSize.height * context.getResources().getDisplayMetrics().density);
        addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers on the main thread: a banner for a non-empty placement id, "No fill" otherwise. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                // A listener must be set before loadAd here, unlike the SDK's AdView.
                adListener.onError(this, AdError.NO_FILL);
            } else {
                banner.setText("Ad " + placementId);
                adListener.onAdLoaded(this);
            }
        });
    }
}
