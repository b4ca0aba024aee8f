/*
 * Runs CTService requests against StandInServer and checks how the slot template steers ad
 * sources. Native and banner slots load ads and their images. A missing or inactive template fails
 * before any source is asked. Sources are tried in the template's order until one fills. asked()
 * searches the server's request log to show which URLs were or were not fetched. SdkKit.holder
 * plus MSG_ID_TMP_CONFIG_SUCCESSFUL bypasses the template fetch, so a test can set the source
 * order itself.
 */
package com.pridefen.ads.core;

import static com.pridefen.ads.core.AdTemplateConfig.AdSourceType.*;
import static com.pridefen.ads.core.CTMsgEnum.MSG_ID_TMP_CONFIG_SUCCESSFUL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CTServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stop() {
        StandInServer.stop();
    }

    private static boolean asked(String part) {
        // This is a substring match over every logged request, so a slot id counts as asked if any
        // requested URL contains it.
        return StandInServer.requests().stream().anyMatch(r -> r.contains(part));
    }

    @Test
    public void nativeAndBannerLoadFromTheAdServer() throws Exception {
        SdkKit.Listener n = new SdkKit.Listener(), b = new SdkKit.Listener();
        // Both requests run together, and the wait below needs both success callbacks.
        CTService.getAdvanceNative("ct_preview_001", app, true, CTImageType.TYPE_19_TO_10, n);
        CTService.getBanner("ct_banner_001", false, app, false, b);
        SdkKit.waitFor(() -> n.ok != null && b.ok != null);

        CTAdvanceNative ad = (CTAdvanceNative) n.ok;
        assertEquals("Preview Farm", ad.getTitle());
        assertTrue(asked("/api/v2/native/get?slot_id=ct_preview_001"));
        // Loading the native ad also fetches its icon and main image from paths under the slot id.
        assertTrue(asked("/ct_preview_001/icon.png") && asked("/ct_preview_001/image.png"));
        // The banner's first child must be an ImageView that already holds a drawable, so its
        // image was loaded.
        assertNotNull(((ImageView) b.ok.getChildAt(0)).getDrawable());
    }

    @Test
    public void missingOrInactiveSlotTemplateFailsWithoutTryingASource() throws Exception {
        SdkKit.Listener miss = new SdkKit.Listener(), off = new SdkKit.Listener();
        // "ct_unknown_001" gets no template, so it must fail without an ad request for the slot
        // ever reaching the server.
        CTService.getBanner("ct_unknown_001", false, app, false, miss);
        SdkKit.waitFor(() -> miss.fail != null);
        assertFalse(asked("slot_id=ct_unknown_001"));

        // The template is inactive, with fb then ct as sources; the request must fail, and no
        // AdLoaderByConfig may be created.
        RequestHolder h = SdkKit.holder("ct_off", true, off, SdkKit.config("ct_off", false, "1_5", "", fb, ct));
        h.sendAdMsg(MSG_ID_TMP_CONFIG_SUCCESSFUL);
        // The config message is handled on the main looper, so it must be idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(off.fail);
        assertNull(off.ok);
        assertNull(h.getAdLoaderByConfig());
    }

    @Test
    public void sourcesAreTriedInTemplateOrderUntilOneFills() throws Exception {
        // the ad server has no ad for these slots (err_no "1")
        SdkKit.Listener a = new SdkKit.Listener(), b = new SdkKit.Listener(), c = new SdkKit.Listener();
        // Slot a lists ct then fb: ct is asked, has no ad, and fb fills with "Ad 1_11". Slot b
        // lists fb first, so fb fills and ct is never asked. Slot c has an empty fb id and must
        // fail with no success.
        SdkKit.holder("ct_none_a", true, a, SdkKit.config("ct_none_a", true, "1_11", "", ct, fb))
                .sendAdMsg(MSG_ID_TMP_CONFIG_SUCCESSFUL);
        SdkKit.holder("ct_none_b", true, b, SdkKit.config("ct_none_b", true, "1_12", "", fb, ct))
                .sendAdMsg(MSG_ID_TMP_CONFIG_SUCCESSFUL);
        SdkKit.holder("ct_none_c", false, c, SdkKit.config("ct_none_c", true, "", "", fb, ad_c))
                .sendAdMsg(MSG_ID_TMP_CONFIG_SUCCESSFUL);
        // All three results are awaited together, because each one finishes on its own background
        // path.
        SdkKit.waitFor(() -> a.ok != null && b.ok != null && c.fail != null);

        assertTrue(asked("slot_id=ct_none_a"));
        assertEquals("Ad 1_11", ((CTAdvanceNative) a.ok).getTitle());
        assertFalse(asked("slot_id=ct_none_b"));
        assertNull(c.ok);
    }
}
