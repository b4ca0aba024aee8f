// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdChoicesView: a small "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    /**
     * nativeAd and expandable are ignored here; the SDK view uses them.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }
}
