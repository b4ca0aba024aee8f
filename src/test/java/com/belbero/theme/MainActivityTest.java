/*
 * Robolectric tests of MainActivity, the launch screen, on both paths. Online, the test server
 * answers at once, so the START ad opens before the wait runs out. Offline, ThemeActivity opens
 * after a short wait unless the device has no ARM ABI or the user has left. setUp nulls two static
 * singletons so every test builds them again. waitFor moves real time and the main looper's clock
 * forward together, so both server replies and delayed main-thread tasks get to run.
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belbero.theme.ad.CTAdvanceManager;
import com.belbero.theme.adUi.FullScreenCloudAdActivity;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.AdServer;
import standin.StandInServer;
import standin.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each class's static instance field is set back to null by reflection, so no manager
        // built in an earlier test carries over.
        for (Class<?> c : new Class<?>[] {CTAdvanceManager.class, KeyboardClickStatistics.class}) {
            Field f = c.getDeclaredField(c == CTAdvanceManager.class ? "adManager" : "keyboardClickStatistics");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    // Job 1 online: type 31 counted, an earlier day uploaded, the six placements requested, and the
    // START ad, arriving before the 10 s wait ends, opens the full-screen ad.
    @Test
    public void startOnline() throws Exception {
        StandInServer.start();
        AdServer.replyDelayMs = 0;
        // Yesterday's day string, formatted the same way as the day files: the current time minus
        // 86,400,000 ms, which is 24 hours.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        File earlier = new File(app.getFilesDir(), day + ".kc");
        Files.writeString(earlier.toPath(), "{\"statDate\":\"" + day + "\",\"pvs\":[{\"type\":31,\"pv\":2}]}");
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 9000 ms limit stays under the 10 s wait, so the ad must open because it arrived, not
        // because the wait ran out.
        Intent next = waitFor(9000, () -> shadowOf(a).getNextStartedActivity());
        assertEquals(FullScreenCloudAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(".START_THEME_PLACEMENT", next.getStringExtra("placement"));
        assertTrue(a.isFinishing());
        String today = Files.readString(new File(app.getFilesDir(), DateUtils.getDate() + ".kc").toPath());
        assertTrue(today.contains("{\"type\":31,\"pv\":1}"));
        // The supplier returns true or null, never false, because waitFor stops on any non-null
        // value, a Boolean false included.
        waitFor(4000, () -> ThemeServer.uploads().stream().anyMatch(u -> u.json().contains(day)) ? true : null);
        // The earlier day's file is expected to be deleted once its upload has gone out.
        waitFor(4000, () -> earlier.exists() ? null : true);
        List<String> requests = StandInServer.requests();
        for (String slot : new String[] {"start", "use", "exit", "back", "preview", "banner"}) {
            // The trailing "&" makes each check match the whole slot id, so "ct_start_001" cannot
            // be matched by a longer id that starts with it.
            assertTrue(slot, requests.stream().anyMatch(r -> r.contains("/get?slot_id=ct_" + slot + "_001&")));
        }
        StandInServer.stop();
    }

    // Offline the wait is 1 s, the progress shows, then ThemeActivity opens with the animation;
    // on a device without an ARM ABI the loading screen stays.
    @Test
    public void startOffline() throws Exception {
        StandInServer.stop();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the activity take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        String[] abis = Build.SUPPORTED_ABIS;
        // Only this one activity is built with an x86_64-only ABI list; restoring the old list
        // afterwards keeps the next activity on an ARM-capable device.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        MainActivity x86 = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowBuild.setSupportedAbis(abis);
        // Waits for the private finish flag, so the run has ended even though nothing was started.
        waitFor(4000, () -> finished(x86) ? true : null);
        assertNull(shadowOf(x86).getNextStartedActivity());
        assertFalse(x86.isFinishing());

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = waitFor(4000, () -> shadowOf(a).getNextStartedActivity());
        assertEquals(ThemeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.enter_anim, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.exit_anim, shadowOf(a).getPendingTransitionExitAnimationResourceId());
        TextView progress = a.findViewById(R.id.progress_text);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The pattern accepts a positive percentage without a leading zero: "37%" passes, while
        // "0%" and "07%" fail.
        assertTrue(progress.getText().toString().matches("[1-9][0-9]*%"));

        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // 1.5 s of real time is longer than the 1 s offline wait; the idle then runs whatever
        // became due, and nothing should open after the user pressed Back and the activity was
        // destroyed.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    private static boolean finished(MainActivity a) {
        try {
            Field f = MainActivity.class.getDeclaredField("finish");
            f.setAccessible(true);
            return f.getBoolean(a);
        } catch (ReflectiveOperationException e) {
            // Reflection errors are rethrown unchecked so that finished can be called inside a
            // Supplier lambda.
            throw new RuntimeException(e);
        }
    }

    /** Lets real time and the looper's clock pass together until the supplier gives non-null. */
    private static <T> T waitFor(long maxMs, java.util.function.Supplier<T> supplier) throws InterruptedException {
        // The supplier is checked before the timeout is; with maxMs 4000 it is called at t = 0,
        // 50, …, 4000, which is 81 calls, and the assert fails only after the call at 4000 still
        // gives null.
        for (long t = 0; ; t += 50) {
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            assertTrue("timed out", t < maxMs);
            Thread.sleep(50);
            // idleFor moves the paused looper clock by the same 50 ms that was slept, so
            // postDelayed tasks become due at the same pace as real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
