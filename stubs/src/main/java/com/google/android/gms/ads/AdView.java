// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (banner).
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
