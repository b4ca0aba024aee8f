/*
 * Exercises two click counters against the local server that StandInServer starts.
 * KeyboardClickStatistics counts clicks per type into a per-day ".kc" JSON file and uploads only
 * files from earlier days. NewKeyboardClickStatistics writes ".nkc" files, counts only while a
 * network is active, and uploads today's file as well. setUp clears both singletons by reflection,
 * so each test gets a fresh instance bound to the current Robolectric application. Uploads run in
 * the background, so tests poll with CTAdvanceManagerTest.await and then sleep briefly before
 * checking which files survived.
 */
package com.belbero.theme.statistic;

import com.belbero.theme.ad.CTAdvanceManagerTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import standin.StandInServer;
import standin.ThemeServer;

@RunWith(RobolectricTestRunner.class)
public class KeyboardClickStatisticsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        set(KeyboardClickStatistics.class, "keyboardClickStatistics", null, null);
        set(NewKeyboardClickStatistics.class, "newKeyboardClickStatistics", null, null);
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void countsPerTypeAndUploadsOnlyFinishedDays() throws Exception {
        KeyboardClickStatistics stats = KeyboardClickStatistics.instance(app);
        // Two clicks of type 31 and one of type 32 must merge into one entry per type, in
        // first-seen order: [{31,2},{32,1}].
        stats.addClickStatistics(31);
        stats.addClickStatistics(32);
        stats.addClickStatistics(31);
        // The day file's name is DateUtils.getDate() plus ".kc", and each click rewrites the file,
        // so it can be read straight after adding clicks.
        File today = new File(app.getFilesDir(), DateUtils.getDate() + ".kc");
        JSONObject json = new JSONObject(Files.readString(today.toPath()));
        // The ".kc" file carries a themeId; the ".nkc" test below asserts that its file has none.
        assertEquals("1001", json.getString("themeId"));
        assertEquals("[{\"type\":31,\"pv\":2},{\"type\":32,\"pv\":1}]", json.getJSONArray("pvs").toString());

        // System.nanoTime makes this body unique to this run, so the contains check below cannot
        // match an upload made by another test.
        String old = "{\"statDate\":\"20000101\",\"pvs\":[{\"type\":31,\"pv\":" + System.nanoTime() + "}]}";
        File earlier = write("20000101.kc", old);
        // The same body under the ".nkc" extension checks that this counter picks up only its own
        // ".kc" files.
        File other = write("20000101.nkc", old);
        stats.sendPreviousStatisticsToServer();
        // The earlier file disappears only once its upload has been handled, so waiting on that
        // also waits for the server call.
        CTAdvanceManagerTest.await(() -> !earlier.exists());
        // The body must reach /api/stat/click exactly as it was stored in the file.
        assertTrue(ThemeServer.uploads().contains(new ThemeServer.Upload("/api/stat/click", old)));
        // The pause lets any further background work run, so the checks below would catch a
        // wrongly deleted today file or ".nkc" file.
        Thread.sleep(300);
        assertTrue(today.exists());
        assertTrue(other.exists());
    }

    @Test
    public void refusedUploadKeepsTheFile() throws Exception {
        KeyboardClickStatistics stats = KeyboardClickStatistics.instance(app);
        set(AbstractStatistics.class, "url", stats, "http://res.theme-assets.example/api/stat/refused");
        File earlier = write("20000102.kc", "{\"pvs\":[]}");
        stats.sendPreviousStatisticsToServer();
        // Waiting for the POST proves the upload was attempted; the sleep then lets the refusal be
        // handled before checking that the file was kept.
        CTAdvanceManagerTest.await(() -> StandInServer.requests().contains("POST http://res.theme-assets.example/api/stat/refused"));
        Thread.sleep(300);
        assertTrue(earlier.exists());
    }

    @Test
    public void newClicksCountOnlyOnlineAndTodayIsUploaded() throws Exception {
        NewKeyboardClickStatistics stats = NewKeyboardClickStatistics.instance();
        stats.addClickStatistics(33);
        stats.addClickStatistics(33);
        stats.addClickStatistics(34);
        // With no active network, the fourth click, of type 34, must not be counted.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        stats.addClickStatistics(34);
        File today = new File(app.getFilesDir(), DateUtils.getDate() + ".nkc");
        String content = Files.readString(today.toPath());
        JSONObject json = new JSONObject(content);
        assertFalse(json.has("themeId"));
        assertEquals("[{\"type\":33,\"pv\":2},{\"type\":34,\"pv\":1}]", json.getJSONArray("pvs").toString());
        // getData also reports a pv of 1 for type 34, so the offline click is missing there too.
        assertTrue(stats.getData().contains("[{\"type\":34,\"pv\":1}]"));

        stats.sendPreviousStatisticsToServer();
        // Unlike the ".kc" counter, this one uploads today's file and deletes it afterwards.
        CTAdvanceManagerTest.await(() -> !today.exists());
        // The uploaded body must equal the file content that was read before the upload.
        assertTrue(ThemeServer.uploads().contains(new ThemeServer.Upload("/api/stat/newclick", content)));
    }

    /**
     * Writes into the app's files directory, where both counters look for their day files.
     */
    private File write(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.writeString(file.toPath(), content);
        return file;
    }

    /**
     * Sets a private field by reflection; pass null as the target for a static field.
     */
    static void set(Class<?> owner, String name, Object target, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
