package com.belbero.theme.ad;

import android.os.Bundle;

/**
 * Told by FullScreenAdActivity when its native ad is shown and when the user closes it.
 */
public interface NativeAdListener {
    void onNativeAdDisplayed(Bundle savedInstanceState);

    /**
     * Gets the placement of the ad that was closed.
     */
    void onNativeAdDismissed(String placement);
}
