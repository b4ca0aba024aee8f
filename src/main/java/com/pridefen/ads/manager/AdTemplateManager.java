package com.pridefen.ads.manager;

import com.pridefen.ads.config.Config_Static;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.utils.HttpRequester;
import com.pridefen.ads.utils.YeLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fetches the ad template config (plain JSON), stores it on the holder and reports
 * MSG_ID_TMP_CONFIG_SUCCESSFUL; a failed request or an unreadable reply gives MSG_ID_TMP_CONFIG_FAIL.
 */
public class AdTemplateManager {

    public static void loadAdTemplateConfig(final RequestHolder holder) {
        HttpRequester.executeAsync(Config_Static.ADSERVER_TEMPLATE_URL, new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] data) {
                try {
                    // A missing ad_source_order or template key, or a non-object template entry,
                    // also throws here and gives TMP_CONFIG_FAIL.
                    holder.setAdTemplateConfig(parse(new String(data, "UTF-8")));
                    // Sent only after the config is set on the holder.
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_TMP_CONFIG_SUCCESSFUL);
                } catch (Exception e) {
                    YeLog.e("AdTemplateManager::parse::" + e);
                    holder.sendAdMsg(CTMsgEnum.MSG_ID_TMP_CONFIG_FAIL);
                }
            }

            @Override
            public void onGetDataFailed(String error) {
                YeLog.e("AdTemplateManager::onGetDataFailed::" + error);
                holder.sendAdMsg(CTMsgEnum.MSG_ID_TMP_CONFIG_FAIL);
            }
        });
    }

    /**
     * The source order keeps the reply's order and is padded with null up to the number of
     * AdSourceType values, as AdLoaderByConfig walks it; an unknown source name throws.
     */
    private static AdTemplateConfig parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        AdTemplateConfig config = new AdTemplateConfig();

        config.adSourceOrder = new ArrayList<AdTemplateConfig.AdSourceType>();
        JSONArray order = json.getJSONArray("ad_source_order");
        for (int i = 0; i < order.length(); i++) {
            config.adSourceOrder.add(AdTemplateConfig.AdSourceType.valueOf(order.getString(i)));
        }
        // For example, if AdSourceType had three values and the reply listed one, the order would
        // become [that source, null, null]. A longer list keeps its length.
        while (config.adSourceOrder.size() < AdTemplateConfig.AdSourceType.values().length) {
            config.adSourceOrder.add(null);
        }

        config.template = new HashMap<String, AdTemplateConfig.OneTemplate>();
        JSONObject templates = json.getJSONObject("template");
        // Each key becomes one template entry. A slot not listed gets no template.
        Iterator<String> slotIds = templates.keys();
        while (slotIds.hasNext()) {
            String slotId = slotIds.next();
            JSONObject one = templates.getJSONObject(slotId);
            AdTemplateConfig.OneTemplate tmp = new AdTemplateConfig.OneTemplate();
            // Missing fields read as false or "", never null, so a slot listed here always yields
            // non-null ids.
            tmp.isActive = one.optBoolean("is_active");
            tmp.tl = one.optString("tl");
            tmp.fb_id = one.optString("fb_id");
            tmp.admob_id = one.optString("admob_id");
            config.template.put(slotId, tmp);
        }

        // optString means a missing key gives "" rather than failing the parse.
        config.admob_imp = json.optString("admob_imp");
        config.fb_imp = json.optString("fb_imp");
        return config;
    }
}
