/*
 * Tests the exit dialog that ThemeActivity opens on Back once the CT ads are loaded. Each test
 * starts from CTAdvanceManagerTest.reset. exitStatus installs a SecurityManager whose exit check
 * records the status and throws, so System.exit ends only the action and not the JVM. The previous
 * manager is restored afterwards, and the test reads the status asked for.
 */
package com.belbero.theme.adUi;

import static com.belbero.theme.ad.CTAdvanceManagerTest.loadAds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.security.Permission;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudAdFragmentDialogTest {

    @Before
    public void setUp() throws Exception {
        CTAdvanceManagerTest.reset();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Runs the action with System.exit turned into an exception; returns the exit status asked for, or null. */
    static Integer exitStatus(Runnable action) {
        // A one-element array lets the anonymous manager hand the status back to this method.
        Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Permission checks are allowed without exception, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit, and the catch below swallows this exception.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so a different exception from the action still removes the
            // hook.
            System.setSecurityManager(previous);
        }
        // Stays null when the action never called System.exit.
        return status[0];
    }

    @Test
    public void backWithExitAdShowsDialogWhoseCloseAndQuitEndTheProcess() throws Exception {
        loadAds();
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Back on the theme page with the exit ad loaded opens the dialog instead of finishing the
        // activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        CloudAdFragmentDialog dialog =
                (CloudAdFragmentDialog) activity.getFragmentManager().findFragmentByTag("KeyboardGridView");
        assertTrue(dialog.getDialog().isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("Exit Racer", ((TextView) dialog.getView().findViewById(R.id.native_ad_title)).getText().toString());
        // Back on the dialog is swallowed
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());

        // The copies of the close and quit buttons inside the ad layout are hidden; the working
        // controls are the first and last children of the dialog's root.
        ViewGroup root = (ViewGroup) dialog.getView();
        View adLayout = root.findViewById(R.id.ad_view);
        assertEquals(View.GONE, adLayout.findViewById(R.id.cancel_ad).getVisibility());
        assertEquals(View.GONE, adLayout.findViewById(R.id.quit_button).getVisibility());
        View[] controls = {root.getChildAt(0), root.getChildAt(root.getChildCount() - 1)};
        assertEquals(R.id.cancel_ad, controls[0].getId());
        assertEquals(R.id.quit_button, controls[1].getId());
        for (View control : controls) {
            // Each control must call System.exit(0) and dismiss the dialog.
            assertEquals(Integer.valueOf(0), exitStatus(control::performClick));
            assertFalse(dialog.getDialog().isShowing());
        }
    }
}
