/*
 * Checks the pre-click path of a native ad from the ad server. With preClick set, the holder
 * follows the click_redirect URL on StandInServer before the ad is ready and stores the target it
 * finds in final_url. A click on the registered area then starts an activity for that market URL
 * and reports onAdviewIntoLandpage.
 */
package com.pridefen.ads.manager;

import static com.pridefen.ads.core.AdTemplateConfig.AdSourceType.ct;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.core.SdkKit;
import com.pridefen.ads.vo.AdsNativeVO;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LandingManagerTest {
    /**
     * The store link the redirect leads to; it travels URL-encoded in the "to" parameter.
     */
    private static final String MARKET = "market://details?id=com.example.adapp";

    @AfterClass
    public static void stop() {
        StandInServer.stop();
    }

    @Test
    public void preClickFollowsClickRedirectToTheStoreAndAClickOpensIt() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SdkKit.Listener l = new SdkKit.Listener();
        RequestHolder h = SdkKit.holder("ct_land", true, l, SdkKit.config("ct_land", true, "", "", ct));
        AdsNativeVO vo = new AdsNativeVO();
        vo.clickUrl = "http://logger.adnetwork.example/android/v2/click_redirect?slot_id=ct_land&to="
                + URLEncoder.encode(MARKET, "UTF-8");
        vo.preClick = true;
        vo.nativeData = new AdsNativeVO.NativeVO();
        vo.nativeData.title = "T";
        h.setAdsVO(vo);
        // Hands the VO to the holder as if the ad server had just returned it.
        h.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL);
        // Pre-parsing runs in the background and can finish after the success callback, so both
        // conditions are awaited.
        SdkKit.waitFor(() -> l.ok != null && h.isPreParseFinished());
        assertEquals(MARKET, vo.final_url);

        View area = new View(app);
        ((CTAdvanceNative) l.ok).registeADClickArea(area);
        area.performClick();
        // The click's handling is posted to the main looper, so the looper must be idled before
        // reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(l.landed);
    }
}
