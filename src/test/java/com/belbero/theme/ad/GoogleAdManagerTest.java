/*
 * Tests GoogleAdManager as the AdManager strategy: only interstitial placements are loaded, and a
 * loaded one is shown once. Its listener records loaded, failed, opened and closed in order, and
 * idle() delivers the callbacks.
 */
package com.belbero.theme.ad;

import static com.belbero.theme.ad.FacebookAndGoogleAdStrategyTest.idle;
import static com.belbero.theme.ad.PlacementAdId.*;
import static org.junit.Assert.*;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class GoogleAdManagerTest {

    @Test
    public void loadsInterstitialsAndShowsALoadedOneOnce() throws Exception {
        FacebookAndGoogleAdStrategyTest.resetSingletons();
        List<String> events = new ArrayList<>();
        GoogleAdManager manager = new GoogleAdManager();
        manager.setMyAdListener(new AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(int code) { events.add("failed"); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdClosed() { events.add("closed"); }
        });
        AdManager.instance().setAdManagerStrategy(manager);
        // The TreeMap visits the placements in sorted key order, so the events come in a fixed
        // order. The two interstitial entries give one failure and one load, and the native entry
        // gives none.
        Map<String, String> map = new TreeMap<>(Map.of(START_THEME_PLACEMENT, AdManager.INTERSTITIAL_AD,
                USE_THEME_PLACEMENT, AdManager.NATIVE_AD, PREVIEW_THEME_PLACEMENT, AdManager.INTERSTITIAL_AD));
        AdManager.instance().loadAd(RuntimeEnvironment.getApplication(), map);
        idle();
        assertEquals(List.of("failed", "loaded"), events);

        // The use placement was loaded as native, so there is no interstitial to show.
        assertFalse(manager.showInterstitialAd(USE_THEME_PLACEMENT));
        assertTrue(AdManager.instance().showInterstitialAd(START_THEME_PLACEMENT));
        idle();
        assertEquals(List.of("failed", "loaded", "opened", "closed"), events);
        // The interstitial was used by the earlier show, so a second show of the same placement
        // returns false.
        assertFalse(manager.showInterstitialAd(START_THEME_PLACEMENT));
    }
}
