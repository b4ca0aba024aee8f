/*
 * Tests FacebookAndGoogleAdStrategy through AdManager: which screen each placement's show call
 * opens, the Google interstitial used while a native ad is missing, and how PlacementAdIdManager
 * builds ad ids from string resources. setUp resets the singletons, builds the strategy on a fresh
 * activity and installs a listener that records events as "loaded:", "error:", "closed:" and
 * "opened" strings. Loads finish only after idle() runs the main looper. The static helpers are
 * shared with the other ad test classes.
 */
package com.belbero.theme.ad;

import static com.belbero.theme.ad.PlacementAdId.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbero.theme.adUi.FullScreenAdActivity;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.statistic.NewKeyboardClickStatistics;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookAndGoogleAdStrategyTest {

    private Activity activity;
    private FacebookAndGoogleAdStrategy strategy;
    /**
     * Filled by the recorder installed in setUp; a test clears it when it wants to check only
     * later events.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        strategy = new FacebookAndGoogleAdStrategy(activity);
        AdManager.instance().setAdManagerStrategy(strategy);
        strategy.setLocalAdListener(recorder(events));
    }

    @Test
    public void loadsPlacementsAndRoutesShowAd() {
        String[] natives = {START_THEME_PLACEMENT, USE_THEME_PLACEMENT, BACK_THEME_PLACEMENT, PREVIEW_THEME_PLACEMENT};
        // A mutable copy, so the native placements can be added beside the banner entry.
        Map<String, String> map = new HashMap<>(Map.of(BANNER_THEME_PLACEMENT, AdManager.BANNER_AD));
        for (String p : natives) {
            map.put(p, AdManager.NATIVE_AD);
        }
        AdManager.instance().loadAd(activity, map);
        idle();
        for (String p : natives) {
            assertTrue(events.contains("loaded:" + p));
        }

        // Start and use placements open FullScreenAdActivity with the placement as an extra
        // instead of filling a view.
        for (String p : new String[]{START_THEME_PLACEMENT, USE_THEME_PLACEMENT}) {
            assertTrue(show(p, null, null));
            assertFullScreenAd(p);
        }
        // The back placement shows nothing until setNeedShowReviewAd is called. It then shows
        // once, and the call after that returns false again, so each call to the setter allows one
        // showing.
        assertFalse(show(BACK_THEME_PLACEMENT, null, null));
        strategy.setNeedShowReviewAd();
        assertTrue(show(BACK_THEME_PLACEMENT, null, null));
        assertFullScreenAd(BACK_THEME_PLACEMENT);
        assertFalse(show(BACK_THEME_PLACEMENT, null, null));

        RecordingAdView view = new RecordingAdView(activity);
        // The preview placement fills the given view, as the recorded title shows.
        assertTrue(show(PREVIEW_THEME_PLACEMENT, null, view));
        assertEquals("Ad 100000000000001_20000000000005", view.title);

        RelativeLayout banner = new RelativeLayout(activity);
        // show always passes NATIVE_AD, yet the banner placement still puts an AdView into the
        // layout.
        show(BANNER_THEME_PLACEMENT, banner, null);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);

        // With no active network, show returns false and no activity is started.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(show(START_THEME_PLACEMENT, null, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void googleInterstitialStandsInWhileFacebookLoadsOrFailed() {
        // Loads the Google interstitial first; the Facebook native load of the same placement is
        // started but not yet delivered when show is called, so the interstitial is shown and
        // reports opened and closed.
        AdManager.instance().loadAd(activity, Map.of(START_THEME_PLACEMENT, AdManager.INTERSTITIAL_AD));
        idle();
        AdManager.instance().loadAd(activity, Map.of(START_THEME_PLACEMENT, AdManager.NATIVE_AD));
        assertTrue(show(START_THEME_PLACEMENT, null, null));
        idle();
        assertTrue(events.containsAll(List.of("opened", "closed:" + START_THEME_PLACEMENT)));
        events.clear();
        AdManager.instance().loadAd(activity, Map.of(START_THEME_PLACEMENT, AdManager.INTERSTITIAL_AD));
        idle();
        // A second interstitial load yields exactly one event, a load of the start placement.
        assertEquals(List.of("loaded:" + START_THEME_PLACEMENT), events);

        PlacementAdIdManager ids = PlacementAdIdManager.instance(activity);
        // Blank ids make these loads fail. The use placement reports its own error, the exit
        // interstitial reports under GOOGLE_AD, and the preview placement reports no error at all.
        ids.getPlacementAdId(USE_THEME_PLACEMENT).setFacebookAdId("");
        ids.getPlacementAdId(PREVIEW_THEME_PLACEMENT).setFacebookAdId("");
        ids.getPlacementAdId(EXIT_THEME_PLACEMENT).setGoogleAdId("");
        AdManager.instance().loadAd(activity, Map.of(USE_THEME_PLACEMENT, AdManager.NATIVE_AD,
                PREVIEW_THEME_PLACEMENT, AdManager.NATIVE_AD, EXIT_THEME_PLACEMENT, AdManager.INTERSTITIAL_AD));
        idle();
        assertTrue(events.containsAll(List.of("error:" + USE_THEME_PLACEMENT, "error:" + LocalAdListener.GOOGLE_AD)));
        assertFalse(events.contains("error:" + PREVIEW_THEME_PLACEMENT));
        // show still returns true for the use placement whose native load failed, but starts no
        // activity.
        assertTrue(show(USE_THEME_PLACEMENT, null, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        events.clear();
        AdManager.instance().loadAd(activity, Map.of(USE_THEME_PLACEMENT, AdManager.NATIVE_AD));
        idle();
        // A reload with the same blank id reports the error again.
        assertTrue(events.contains("error:" + USE_THEME_PLACEMENT));
    }

    @Test
    public void placementIdsGetTheAppIdPrefix() throws Exception {
        PlacementAdIdManager ids = PlacementAdIdManager.instance(activity);
        PlacementAdId back = ids.getPlacementAdId(BACK_THEME_PLACEMENT);
        assertEquals("100000000000001_20000000000004", back.getFacebookAdId());
        assertEquals("ca-app-pub-0000000000000000/1000000004", back.getGoogleAdId());
        // The preview and banner placements have no Google id, and an unknown placement has no
        // entry at all.
        assertNull(ids.getPlacementAdId(PREVIEW_THEME_PLACEMENT).getGoogleAdId());
        assertNull(ids.getPlacementAdId(BANNER_THEME_PLACEMENT).getGoogleAdId());
        assertNull(ids.getPlacementAdId(".REVIEW_THEME_PLACEMENT"));

        // The manager keeps the context it was first built with, so it must be cleared before it
        // can read the overridden resources.
        resetSingletons();
        Resources res = activity.getResources();
        Resources underscored = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            // Only the use placement's Facebook id resource is replaced; every other lookup goes
            // to the real resources.
            public String getString(int id) { return id == R.string.use_theme_facebook_ad ? "7_8" : res.getString(id); }
        };
        Context context = new ContextWrapper(activity) {
            public Resources getResources() { return underscored; }
        };
        // "7_8" already contains an underscore and comes back unchanged, without a prefix.
        assertEquals("7_8", PlacementAdIdManager.instance(context).getPlacementAdId(USE_THEME_PLACEMENT).getFacebookAdId());
    }

    /**
     * Every placement is shown as NATIVE_AD on the test activity.
     */
    private boolean show(String placement, RelativeLayout banner, INativeAdView view) {
        return AdManager.instance().showAd(activity, AdManager.NATIVE_AD, placement, banner, view);
    }

    private void assertFullScreenAd(String placement) {
        // getNextStartedActivity removes the intent, so each call checks the activity started by
        // the latest show.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(placement, intent.getStringExtra("placement"));
    }

    /**
     * Public and static so the adUi tests can record strategy events into their own list.
     */
    public static LocalAdListener recorder(List<String> events) {
        return new LocalAdListener() {
            public void onLocalAdLoaded(String p) { events.add("loaded:" + p); }
            public void onLocalAdLoadError(String t) { events.add("error:" + t); }
            public void onGoogleAdClosed(String p) { events.add("closed:" + p); }
            public void onGoogleAdOpened() { events.add("opened"); }
        };
    }

    /** Clears the singletons that keep their first context or strategy; starts the stand-in server. */
    public static void resetSingletons() throws Exception {
        // Each pair names a class and its static singleton field; nulling it makes the next
        // instance() call build a new object with the current context.
        for (Object[] f : new Object[][]{{AdManager.class, "adManager"}, {PlacementAdIdManager.class, "placementAdIdManager"},
                {NewKeyboardClickStatistics.class, "newKeyboardClickStatistics"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        StandInServer.start();
    }

    /**
     * Runs every task posted to the paused main looper, which is where loads and clicks are
     * delivered.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps what a strategy fills into a native ad view. */
    static class RecordingAdView implements INativeAdView {
        final ImageView icon;
        String title;

        RecordingAdView(Context context) {
            icon = new ImageView(context);
        }

        public void setNativeAdCallToAction(String action) { }
        public void setNativeAdBody(String adBody) { }
        public void setNativeAdSocialContext(String context) { }
        public void setNativeAdTitle(String title) { this.title = title; }
        public void setAdChoicesView(AdChoicesView adChoicesView) { }
        public void setNativeAd(NativeAd nativeAd) { }
        /**
         * The icon view is returned for click registration, so the strategy always gets a real
         * view to register.
         */
        public View getRegisterViewForInteraction() { return icon; }
        public List<View> getListRegisterViewForInteraction() { return null; }
        public ImageView getAdIconView() { return icon; }
    }
}
