package com.pridefen.ads.core;

import java.util.List;
import java.util.Map;

/**
 * The ad server's template reply, filled by AdTemplateManager.
 */
public class AdTemplateConfig {

    public enum AdSourceType {
        ct, fb, ad_c, ad_d
    }

    /**
     * One slot's template.
     */
    public static class OneTemplate {
        /**
         * False unless the reply sets it.
         */
        public boolean isActive;
        // HTML with {$icon}, {$title}, ... that FbNativeAdLoader fills in
        public String tl;
        /**
         * Ids for the fb and AdMob sources of this slot.
         */
        public String fb_id;
        public String admob_id;
    }

    /**
     * The sources to try in order, padded with null to AdSourceType.values().length entries, which
     * AdLoaderByConfig relies on to find its end.
     */
    public List<AdSourceType> adSourceOrder;
    // slot id -> template; a slot the server does not know has no entry
    public Map<String, OneTemplate> template;
    // impression log addresses for AdMob and Facebook ads
    public String admob_imp;
    public String fb_imp;
}
