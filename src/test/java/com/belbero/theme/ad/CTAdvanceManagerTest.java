/*
 * Robolectric tests of CTAdvanceManager, which loads native ads over HTTP from StandInServer, and
 * of the banner and preview ad that ThemeActivity builds from them. The static reset starts the
 * server and nulls the manager's two static fields by reflection, so the next instance() call
 * builds a fresh manager. It then installs a listener that writes load and fail reports into the
 * shared events set. loadAds, await and requested are also used by the adUi test classes. await
 * interleaves real sleeps, which give network work time to finish, with advancing the paused main
 * looper, which runs the callbacks posted to it.
 */
package com.belbero.theme.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbero.theme.ThemeActivity;
import com.belbero.theme.listener.MyActionListener;
import com.belbero.theme.lovecandies.R;
import com.pridefen.ads.core.CTAdvanceNative;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CTAdvanceManagerTest {

    /** Placements reported loaded or failed ("!" + placement) since the last reset. */
    public static final Set<String> events = ConcurrentHashMap.newKeySet();

    /** The stand-in servers, and a fresh CTAdvanceManager with a listener that records load and fail. */
    @Before
    public void setUp() throws Exception {
        // Every test starts from a new manager and an empty event set, so loads from an earlier
        // test never count.
        reset();
    }

    public static void reset() throws Exception {
        StandInServer.start();
        // The fields must be nulled before instance() is called below; otherwise the listener
        // would be attached to the manager left over from the previous test.
        for (String name : new String[]{"adManager", "ctNativeMap"}) {
            Field field = CTAdvanceManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Cleared after the old manager is dropped, so only reports from the new listener are
        // seen.
        events.clear();
        CTAdvanceManager.instance().setActionListener(new MyActionListener() {
            public void open(String p) {}
            public void load(String p) { events.add(p); }
            public void close(String p) {}
            public void fail(String p) { events.add("!" + p); }
        });
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Loads all six placements from the stand-in ad server, as MainActivity does. */
    public static void loadAds() throws Exception {
        CTAdvanceManager.instance().loadAd(RuntimeEnvironment.getApplication());
        // await only counts entries, and a failure also adds one ("!" plus the placement), so six
        // can be reached with failures; the next line rejects any "!" entry and prints the set in
        // its message.
        await(() -> events.size() == 6);
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("!")));
    }

    /** Lets real time and the main looper's clock pass together until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms give the 10 s limit. Each round sleeps in real time and then moves
        // the looper clock on by the same 25 ms, so posted callbacks and delayed tasks run in step
        // with background work.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // The condition is checked once more after the loop, so a timeout fails here with an
        // assertion error.
        assertTrue(condition.getAsBoolean());
    }

    static boolean requested(int since, String prefix) {
        List<String> requests = StandInServer.requests();
        return requests.subList(since, requests.size()).stream().anyMatch(r -> r.startsWith("GET http://" + prefix));
    }

    @Test
    public void themePageShowsBannerAndPreviewAdAndScrollsToItsButton() throws Exception {
        // Ads are loaded before the activity is built, so the manager already holds them when
        // setup() runs the activity's creation.
        loadAds();
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();

        ViewGroup banner = activity.findViewById(R.id.banner_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View shown = banner.getChildAt(0);
        // assertEquals on views compares identity here, so the banner slot must hold the very view
        // the manager hands out for the banner placement.
        assertEquals(CTAdvanceManager.instance().getNativeContentAd(".BANNER_THEME_PLACEMENT"), shown);
        ViewGroup unit = activity.findViewById(R.id.ad_unit);
        assertEquals(View.VISIBLE, unit.getVisibility());
        assertTrue(unit.getChildAt(0) instanceof CTAdvanceNative);
        assertEquals("Preview Farm", ((TextView) unit.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("A free game for your phone: Preview Farm.",
                ((TextView) unit.findViewById(R.id.native_ad_body)).getText().toString());
        assertEquals("Install", ((TextView) unit.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        ImageView media = unit.findViewById(R.id.native_ad_media);
        ImageView icon = unit.findViewById(R.id.native_ad_icon);
        View scroll = activity.findViewById(R.id.theme_scroll_view);
        // The media and icon images arrive later and the scroll to the ad button also happens
        // later, so all three are awaited together.
        await(() -> media.getDrawable() != null && icon.getDrawable() != null && scroll.getScrollY() > 0);
    }

    @Test
    public void withoutAdsBannerSlotIsHiddenAndNoPreviewAdShows() {
        // No ads are loaded, and reset left a fresh manager, so neither ad slot has anything to
        // show.
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_unit).getVisibility());
    }

    @Test
    public void adClickOpensStoreTracksAndClearsPreviewFlag() throws Exception {
        // The mark is taken before loading, so the checks below only see requests made by this
        // test.
        int mark = StandInServer.requests().size();
        loadAds();
        // pre_click "1": the click address is resolved before any click; the impressions are tracked
        for (String seen : new String[]{"logger.adnetwork.example/android/v2/click_redirect?slot_id=ct_preview_001",
                "track.adnetwork.example/imp?impid=imp-ct_preview_001-", "track.adnetwork.example/bak_imp?impid=imp-ct_banner_001-"}) {
            // The three requests are awaited one after another, and each starts its search from
            // the same mark.
            await(() -> requested(mark, seen));
        }
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();

        View previewButton = activity.findViewById(R.id.ad_unit).findViewById(R.id.native_ad_call_to_action);
        // The image is the first child of the banner view, which is the first child of the banner
        // slot.
        View bannerImage = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.banner_ad)).getChildAt(0)).getChildAt(0);
        View[] clicked = {previewButton, bannerImage};
        String[] tracks = {"clk?impid=imp-ct_preview_001-", "bak_clk?impid=imp-ct_banner_001-"};
        for (int i = 0; i < clicked.length; i++) {
            // The flag is set before each click, so the check below proves that the click itself
            // cleared it.
            ThemeActivity.isShowPreviewAd = true;
            int before = StandInServer.requests().size();
            clicked[i].performClick();
            // Runs the click work posted to the main looper, so the started store activity has
            // been recorded.
            shadowOf(Looper.getMainLooper()).idle();

            // getNextStartedActivity removes the intent it returns, so the second round sees only
            // the intent started by the banner click.
            Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(store);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.example.adapp", store.getDataString());
            assertFalse(ThemeActivity.isShowPreviewAd);
            String track = "track.adnetwork.example/" + tracks[i];
            // The click-tracking request is searched only from the count taken just before this
            // click.
            await(() -> requested(before, track));
        }
    }

    @Test
    public void unknownPlacementReportsFail() throws Exception {
        // The placement is unknown to the manager, so the load ends in the listener's fail
        // callback.
        CTAdvanceManager.instance().loadNativeAd(RuntimeEnvironment.getApplication(), ".NO_SUCH_PLACEMENT");
        await(() -> events.contains("!.NO_SUCH_PLACEMENT"));
        assertFalse(CTAdvanceManager.instance().hasPlacementId(".NO_SUCH_PLACEMENT"));
    }
}
