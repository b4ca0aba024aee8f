/*
 * Tests FullScreenAdActivity and the exit AdFragmentDialog fed by FacebookAndGoogleAdStrategy.
 * setUp builds the strategy on the application context and loads the start, use and exit
 * placements as native ads. A native listener records "displayed" and "dismissed:" events, and the
 * tests compare them with what the cancel button, an ad click and Back lead to. The back placement
 * is never loaded, which is what the last check of the second test relies on.
 */
package com.belbero.theme.adUi;

import static com.belbero.theme.ad.PlacementAdId.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.belbero.theme.ad.AdManager;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategy;
import com.belbero.theme.ad.FacebookAndGoogleAdStrategyTest;
import com.belbero.theme.ad.NativeAdListener;
import com.belbero.theme.lovecandies.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdActivityTest {

    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FacebookAndGoogleAdStrategyTest.resetSingletons();
        FacebookAndGoogleAdStrategy strategy = new FacebookAndGoogleAdStrategy(RuntimeEnvironment.getApplication());
        AdManager.instance().setAdManagerStrategy(strategy);
        // The local-ad events go to a throwaway list; only the native listener's events are
        // checked.
        strategy.setLocalAdListener(FacebookAndGoogleAdStrategyTest.recorder(new ArrayList<>()));
        strategy.setNativeAdListener(new NativeAdListener() {
            public void onNativeAdDisplayed(Bundle state) { events.add("displayed"); }
            public void onNativeAdDismissed(String p) { events.add("dismissed:" + p); }
        });
        AdManager.instance().loadAd(RuntimeEnvironment.getApplication(), Map.of(START_THEME_PLACEMENT, AdManager.NATIVE_AD,
                USE_THEME_PLACEMENT, AdManager.NATIVE_AD, EXIT_THEME_PLACEMENT, AdManager.NATIVE_AD));
        // Delivers the three loads before any test opens a screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancelReportsTheDismissal() {
        ActivityController<FullScreenAdActivity> controller = open(USE_THEME_PLACEMENT);
        FullScreenAdActivity activity = controller.get();
        assertEquals("Ad 100000000000001_20000000000002",
                ((TextView) activity.findViewById(R.id.native_ad_title)).getText().toString());
        // Back is ignored on the use placement, so the screen stays open.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.cancel_ad).performClick();
        assertTrue(activity.isFinishing());
        // The dismissal is checked only after pause, once the finishing activity has been paused.
        controller.pause();
        assertEquals(List.of("displayed", "dismissed:" + USE_THEME_PLACEMENT), events);
    }

    @Test
    public void anAdClickAndBackOnStartReportNoDismissal() {
        ActivityController<FullScreenAdActivity> controller = open(START_THEME_PLACEMENT);
        FullScreenAdActivity activity = controller.get();
        activity.findViewById(R.id.native_ad_call_to_action).performClick();
        // Leaving for the click and coming back does not close the screen.
        controller.pause().resume();
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
        controller.pause();
        // The back placement has no loaded ad, so its screen finishes at once, and no dismissal is
        // reported in any step.
        assertTrue(open(BACK_THEME_PLACEMENT).get().isFinishing());
        assertEquals(List.of("displayed"), events);
    }

    @Test
    public void exitDialogEndsTheProcessFromBothButtons() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is shown twice, once for each button.
        for (int button : new int[]{R.id.cancel_ad, R.id.quit_button}) {
            AdManager.instance().showAd(host, AdManager.NATIVE_AD, EXIT_THEME_PLACEMENT, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog fragment is found by its tag after the looper runs the fragment
            // transaction.
            Dialog dialog = ((AdFragmentDialog) host.getFragmentManager().findFragmentByTag("KeyboardGridView")).getDialog();
            assertEquals("Ad 100000000000001_20000000000003",
                    ((TextView) dialog.findViewById(R.id.native_ad_title)).getText().toString());
            pressBack(dialog);
            assertTrue(dialog.isShowing());
            assertEquals(Integer.valueOf(0), CloudAdFragmentDialogTest.exitStatus(dialog.findViewById(button)::performClick));
            assertFalse(dialog.isShowing());
            // Lets the dismissal finish before the next round shows the dialog again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<FullScreenAdActivity> open(String placement) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenAdActivity.class)
                .putExtra("placement", placement);
        return Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup();
    }

    /**
     * Taking a Window.Callback lets the same helper press Back on an Activity or a Dialog; it
     * sends both the down and the up event.
     */
    private static void pressBack(Window.Callback window) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
