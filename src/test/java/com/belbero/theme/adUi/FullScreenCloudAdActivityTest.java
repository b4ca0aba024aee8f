/*
 * Tests FullScreenCloudAdActivity, the full-screen screen for CT ads that ThemeActivity starts for
 * a result. Each test starts from CTAdvanceManagerTest.reset. The first test follows the apply
 * flow: a countdown with a progress bar, then a close button that returns RESULT_OK. A table then
 * shows, per placement, whether closing or Back opens ThemeActivity and which result is returned,
 * and without ads the screen ends at once.
 */
package com.belbero.theme.adUi;

import static com.belbero.theme.ad.CTAdvanceManagerTest.loadAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belbero.theme.ThemeActivity;
import com.belbero.theme.ad.CTAdvanceManagerTest;
import com.belbero.theme.lovecandies.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenCloudAdActivityTest {

    @Before
    public void setUp() throws Exception {
        CTAdvanceManagerTest.reset();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static ActivityController<FullScreenCloudAdActivity> open(Intent intent) {
        return Robolectric.buildActivity(FullScreenCloudAdActivity.class, intent).setup();
    }

    private static ActivityController<FullScreenCloudAdActivity> open(String placement) {
        return open(new Intent().putExtra("placement", placement));
    }

    @Test
    public void applyWithUseAdCountsDownThenClosesWithResultOk() throws Exception {
        loadAds();
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        theme.findViewById(R.id.bt_open_theme).performClick();
        ShadowActivity.IntentForResult started = shadowOf(theme).getNextStartedActivityForResult();
        // The apply button starts the ad screen for a result with request code 0.
        assertEquals(0, started.requestCode);
        assertEquals(FullScreenCloudAdActivity.class.getName(), started.intent.getComponent().getClassName());

        long start = SystemClock.elapsedRealtime(); // the countdown starts in onCreate
        FullScreenCloudAdActivity ad = open(started.intent).get();
        assertEquals("Use Puzzle", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        View close = ad.findViewById(R.id.cancel_ad);
        ProgressBar progress = ad.findViewById(R.id.animation_progressbar);
        // Advances the looper so exactly 2500 ms have passed since the time taken before the
        // activity was built, whatever setup used up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 2500 - SystemClock.elapsedRealtime()));
        // half the 5 s gone: progress about 50 (ticks every 100 ms = 2 units)
        assertTrue(String.valueOf(progress.getProgress()), progress.getProgress() >= 48 && progress.getProgress() <= 50);
        assertEquals(View.GONE, close.getVisibility());
        // The other 2500 ms reaches the full 5 s: the close button appears and the progress bar is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        close.performClick();
        assertTrue(ad.isFinishing());
        // Closing after the countdown on the use placement returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    @Test
    public void closeAndBackRouteByPlacement() throws Exception {
        loadAds();
        // placement, leave by Back (else the close button), opens ThemeActivity, result code
        Object[][] cases = {
                {".START_THEME_PLACEMENT", false, true, Activity.RESULT_CANCELED},
                {".START_THEME_PLACEMENT", true, true, Activity.RESULT_CANCELED},
                {".USE_THEME_PLACEMENT", true, false, Activity.RESULT_OK},
                {".BACK_THEME_PLACEMENT", false, false, Activity.RESULT_CANCELED},
                {".EXIT_THEME_PLACEMENT", true, false, Activity.RESULT_CANCELED},
        };
        for (Object[] c : cases) {
            // The label names the placement and the way out, so a failed row can be told apart.
            String name = c[0] + (c[1] == Boolean.TRUE ? " back" : " close");
            ActivityController<FullScreenCloudAdActivity> controller = open((String) c[0]);
            FullScreenCloudAdActivity ad = controller.get();
            // Set after the screen opens, so the check below shows that leaving by either way
            // clears it.
            ThemeActivity.isShowPreviewAd = true;
            if (c[1] == Boolean.TRUE) {
                ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                // With ads loaded, these placements show the close button at once, with no
                // countdown to wait for.
                assertEquals(name, View.VISIBLE, ad.findViewById(R.id.cancel_ad).getVisibility());
                ad.findViewById(R.id.cancel_ad).performClick();
            }
            assertTrue(name, ad.isFinishing());
            assertEquals(name, c[3], shadowOf(ad).getResultCode());
            assertEquals(name, false, ThemeActivity.isShowPreviewAd);
            // Only the start placement opens ThemeActivity on leaving; the others start nothing.
            Intent next = shadowOf(ad).getNextStartedActivity();
            if (c[2] == Boolean.TRUE) {
                assertEquals(name, ThemeActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(name, next);
            }
            // Each screen is destroyed before the next row opens a new one.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void withoutAdClosesAtOnce() {
        // Nothing is loaded and reset left a fresh manager, so the back placement has no ad and
        // the screen finishes during setup.
        FullScreenCloudAdActivity ad = open(".BACK_THEME_PLACEMENT").get();
        assertTrue(ad.isFinishing());
    }
}
