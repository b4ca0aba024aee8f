/*
 * Turns the raw bytes of an ad server reply into an AdResponse that holds an error code, an error
 * message and a list of parsed ads. parseData decodes the bytes as JSON and reads err_no and
 * err_msg. Only when the code is "0" does it walk ad_list, sending each entry to the native or the
 * standard parser, as chosen by the isNative flag. Both parsers read nested fields through
 * key-chain helpers. When a debug switch is on, the reply bytes are also written to external
 * storage, with a different file name when parsing fails.
 */
package com.pridefen.ads.adserver;

import android.os.Environment;
import android.util.Base64;

import com.pridefen.ads.config.SwitchConfig;
import com.pridefen.ads.utils.Utils;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse {
    /**
     * Raw value of err_no. It stays null if parseData fails before reading it, and hasError then
     * reports true.
     */
    String errCode;
    String errMsg;
    /**
     * Only parseData fills this list, in ad_list order. If a JSON error hits partway through the
     * loop, it keeps the ads added before the error.
     */
    List<AdsVO> advos = new ArrayList<AdsVO>();

    public List<AdsVO> getAllAds() {
        return advos;
    }

    /**
     * Returns null instead of throwing when no ads were parsed, so callers must check for null.
     */
    public AdsVO getFirstAdsVO() {
        return (advos.size() > 0) ? advos.get(0) : null;
    }

    public String getErrorMsg() {
        return "ErrCode= " + errCode + "::ErrMsg=" + errMsg;
    }

    /**
     * Only the exact string "0" counts as success, so null, "00" or "1" all report an error.
     */
    public boolean hasError() {
        return !"0".equals(errCode);
    }

    /**
     * A JSONException is logged and the partly filled response is still returned. An unparseable
     * body therefore leaves errCode null and hasError true. A failure inside the ad_list loop
     * leaves errCode at "0" with fewer ads than the server sent.
     */
    public static AdResponse parseData(byte[] data, boolean isNative) {
        AdResponse adResponse = new AdResponse();
        try {
            if (SwitchConfig.DEBUG_SAVE_AD_SERVER_RESPONSE) {
                persistJsonWithTag(data, "");
            }
            // Decodes the bytes with the platform default charset.
            String strData = new String(data);
            YeLog.d(strData);
            JSONObject jsonObject = new JSONObject(strData);

            adResponse.errCode = optStringHelper(jsonObject, "err_no");
            adResponse.errMsg = optStringHelper(jsonObject, "err_msg");

            // ad_list is read only on success. getJSONArray throws when it is absent, and that
            // lands in the catch below.
            if (!adResponse.hasError()) {
                JSONArray jsonArray = jsonObject.getJSONArray("ad_list");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    AdsVO adsVO = parseAdsVOFromJSON((JSONObject) jsonArray.get(i), isNative);
                    adResponse.advos.add(adsVO);
                }
            }
        } catch (JSONException e) {
            YeLog.e(e.getMessage());
            if (SwitchConfig.DEBUG_SAVE_AD_SERVER_RESPONSE) {
                persistJsonWithTag(data, "Error");
            }
        }
        return adResponse;
    }

    /**
     * Thin delegate, so every string lookup in this class passes its key chain to one shared
     * helper.
     */
    private static String optStringHelper(JSONObject json, String... keys) {
        return Utils.optStringHelper(json, keys);
    }

    /**
     * Follows every key but the last as a nested object, then reads the last key as an array of
     * strings. For example, ("deeplink", "dlsucc_tk_url") reads json.deeplink.dlsucc_tk_url. If
     * any step is missing or is not an object or array, it returns the immutable
     * Collections.emptyList(), so callers must not add to the result.
     */
    private static List<String> optStringArrayHelper(JSONObject json, String... keys) {
        if (json != null) {
            int i;
            for (i = 0; i < keys.length - 1; i++) {
                json = json.optJSONObject(keys[i]);
                if (json == null) {
                    return Collections.emptyList();
                }
            }
            if (json == null) {
                return Collections.emptyList();
            }

            JSONArray jsonArray = json.optJSONArray(keys[keys.length - 1]);
            if (jsonArray == null) {
                return Collections.emptyList();
            }
            List<String> res = new ArrayList<String>();
            for (i = 0; i < jsonArray.length(); i++) {
                res.add(jsonArray.optString(i));
            }
            return res;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Builds the native variant. It shares the click-token list, ids, landing type, expiry and
     * pre_click handling with the standard parser. Its click and impression tracking lists come
     * from the top-level clk_tk_url and imp_tk_url arrays, and nativeData comes from the fields of
     * native_adobj.
     */
    private static AdsVO parseAdsNativeVOFromJSON(JSONObject json)
            throws JSONException {
        AdsNativeVO res = new AdsNativeVO();
        JSONArray quickClicks = json.optJSONArray("clk_tks");
        if (quickClicks != null && quickClicks.length() > 0) {
            for (int i = 0; i < quickClicks.length(); i++) {
                AdsVO.QuickClickHelper oneQuickClick = new AdsVO.QuickClickHelper();
                // The cast requires each clk_tks entry to be an object. A missing url becomes an
                // empty string and a missing type becomes 0.
                JSONObject one = (JSONObject) quickClicks.get(i);
                oneQuickClick.url = one.optString("url");
                oneQuickClick.type = one.optInt("type");
                res.quickClickHelpers.add(oneQuickClick);
            }
        }
        res.final_url = optStringHelper(json, "final_url");
        res.adid = optStringHelper(json, "adid");
        res.impid = optStringHelper(json, "impid");
        res.landingType = AdsVO.LANDING_TYPE
                .getLandingType(optStringHelper(json, "landing_type"));
        // -1 marks an ad that has no ad_expire_time.
        res.expireTime = json.optLong("ad_expire_time", -1);

        res.clickUrl = optStringHelper(json, "clk_url");
        String preclick = optStringHelper(json, "pre_click");
        // Only the exact string "1" enables preClick; values such as "true" or "01" leave it
        // false.
        if ("1".equals(preclick)) {
            res.preClick = true;
        } else {
            res.preClick = false;
        }
        res.bak_clk_tk_url = optStringArrayHelper(json, "clk_tk_url");
        res.bak_imp_tk_url = optStringArrayHelper(json, "imp_tk_url");


        res.nativeData = new AdsNativeVO.NativeVO();
        res.nativeData.iconUrl = optStringHelper(json, "native_adobj",
                "icon");
        res.nativeData.title = optStringHelper(json, "native_adobj",
                "title");
        res.nativeData.imageUrl = optStringHelper(json, "native_adobj",
                "image");
        res.nativeData.desc = optStringHelper(json, "native_adobj",
                "desc");
        res.nativeData.buttonStr = optStringHelper(json, "native_adobj",
                "button");
        res.nativeData.rate = optStringHelper(json, "native_adobj",
                "star");
        res.nativeData.choicesLinkUrl = optStringHelper(json, "native_adobj",
                "choices_link_url");

        return res;
    }

    /**
     * Dispatches on the request's isNative flag. The native branch returns an AdsNativeVO in place
     * of the plain AdsVO.
     */
    private static AdsVO parseAdsVOFromJSON(JSONObject json, boolean isNative)
            throws JSONException {
        if (isNative) {
            return parseAdsNativeVOFromJSON(json);
        } else {
            return parseAdsVOFromJSON(json);
        }

    }

    /**
     * Builds a standard ad from two creative objects, pre_creative and bak_creative. Each has its
     * own creative type, image URL, HTML, and click and impression tracking lists. The ad also
     * gets deeplink success and failure tracking lists, and only bak_creative supplies a video
     * URL.
     */
    private static AdsVO parseAdsVOFromJSON(JSONObject json)
            throws JSONException {
        AdsVO res = new AdsVO();
        JSONArray quickClicks = json.optJSONArray("clk_tks");
        if (quickClicks != null && quickClicks.length() > 0) {
            for (int i = 0; i < quickClicks.length(); i++) {
                AdsVO.QuickClickHelper oneQuickClick = new AdsVO.QuickClickHelper();
                JSONObject one = (JSONObject) quickClicks.get(i);
                oneQuickClick.url = one.optString("url");
                oneQuickClick.type = one.optInt("type");
                res.quickClickHelpers.add(oneQuickClick);
            }
        }

        res.final_url = optStringHelper(json, "final_url");
        res.adid = optStringHelper(json, "adid");
        res.impid = optStringHelper(json, "impid");
        res.landingType = AdsVO.LANDING_TYPE
                .getLandingType(optStringHelper(json, "landing_type"));

        res.dlSuccTrackUrl = optStringArrayHelper(json, "deeplink",
                "dlsucc_tk_url");
        res.dlFailTrackUrl = optStringArrayHelper(json, "deeplink",
                "dlfail_tk_url");

        res.expireTime = json.optLong("ad_expire_time", -1);
        res.clickUrl = optStringHelper(json, "clk_url");
        String preclick = optStringHelper(json, "pre_click");
        if ("1".equals(preclick)) {
            res.preClick = true;
        } else {
            res.preClick = false;
        }
        // creative_type is read one level down, at json.pre_creative.creative_type.
        res.pre_type = AdsVO.CREATIVE_TYPE.getCreativeType(optStringHelper(json,
                "pre_creative", "creative_type"));
        // Three keys reach two levels down, at json.pre_creative.img.img_url.
        res.pre_img_url = optStringHelper(json,
                "pre_creative",
                "img",
                "img_url");
        res.pre_html = optStringHelper(json,
                "pre_creative",
                "html");
        // With this switch on, the HTML arrives Base64-encoded and is decoded into a string in the
        // default charset; bak_html gets the same treatment below.
        if (SwitchConfig.USE_BASE64_FOR_H5_AD) {
            res.pre_html = new String(Base64.decode(res.pre_html, Base64.DEFAULT));

        }
        res.pre_clk_tk_url = optStringArrayHelper(json,
                "pre_creative",
                "pre_clk_tk_url");
        res.pre_imp_tk_url = optStringArrayHelper(json,
                "pre_creative",
                "pre_imp_tk_url");

        res.bak_type = AdsVO.CREATIVE_TYPE.getCreativeType(optStringHelper(json,
                "bak_creative", "creative_type"));
        res.bak_img_url = optStringHelper(json,
                "bak_creative",
                "img",
                "img_url");
        res.bak_html = optStringHelper(json,
                "bak_creative",
                "html");
        if (SwitchConfig.USE_BASE64_FOR_H5_AD) {
            res.bak_html = new String(Base64.decode(res.bak_html, Base64.DEFAULT));
        }

        res.bak_clk_tk_url = optStringArrayHelper(json,
                "bak_creative",
                "bak_clk_tk_url");
        res.bak_imp_tk_url = optStringArrayHelper(json,
                "bak_creative",
                "bak_imp_tk_url");
        res.bak_video_url = optStringHelper(json,
                "bak_creative",
                "video_url");
        return res;
    }


    /**
     * Writes the raw reply to the external storage root under tag + "ct_ad_svr_resp_" + day of
     * month, hour, minute and second. For example, a failure on the 5th at 14:30:12 gives
     * Errorct_ad_svr_resp_05143012. A second write within the same second truncates and replaces
     * the first. Exceptions are only printed, so parseData continues either way.
     */
    private static void persistJsonWithTag(byte[] data, String tag) {
        FileOutputStream fos = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "ddHHmmss");
            String fileName =
                    tag + "ct_ad_svr_resp" + "_" + formatter.format(new Date());
            File file = new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator + fileName);
            fos = new FileOutputStream(file);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing again here releases the stream when write or flush throws before the close
            // above is reached.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
