/*
 * Checks that banners render into a WebView, the first child of the CTNative. An HTML creative
 * from the ad server is loaded exactly as given. An fb ad is rendered by filling the slot's tl
 * template. html() reads the data last passed to loadDataWithBaseURL through Robolectric's WebView
 * shadow.
 */
package com.pridefen.ads.view;

import static com.pridefen.ads.core.AdTemplateConfig.AdSourceType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.core.SdkKit;
import com.pridefen.ads.vo.AdsVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewRenderHelperTest {
    private static String html(CTNative n) {
        return shadowOf((WebView) n.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void bannersRenderHtmlCreativeAndFbTemplateIntoTheCTNative() {
        SdkKit.Listener c = new SdkKit.Listener(), f = new SdkKit.Listener();
        RequestHolder h = SdkKit.holder("ct_h", false, c, SdkKit.config("ct_h", true, "", "", ct));
        AdsVO vo = new AdsVO();
        vo.clickUrl = "http://c.example/";
        vo.bak_type = AdsVO.CREATIVE_TYPE.HTML;
        vo.bak_html = "<p>creative</p>";
        h.setAdsVO(vo);
        // Reports the ad data with ct named as its source, so the HTML in bak_html is rendered
        // directly.
        h.sendAdMsg(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, ct);
        // This holder goes through the template path, where fb id "1_9" fills {$title} in
        // "<a>{$title}</a>".
        SdkKit.holder("ct_f", false, f, SdkKit.config("ct_f", true, "1_9", "<a>{$title}</a>", fb))
                .sendAdMsg(CTMsgEnum.MSG_ID_TMP_CONFIG_SUCCESSFUL);
        // Both messages are handled on the main looper, so it is idled once before either WebView
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("<p>creative</p>", html(c.ok));
        assertEquals("<a>Ad 1_9</a>", html(f.ok));
    }
}
