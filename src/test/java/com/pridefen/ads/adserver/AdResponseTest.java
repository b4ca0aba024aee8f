/*
 * Checks AdResponse.parseData on ad server replies. A native reply gives an AdsNativeVO built from
 * native_adobj plus the top-level tracking lists. A banner reply yields its bak_creative with the
 * HTML decoded. An error code or malformed JSON leaves the response flagged as an error with no
 * ads. The parse helper lets replies be written with single quotes inside Java strings.
 */
package com.pridefen.ads.adserver;

import static org.junit.Assert.*;

import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {
    private static AdResponse parse(String json, boolean isNative) {
        // Every single quote becomes a double quote, so a test reply cannot contain a literal
        // apostrophe.
        return AdResponse.parseData(json.replace('\'', '"').getBytes(), isNative);
    }

    @Test
    public void nativeReplyTakesAssetsAndTopLevelTracking() {
        // The landing_type "1" must map to MARKET and the pre_click "1" to true. The top-level
        // clk_tk_url and imp_tk_url lists end up in the bak_ lists, and the numeric star 4.5 is
        // kept as the text "4.5".
        AdResponse r = parse("{'err_no':0,'ad_list':[{'landing_type':'1','pre_click':'1','clk_url':'http://c',"
                + "'clk_tk_url':['http://t/c'],'imp_tk_url':['http://t/i'],"
                + "'native_adobj':{'icon':'http://i.png','title':'T','star':4.5}}]}", true);
        assertFalse(r.hasError());
        AdsNativeVO ad = (AdsNativeVO) r.getFirstAdsVO();
        assertEquals("T", ad.nativeData.title);
        assertEquals("http://i.png", ad.nativeData.iconUrl);
        assertEquals("4.5", ad.nativeData.rate);
        assertEquals(AdsVO.LANDING_TYPE.MARKET, ad.landingType);
        assertTrue(ad.preClick);
        assertEquals(Arrays.asList("http://t/c"), ad.bak_clk_tk_url);
        assertEquals(Arrays.asList("http://t/i"), ad.bak_imp_tk_url);
    }

    @Test
    public void bannerReplyDecodesHtmlAndAMissingHtmlStillDecodes() {
        // Here err_no is the string "0", while the native test used the number 0; both must count
        // as success, and a pre_click of "0" must give false.
        AdResponse r = parse("{'err_no':'0','ad_list':[{'clk_url':'http://c','pre_click':'0',"
                + "'deeplink':{'dlsucc_tk_url':['http://t/d']},"
                + "'bak_creative':{'creative_type':'html','html':'PHA+aGk8L3A+','bak_imp_tk_url':['http://t/b']}}]}", false);
        AdsVO ad = r.getFirstAdsVO();
        assertFalse(ad.preClick);
        assertEquals(AdsVO.CREATIVE_TYPE.HTML, ad.bak_type);
        assertEquals("<p>hi</p>", ad.bak_html);
        assertEquals("", ad.pre_html);
        assertEquals(AdsVO.CREATIVE_TYPE.NONE, ad.pre_type);
        assertEquals(Arrays.asList("http://t/b"), ad.bak_imp_tk_url);
        assertEquals(Arrays.asList("http://t/d"), ad.dlSuccTrackUrl);
    }

    @Test
    public void errorCodesAndMalformedRepliesGiveNoAd() {
        // The four inputs are a nonzero err_no, a missing err_no, truncated JSON and non-JSON
        // text; each must end flagged as an error, with a null first ad and an empty list, rather
        // than throwing.
        for (String bad : new String[]{"{'err_no':'1','ad_list':[{'clk_url':'http://c'}]}",
                "{'ad_list':[{'clk_url':'http://c'}]}", "{'err_no':'0','ad_list':[", "not json"}) {
            AdResponse r = parse(bad, false);
            assertTrue(bad, r.hasError());
            assertNull(r.getFirstAdsVO());
            assertEquals(Collections.emptyList(), r.getAllAds());
        }
    }
}
