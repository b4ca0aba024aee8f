/*
 * Robolectric tests of ThemeActivity, the theme page: layout, the recommended-theme feed, sharing,
 * keyboard app choice, theme extraction, Back handling and the full-screen and kept ads. setUp
 * clears the static ad and statistics singletons, marks external storage as mounted and starts
 * StandInServer; a test that needs to be offline stops the server itself. The tests read private
 * fields by reflection (current_themeBean, recommendThemes, hitapPackageName) and use
 * CTAdvanceManagerTest.await whenever work ends off the main thread. The shared preferences file
 * "pref" holds the cached feed under "previews_json" and the flag "lastLoaded".
 */
package com.belbero.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belbero.theme.ad.CTAdvanceManager;
import com.belbero.theme.ad.CTAdvanceManagerTest;
import com.belbero.theme.adUi.FullScreenCloudAdActivity;
import com.belbero.theme.bean.JsonBean;
import com.belbero.theme.lovecandies.R;
import com.belbero.theme.statistic.DateUtils;
import com.belbero.theme.statistic.KeyboardClickStatistics;
import com.belbero.theme.utils.MyConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * The action of the intent sent to the keyboard app, both to install a theme and to open its
     * store.
     */
    private static final String INSTALL = "com.funny.inputmethod.action.ThemeInstall";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clear(CTAdvanceManager.class, "adManager");
        clear(KeyboardClickStatistics.class, "keyboardClickStatistics");
        // Extraction writes to external storage, so every test starts with it mounted; extract
        // then changes the state itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInServer.start();
    }

    // Job 2: the preview image fills the width, the grid gets four themes from the feed, previews load.
    @Test
    public void themePage() throws Exception {
        ThemeActivity a = open();
        View preview = a.findViewById(R.id.iv_preview);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) preview.getLayoutParams();
        // The width is checked as screen width minus both margins; for example, a 480 px screen
        // with 16 px margins on each side must give 448.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels - lp.leftMargin - lp.rightMargin, lp.width);
        GridView grid = a.findViewById(R.id.hlv_recommend);
        // Waits for both the four grid entries and "lastLoaded", which the page stores as true
        // once its previews have loaded.
        CTAdvanceManagerTest.await(() -> grid.getAdapter().getCount() == 4 && prefs().getBoolean("lastLoaded", false));
        assertEquals(View.GONE, a.findViewById(R.id.ll_load_failed).getVisibility());
    }

    // Job 3: with a USE ad the ad comes first; its RESULT_OK extracts and sends the theme to the keyboard.
    @Test
    public void applyTheme() throws Exception {
        loadAd(".USE_THEME_PLACEMENT");
        // With the keyboard package installed, Apply goes on to send the theme and does not open
        // the download dialog.
        install("com.hitap.inputmethod");
        ThemeActivity a = open();
        a.findViewById(R.id.bt_open_theme).performClick();
        // The ad is started for a result with request code 0; the plain started-activity list
        // still holds the same intent, which is read next.
        assertEquals(0, shadowOf(a).getNextStartedActivityForResult().requestCode);
        Intent ad = shadowOf(a).getNextStartedActivity();
        assertEquals(".USE_THEME_PLACEMENT", ad.getStringExtra("placement"));
        // Handing RESULT_OK back to the page is what lets it go on to extract the theme and send
        // it.
        shadowOf(a).receiveResult(ad, Activity.RESULT_OK, null);
        // Waits for the install intent, since it is sent only once extraction has finished.
        Intent sent = next(a);
        assertEquals(INSTALL, sent.getAction());
        // theme_key joins its fields with "::"; the id and name of the current theme come first.
        assertTrue(sent.getStringExtra("theme_key").startsWith("1001::Love Candies::"));
        assertTrue(today().contains("{\"type\":32,\"pv\":1}"));
    }

    // Job 4
    @Test
    public void moreThemes() throws Exception {
        install("com.hitap.inputmethod");
        ThemeActivity a = open();
        a.findViewById(R.id.tv_more_theme).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(INSTALL, sent.getAction());
        // With the keyboard installed, More Themes sends the install action with no theme, only
        // the goWhere extra.
        assertEquals("justGoThemeStore", sent.getStringExtra("goWhere"));
    }

    // Job 5: a recommended theme opens its Play page; without Play only a toast.
    @Test
    public void recommendedTap() throws Exception {
        ThemeActivity a = open();
        GridView grid = a.findViewById(R.id.hlv_recommend);
        CTAdvanceManagerTest.await(() -> grid.getAdapter().getCount() == 4);
        // Clicks position 1, the second recommended theme; no view is passed.
        grid.performItemClick(null, 1, 1);
        // At first nothing resolves the market intent, so the page only shows a toast.
        assertEquals(a.getString(R.string.no_googleplay), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.belbero.theme.neonnight"))
                .setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        // Registering a store app that resolves the market intent for this package makes the same
        // tap open it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(play, info);
        grid.performItemClick(null, 1, 1);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(play.getData(), sent.getData());
        assertEquals("com.android.vending", sent.getPackage());
    }

    // Job 6: no Facebook -> no_fb; current theme unknown -> share_failed; known -> the Play link is shared.
    @Test
    public void shareToFacebook() throws Exception {
        // Offline, the page gets no feed and so does not know the current theme.
        StandInServer.stop();
        ThemeActivity a = open();
        a.findViewById(R.id.bt_share_to_fb).performClick();
        assertEquals(a.getString(R.string.no_fb), ShadowToast.getTextOfLatestToast());
        install("com.facebook.katana");
        a.findViewById(R.id.bt_share_to_fb).performClick();
        // With the Facebook app installed but no current theme, sharing fails and starts nothing.
        assertEquals(a.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // With the feed cached, a page opened while offline still finds the current theme.
        prefs().edit().putString("previews_json", feed()).commit();
        ThemeActivity b = open();
        b.findViewById(R.id.bt_share_to_fb).performClick();
        Intent sent = shadowOf(b).getNextStartedActivity();
        assertEquals("com.facebook.katana", sent.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.belbero.theme.lovecandies",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Love Candies", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(b.getString(R.string.share_to_fb_description), sent.getStringExtra("description"));
        // The image_url extra carries the current theme's logo address.
        assertEquals("http://res.theme-assets.example/img/1001_logo.png", sent.getStringExtra("image_url"));
        ((JsonBean.ThemeBean) get(b, "current_themeBean")).logoUrl = null;
        // With the logo cleared by reflection, the share still goes out and carries the same Play
        // link.
        b.findViewById(R.id.bt_share_to_fb).performClick();
        assertEquals(sent.getStringExtra(Intent.EXTRA_TEXT), shadowOf(b).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 7
    @Test
    public void followOnFacebook() throws Exception {
        ThemeActivity a = open();
        a.findViewById(R.id.bt_follow_our_fb).performClick();
        assertEquals(a.getString(R.string.no_fb), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        install("com.facebook.katana");
        a.findViewById(R.id.bt_follow_our_fb).performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        // The follow intent opens the page in the Facebook app by its page id.
        assertEquals(Uri.parse("fb://page/100000000000000"), sent.getData());
    }

    // Job 9: coming back shows the BACK ad, unless an ad click cleared isShowPreviewAd.
    @Test
    public void restartShowsBackAd() throws Exception {
        loadAd(".BACK_THEME_PLACEMENT");
        ActivityController<ThemeActivity> c = Robolectric.buildActivity(ThemeActivity.class).setup();
        c.pause().stop();
        // false here stands for an ad click, so the next restart shows no BACK ad.
        ThemeActivity.isShowPreviewAd = false;
        c.restart().resume().pause().stop();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // The ad opening on this restart means the skipped return set the flag back to true.
        c.restart();
        Intent ad = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(FullScreenCloudAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(".BACK_THEME_PLACEMENT", ad.getStringExtra("placement"));
    }

    // A recreated theme page (a turn, or the app opened again) shows the kept banner and preview ad again.
    @Test
    public void recreatedPageShowsKeptAds() throws Exception {
        loadAd(".BANNER_THEME_PLACEMENT");
        loadAd(".PREVIEW_THEME_PLACEMENT");
        ActivityController<ThemeActivity> c = Robolectric.buildActivity(ThemeActivity.class).setup();
        View banner = ((ViewGroup) c.get().findViewById(R.id.banner_ad)).getChildAt(0);
        View preview = ((ViewGroup) c.get().findViewById(R.id.ad_unit)).getChildAt(0);
        // Recreating the page must reuse the very same ad views, so assertSame is used rather than
        // assertEquals.
        c.recreate();
        assertSame(banner, ((ViewGroup) c.get().findViewById(R.id.banner_ad)).getChildAt(0));
        assertSame(preview, ((ViewGroup) c.get().findViewById(R.id.ad_unit)).getChildAt(0));
    }

    // Feed: at most four, the current theme apart, entries without a Play id skipped; the cache shows
    // first, a new reply replaces and is stored, an identical reply is not parsed again.
    @Test
    public void feedParsing() throws Exception {
        // Worked case: 1002 has no googlePlayUrl and is skipped, and 1001 is the current theme and
        // is set apart, so the first four that remain are 1003, 1004, 1005 and 1006.
        String cached = "{\"data\":[{\"id\":1002},{\"id\":1003,\"googlePlayUrl\":\"p3\"},{\"id\":1001,\"googlePlayUrl\":\"p1\"},"
                + "{\"id\":1004,\"googlePlayUrl\":\"p4\"},{\"id\":1005,\"googlePlayUrl\":\"p5\"},"
                + "{\"id\":1006,\"googlePlayUrl\":\"p6\"},{\"id\":1007,\"googlePlayUrl\":\"p7\"}]}";
        prefs().edit().putString("previews_json", cached).commit();
        // Only onCreate is run, so the list checked next was filled from the cache before any
        // server reply.
        ThemeActivity a = Robolectric.buildActivity(ThemeActivity.class).create().get();
        assertEquals(Arrays.asList(1003, 1004, 1005, 1006), ids(a));
        assertEquals("p1", ((JsonBean.ThemeBean) get(a, "current_themeBean")).googlePlayUrl);
        CTAdvanceManagerTest.await(() -> ids(a).equals(Arrays.asList(1002, 1003, 1004, 1005)));
        // The reply is stored exactly as the server sent it.
        assertEquals(feed(), prefs().getString("previews_json", null));

        long posts = feedPosts();
        ThemeActivity b = Robolectric.buildActivity(ThemeActivity.class).create().get();
        // The first bean's identity is kept; if the same reply were parsed again, new bean objects
        // would replace it.
        Object first = themes(b).get(0);
        CTAdvanceManagerTest.await(() -> feedPosts() > posts);
        // The sleep and idle give the identical reply time to be handled before the identity is
        // checked.
        Thread.sleep(500);
        idle();
        assertSame(first, themes(b).get(0));
    }

    // A failed feed shows the failed panel and a toast, unless a preview ever loaded.
    @Test
    public void loadFailed() throws Exception {
        StandInServer.stop();
        ThemeActivity a = open();
        // The flag is set only after page a has opened, so a fails visibly and b, which sees the
        // flag, does not.
        prefs().edit().putBoolean("lastLoaded", true).commit();
        ThemeActivity b = open();
        CTAdvanceManagerTest.await(() -> a.findViewById(R.id.ll_load_failed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.hlv_recommend).getVisibility());
        assertEquals(a.getString(R.string.load_preview_failed), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        idle();
        assertEquals(View.GONE, b.findViewById(R.id.ll_load_failed).getVisibility());
        // One toast in all: page a's, and none from b.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // No keyboard app: the download dialog opens the global tracker link, in India the indic one.
    @Test
    public void keyboardMissing() throws Exception {
        ThemeActivity a = open();
        a.findViewById(R.id.tv_more_theme).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // An Indian SIM country makes the next download dialog use the Indian tracker link.
        tm().setSimCountryIso("in");
        a.findViewById(R.id.bt_open_theme).performClick();
        Set<String> opened = new HashSet<>();
        // The set gathers distinct started VIEW intents, so order and repeats do not matter, until
        // both links have been seen.
        CTAdvanceManagerTest.await(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) {
                opened.add(i.getAction() + " " + i.getDataString());
            }
            return opened.size() == 2;
        });
        assertEquals(Set.of(Intent.ACTION_VIEW + " https://app.adjust.com/tracker0001",
                Intent.ACTION_VIEW + " https://app.adjust.com/tracker0002"), opened);
        // After its link has been opened, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // One keyboard app -> that one; several -> the default input method, else the country's.
    @Test
    public void keyboardChoice() throws Exception {
        tm().setSimCountryIso("in");
        install("com.hitap.inputmethod");
        ThemeActivity a = open();
        // With one keyboard package installed, that package is chosen whatever the country is.
        assertEquals("com.hitap.inputmethod", chosen(a));
        install("com.hitap.inputmethod.indic");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.hitap.inputmethod/.Ime");
        // With both installed, a default input method from one of the two packages decides the
        // choice.
        assertEquals("com.hitap.inputmethod", chosen(a));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.other.ime/.Ime");
        // When the default input method belongs to neither package, an Indian SIM picks the indic
        // package.
        assertEquals("com.hitap.inputmethod.indic", chosen(a));
        tm().setSimCountryIso("us");
        // The same case with a US SIM picks the global package.
        assertEquals("com.hitap.inputmethod", chosen(a));
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
    }

    // Job 8 (the EXIT ad dialog is CloudAdFragmentDialogTest's): Back counts type 33 and toasts; a second
    // Back after 2 s only toasts again, one within 2 s finishes.
    @Test
    public void back() throws Exception {
        ThemeActivity a = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(a.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertTrue(today().contains("{\"type\":33,\"pv\":1}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The window is crossed in both the looper clock and real time, so it has passed whichever
        // clock the page measures with.
        Thread.sleep(2100);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The late second Back toasts again and does not finish, which makes two toasts.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A third Back right after the second falls inside the 2 s window and finishes the page.
        assertTrue(a.isFinishing());
    }

    // Extract: the preview PNG and theme.mobi land at the extract paths, the six fields are sent;
    // no storage -> no_sdcard; an unwritable path -> the failed toast.
    @Test
    public void extract() throws Exception {
        install("com.hitap.inputmethod");
        prefs().edit().putString("previews_json", feed()).commit();
        ThemeActivity a = open();
        a.findViewById(R.id.bt_open_theme).performClick();
        // Six fields in this order: theme id, name, preview path, theme path, package and logo
        // address.
        assertEquals("1001::Love Candies::" + MyConstants.EXTRACT_PREVIEW_PATH + "::" + MyConstants.EXTRACT_THEME_PATH
                        + "::com.belbero.theme.lovecandies::http://res.theme-assets.example/img/1001_logo.png",
                next(a).getStringExtra("theme_key"));
        assertTrue(new File(MyConstants.EXTRACT_PREVIEW_PATH).length() > 0);
        byte[] asset = a.getAssets().open("theme.mobi").readAllBytes();
        // The extracted theme.mobi must match the bundled asset byte for byte.
        assertTrue(Arrays.equals(asset, Files.readAllBytes(new File(MyConstants.EXTRACT_THEME_PATH).toPath())));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        a.findViewById(R.id.bt_open_theme).performClick();
        assertEquals(a.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(MyConstants.EXTRACT_DIR);
        new File(MyConstants.EXTRACT_PREVIEW_PATH).delete();
        new File(MyConstants.EXTRACT_THEME_PATH).delete();
        dir.delete();
        // A plain file put where the extract directory should be makes writing inside it fail.
        dir.createNewFile();
        a.findViewById(R.id.bt_open_theme).performClick();
        CTAdvanceManagerTest.await(() -> "Extract failed , try again!".equals(ShadowToast.getTextOfLatestToast()));
        // The blocking file is removed so later tests can write the directory again.
        dir.delete();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private ThemeActivity open() {
        // setup runs create, start and resume, so the page is fully shown when it is returned.
        return Robolectric.buildActivity(ThemeActivity.class).setup().get();
    }

    /** Loads one placement the way CTAdvanceManager.loadAd does, from the stand-in ad server. */
    private void loadAd(String placement) throws Exception {
        CTAdvanceManager.instance().loadNativeAd(app, placement);
        // Waits until the manager holds an ad for this placement, so the page sees it at once.
        CTAdvanceManagerTest.await(() -> CTAdvanceManager.instance().hasPlacementId(placement));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Only the package name is set; the tests need that much for the page to find the app
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private org.robolectric.shadows.ShadowTelephonyManager tm() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private String today() throws Exception {
        // Today's statistics file, named by DateUtils.getDate() plus ".kc", is where the type
        // counts are checked.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), DateUtils.getDate() + ".kc").toPath()));
    }

    private static String feed() throws Exception {
        // The feed body is read from a resource next to the StandInServer class; feedParsing
        // expects the page to store it in "previews_json" unchanged.
        return new String(StandInServer.class.getResourceAsStream("themes.json").readAllBytes(), "UTF-8");
    }

    private static long feedPosts() {
        // Only requests whose path ends in "/api/themes" are counted as feed requests.
        return StandInServer.requests().stream().filter(r -> r.endsWith("/api/themes")).count();
    }

    /** Clicks "more themes" and reads the keyboard app checkHitap chose. */
    private static String chosen(ThemeActivity a) {
        // Each click runs the choice again, so changes to settings and SIM country made since the
        // last call are picked up.
        a.findViewById(R.id.tv_more_theme).performClick();
        return (String) get(a, "hitapPackageName");
    }

    @SuppressWarnings("unchecked")
    private static List<JsonBean.ThemeBean> themes(ThemeActivity a) {
        return (List<JsonBean.ThemeBean>) get(a, "recommendThemes");
    }

    private static List<Integer> ids(ThemeActivity a) {
        List<Integer> ids = new ArrayList<>();
        for (JsonBean.ThemeBean t : themes(a)) {
            ids.add(t.id);
        }
        return ids;
    }

    private static Object get(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // on ThemeActivity itself, not inherited.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // Setting on a null instance works only for static fields; both fields passed in setUp are
        // static singletons.
        f.set(null, null);
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time and the looper's clock together) for the next started activity. */
    private static Intent next(Activity a) throws Exception {
        // peek leaves the intent in the list so the wait does not use it up; the get afterwards
        // removes it.
        CTAdvanceManagerTest.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }
}
