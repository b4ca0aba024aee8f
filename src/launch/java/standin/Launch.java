// The start: runs the real app under Robolectric as a user opens it, against the stand-in servers.
// `mvn -q test -Plaunch` runs this class (its name keeps it out of the plain `mvn test`).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belbero.theme.MainActivity;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.statistic.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/**
 * Robolectric runs this on a 360x640 dp screen at xxhdpi (density 3, so 1080x1920 px) with native
 * graphics, so views really draw into the bitmaps saved as PNGs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    private static final File SCREENS = new File("target/screens");
    /**
     * Counts screenshots across the whole run, so names like 01-MainActivity sort in the order
     * they were taken.
     */
    private int shots;

    @Test
    public void open() throws Exception {
        // Started first, so it is already up before the seeded file, the activity setup and every
        // later request.
        int port = StandInServer.start();
        // Ad replies take as long as over a phone's network, so the loading screen shows its progress
        // before the START ad arrives and ends the wait.
        AdServer.replyDelayMs = 3000;
        System.out.println("== stand-in servers on 127.0.0.1:" + port + " (http.proxyHost/http.proxyPort set)");

        // Seeded before MainActivity is built, so the earlier day's click file is already in
        // getFilesDir() when the app starts. The listing at the end shows whether it is still
        // there.
        seedEarlierDay();
        // With the state mounted, MyUtils.isSdcardAvailable() returns true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Loading screen: shot while its progress climbs (or when it moves on earlier).
        Intent next = run(controller.get(), 15000, 2500);
        // Follows each started activity in turn. A FullScreenCloudAdActivity may lead on to
        // another screen, while any other screen ends the loop after one run.
        while (next != null) {
            ActivityController<? extends Activity> previous = controller;
            controller = follow(previous, next);
            Activity activity = controller.get();
            // Ad screens get a short run; if they do not move on, their close button is clicked.
            if (activity.getClass().getSimpleName().equals("FullScreenCloudAdActivity")) {
                next = run(activity, 2000, 2000);
                if (next == null) {
                    View close = activity.findViewById(R.id.cancel_ad);
                    // performClick() calls the listener whether or not the view is visible, so the
                    // line records which case happened.
                    System.out.println("-- click close (cancel_ad, " + (close.isShown() ? "shown" : "not shown") + ")");
                    close.performClick();
                    next = run(activity, 1000, -1);
                }
            } else {
                // Theme page: time for the feed, the grid previews and the ads.
                next = run(activity, 8000, 8000);
                // Whatever the theme page starts is logged but not opened, which ends the loop.
                if (next != null) {
                    System.out.println("-- " + activity.getClass().getSimpleName() + " started " + next
                            + "; the start stops here");
                    next = null;
                }
            }
        }

        System.out.println("== click files the app keeps now");
        // Each file's bytes are shown as UTF-8 text, including the seeded .kc file if it was not
        // deleted after an upload.
        for (File file : RuntimeEnvironment.getApplication().getFilesDir().listFiles()) {
            System.out.println("  " + file.getName() + " " + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        System.out.println("== statistics uploads received");
        for (ThemeServer.Upload upload : ThemeServer.uploads()) {
            System.out.println("  " + upload.path() + " " + upload.json());
        }
        System.out.println("== requests received");
        for (String request : StandInServer.requests()) {
            System.out.println("  " + request);
        }
        StandInServer.stop();
    }

    /** An earlier day's ".kc" click file, as KeyboardClickStatistics writes it, left for the upload. */
    private void seedEarlierDay() throws Exception {
        // 86,400,000 ms is 24 hours back, formatted in the same yyyyMMdd form as
        // DateUtils.getDate(), so the file name normally carries the previous day.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        JSONObject json = new JSONObject();
        // The theme id comes from resources, the terminal id from DeviceUtils, and the day key
        // matches the file name.
        json.putOpt("themeId", RuntimeEnvironment.getApplication().getString(R.string.theme_id));
        json.putOpt("terminalId", DeviceUtils.getUniqueIdentification(RuntimeEnvironment.getApplication()));
        json.putOpt("statDate", day);
        // Per-type counts: type 31 three times, type 32 once.
        json.put("pvs", new JSONArray()
                .put(new JSONObject().put("type", 31).put("pv", 3))
                .put(new JSONObject().put("type", 32).put("pv", 1)));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), day + ".kc");
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== seeded " + file.getName() + ": " + json);
    }

    /**
     * Lets time pass on the screen (real time and the main looper's clock together, 50 ms steps) until it
     * starts another activity or maxMs is over; prints and shoots the screen at shotMs or before it moves
     * on. Returns the started intent, or null.
     */
    private Intent run(Activity activity, long maxMs, long shotMs) throws Exception {
        // Keeps each run to at most one picture.
        boolean shot = false;
        for (long t = 0; t < maxMs; t += 50) {
            // Sleeping in real time lets background threads such as HTTP callbacks progress, while
            // idleFor advances the main looper's clock by the same 50 ms and runs the messages
            // that fall due.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // An activity started through the application context is recorded on the application's
            // shadow, not the activity's, so both are checked.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                // A screen that leaves before shotMs still gets its one picture, taken t+50 ms in.
                if (!shot && shotMs >= 0) {
                    screen(activity, t + 50);
                }
                System.out.println("-- " + activity.getClass().getSimpleName() + " started " + next);
                return next;
            }
            // For example, with shotMs 2500: at t=2450, t+50 is 2500, so the shot comes after 2.5
            // s. A negative shotMs never shoots.
            if (!shot && shotMs >= 0 && t + 50 >= shotMs) {
                screen(activity, t + 50);
                shot = true;
            }
        }
        return null;
    }

    /** Opens the started activity in Robolectric; the one before pauses, and stops (destroyed if finishing). */
    private ActivityController<? extends Activity> follow(ActivityController<? extends Activity> previous, Intent intent)
            throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        // Needs an explicit intent, because the activity class is loaded from its component name.
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // As on a device, the old screen pauses before the new one is set up and stops after it.
        previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        // A screen that called finish() is destroyed as well; one left in the back stack is only
        // stopped.
        if (previous.get().isFinishing()) {
            previous.stop().destroy();
        } else {
            previous.stop();
        }
        return controller;
    }

    /** Prints the visible texts of the screen and writes its PNG (and the whole scroll content, if any). */
    private void screen(Activity activity, long ms) throws Exception {
        String name = String.format(Locale.US, "%02d-%s", ++shots, activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        // A decor not yet laid out has width 0, and createBitmap rejects a zero size, so the decor
        // is laid out at the full 1080x1920 px screen.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        System.out.println("== screen " + name + " after " + ms + " ms (" + decor.getWidth() + "x" + decor.getHeight() + ")");
        texts(decor);
        File file = shoot(decor, name + ".png");
        System.out.println("   screenshot " + file);
        ScrollView scroll = find(decor, ScrollView.class);
        // Only a child taller than the ScrollView is drawn again, at full height, to a -scroll
        // PNG.
        if (scroll != null && scroll.getChildCount() > 0 && scroll.getChildAt(0).getHeight() > scroll.getHeight()) {
            System.out.println("   whole scroll content " + shoot(scroll.getChildAt(0), name + "-scroll.png"));
        }
    }

    private File shoot(View view, String fileName) throws Exception {
        // The bitmap takes the view's laid-out size, so a scroll child is drawn whole, including
        // the part beyond the screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void texts(View view) {
        // isShown() is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("   " + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i));
            }
        }
    }

    /**
     * Depth-first, checking the view itself first; returns the first match in child order, or
     * null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
