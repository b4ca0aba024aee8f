/*
 * Checks FbNativeAdLoader. replaceTemplateWithNativeElement fills the slot's tl template from the
 * loaded native ad. A slot missing from the templates passed to loadAd falls back through the
 * holder's AdLoaderByConfig. FbAdFrenquencyController holds fb calls back for set times after
 * errors 1001 and 1002. The static holdUntil is reset in finally, so a hold cannot leak into other
 * tests.
 */
package com.pridefen.ads.external;

import static com.pridefen.ads.core.AdTemplateConfig.AdSourceType.fb;
import static com.pridefen.ads.core.CTMsgEnum.MSG_ID_TMP_CONFIG_SUCCESSFUL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.NativeAd;
import com.pridefen.ads.core.AdLoaderByConfig;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.core.SdkKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FbNativeAdLoaderTest {

    @Test
    public void templateFillsFirstPlaceholdersWithEscapedTextAndBlanksRankWithoutRating() throws Exception {
        String tl = "{$title}{$title}|{$icon}|{$rank}|{$desc}";
        RequestHolder h = SdkKit.holder("ct_tl", false, new SdkKit.Listener(), SdkKit.config("ct_tl", true, "1_2", tl, fb));
        FbNativeAdLoader loader = new FbNativeAdLoader();
        loader.loadAd(h, h.getAdTemplateConfig());
        // Only the first {$title} is replaced, and the second stays literal. The icon URL, rank
        // 4.5 and description all come from the ad for placement "1_2".
        assertEquals("Ad 1_2{$title}|http://cdn.fbads.example/1_2/icon.png|4.5|Stand-in ad for placement 1_2",
                loader.replaceTemplateWithNativeElement());

        Field f = FbNativeAdLoader.class.getDeclaredField("nativeAd");
        f.setAccessible(true);
        // Replaces the loaded ad with one whose placement text has markup, "$1" and a backslash,
        // and which has no star rating.
        f.set(loader, new NativeAd(RuntimeEnvironment.getApplication(), "<i>a$1\\b") {
            @Override
            public Rating getAdStarRating() {
                return null;
            }
        });
        // The < and > characters come out HTML-escaped, while "$1" and the backslash pass through
        // as written, not as replacement syntax. A null rating leaves the rank empty.
        assertEquals("Ad &lt;i&gt;a$1\\b{$title}|http://cdn.fbads.example/&lt;i&gt;a$1\\b/icon.png||Stand-in ad for placement &lt;i&gt;a$1\\b",
                loader.replaceTemplateWithNativeElement());
    }

    @Test
    public void slotMissingFromTheTemplatesFailsOverToTheNextSource() throws Exception {
        SdkKit.Listener l = new SdkKit.Listener();
        // The holder's own config has slot "ct_fb", but loadAd gets a config holding only
        // "ct_other". The fallback then fills "<p>{$title}</p>" with fb id "1_4".
        AdTemplateConfig c = SdkKit.config("ct_fb", true, "1_4", "<p>{$title}</p>", fb);
        RequestHolder h = SdkKit.holder("ct_fb", false, l, c);
        h.setAdLoaderByConfig(new AdLoaderByConfig(h.getRequestId(), c));
        new FbNativeAdLoader().loadAd(h, SdkKit.config("ct_other", true, "1_4", "{$title}", fb));
        SdkKit.waitFor(() -> l.ok != null);
        assertEquals("<p>Ad 1_4</p>", h.getH5String());
    }

    @Test
    public void frequencyControllerHoldsFbBackAfterNoFillAndTooFrequent() throws Exception {
        try {
            // A recorded 1001 error holds fb back, so this request, whose only source is fb, fails
            // at once.
            FbAdFrenquencyController.setupLastError(1001);
            SdkKit.Listener l = new SdkKit.Listener();
            SdkKit.holder("ct_fq", false, l, SdkKit.config("ct_fq", true, "1_3", "<b>{$title}</b>", fb))
                    .sendAdMsg(MSG_ID_TMP_CONFIG_SUCCESSFUL);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(l.fail);
            assertNull(l.ok);

            // idleFor moves the main looper's clock forward, and the controller's check follows
            // it. After 1001 the hold ends between 59 and 61 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertFalse(FbAdFrenquencyController.shouldCallFB());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(FbAdFrenquencyController.shouldCallFB());
            // After a 1002 error, the hold ends between 29 and 31 minutes. A later 2000 error
            // starts no hold at all.
            FbAdFrenquencyController.setupLastError(1002);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
            assertFalse(FbAdFrenquencyController.shouldCallFB());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            FbAdFrenquencyController.setupLastError(2000);
            assertTrue(FbAdFrenquencyController.shouldCallFB());
        } finally {
            Field f = FbAdFrenquencyController.class.getDeclaredField("holdUntil");
            f.setAccessible(true);
            f.setLong(null, 0L);
        }
    }
}
