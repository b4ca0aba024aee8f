package com.pridefen.ads.vo;

import com.pridefen.ads.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of an ad server reply, as AdResponse fills it. The tracking lists start empty, so a list
 * the reply did not carry is simply nothing to track.
 */
public class AdsVO {

    public static class QuickClickHelper {
        public String url;
        public int type;
    }

    public enum LANDING_TYPE {
        BROWSER,
        MARKET,
        DEEPLINK;

        /**
         * "1" -> MARKET, "2" -> DEEPLINK, anything else -> BROWSER.
         */
        public static LANDING_TYPE getLandingType(String type) {
            // The literal is compared first, so a null type gives BROWSER instead of throwing.
            if ("1".equals(type)) {
                return MARKET;
            }
            if ("2".equals(type)) {
                return DEEPLINK;
            }
            return BROWSER;
        }
    }

    public enum CREATIVE_TYPE {
        IMAGE,
        HTML,
        NONE;

        /**
         * "img" -> IMAGE, "html" -> HTML, anything else -> NONE.
         */
        public static CREATIVE_TYPE getCreativeType(String type) {
            // The literal is compared first, so a null type gives NONE.
            if ("img".equals(type)) {
                return IMAGE;
            }
            if ("html".equals(type)) {
                return HTML;
            }
            return NONE;
        }
    }

    /**
     * Starts empty, so an ad without quick-click entries reads as an empty list, never null.
     */
    public List<QuickClickHelper> quickClickHelpers = new ArrayList<QuickClickHelper>();
    public String final_url;
    public String adid;
    public String impid;
    public LANDING_TYPE landingType;
    public long expireTime;
    public String clickUrl;
    public boolean preClick;
    public List<String> bak_clk_tk_url = new ArrayList<String>();
    public List<String> bak_imp_tk_url = new ArrayList<String>();
    public List<String> dlSuccTrackUrl = new ArrayList<String>();
    public List<String> dlFailTrackUrl = new ArrayList<String>();

    /**
     * Two creative sets: pre_* and bak_*, each with its own type, sources and tracking lists.
     */
    public CREATIVE_TYPE pre_type;
    public String pre_img_url;
    public String pre_html;
    public List<String> pre_clk_tk_url = new ArrayList<String>();
    public List<String> pre_imp_tk_url = new ArrayList<String>();

    public CREATIVE_TYPE bak_type;
    public String bak_img_url;
    public String bak_html;
    public String bak_video_url;

    /**
     * The address LandingManager resolved from clickUrl (a deep link or the last page of the
     * redirects); TrackUtil.handleFinalUrl puts it in final_url.
     */
    public String parsedDeepLink;

    /**
     * An ad is usable when it has somewhere to land.
     */
    public boolean isDataValid() {
        // Either non-empty address is enough; the creative fields are not checked here.
        return Utils.isNotEmpty(clickUrl) || Utils.isNotEmpty(final_url);
    }
}
