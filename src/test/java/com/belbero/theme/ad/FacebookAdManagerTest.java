/*
 * Exercises FacebookAdManager both through the AdManager singleton (loadAd with a
 * placement-to-type map, showAd) and directly (a batch load of native ads, next-ad hand-out,
 * removal). resetSingletons runs first so that AdManager takes this manager as its strategy. Loads
 * are delivered only when idle() runs the main looper, which is why the first next-ad request
 * finds nothing.
 */
package com.belbero.theme.ad;

import static com.belbero.theme.ad.FacebookAndGoogleAdStrategyTest.idle;
import static com.belbero.theme.ad.PlacementAdId.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdManagerTest {

    @Test
    public void loadsShowsHandsOutAndRemovesAds() throws Exception {
        FacebookAndGoogleAdStrategyTest.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        FacebookAdManager manager = new FacebookAdManager();
        AdManager.instance().setAdManagerStrategy(manager);
        AdManager.instance().loadAd(context, Map.of(START_THEME_PLACEMENT, AdManager.NATIVE_AD,
                "inter", AdManager.INTERSTITIAL_AD, "banner", AdManager.BANNER_AD));
        // A one-element array lets the anonymous listener count calls.
        int[] loaded = new int[1];
        manager.loadAds(context, "many", new NativeAdsManager.Listener() {
            public void onAdsLoaded() { loaded[0]++; }
            public void onAdError(AdError adError) { }
        }, 2);
        // Nothing has been delivered before the looper runs, so the batch has no ad to hand out
        // yet.
        assertNull(manager.getNextAd("many"));
        idle();

        // The batch of two reports through a single onAdsLoaded call.
        assertEquals(1, loaded[0]);
        // Two requests in a row return different ads, so the batch really holds more than one.
        assertNotSame(manager.getNextAd("many"), manager.getNextAd("many"));
        assertTrue(manager.hasNativeAd(START_THEME_PLACEMENT));
        FacebookAndGoogleAdStrategyTest.RecordingAdView view = new FacebookAndGoogleAdStrategyTest.RecordingAdView(context);
        assertTrue(AdManager.instance().showAd(context, AdManager.NATIVE_AD, START_THEME_PLACEMENT, null, view));
        assertEquals("Ad 100000000000001_20000000000001", view.title);
        assertTrue(AdManager.instance().showAd(context, AdManager.INTERSTITIAL_AD, "inter", null, null));
        assertNotNull(manager.getAd(AdManager.INTERSTITIAL_AD, "inter"));
        RelativeLayout banner = new RelativeLayout(context);
        AdManager.instance().showAd(context, AdManager.BANNER_AD, "banner", banner, null);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // After removal, the native getter returns null, the interstitial check is false, and
        // showing the native placement fails.
        manager.removeNativeAd(START_THEME_PLACEMENT);
        manager.removeInterstitialAd("inter");
        assertNull(manager.getAd(AdManager.NATIVE_AD, START_THEME_PLACEMENT));
        assertFalse(manager.hasInterstitialAd("inter"));
        assertFalse(manager.showNativeAd(context, START_THEME_PLACEMENT, view));
    }
}
