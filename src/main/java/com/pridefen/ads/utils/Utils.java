package com.pridefen.ads.utils;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Utils {

    /**
     * Walks nested objects by all keys but the last and reads the last one as text: numbers and
     * booleans come back in their string form, and any missing level gives "".
     */
    public static String optStringHelper(JSONObject json, String... keys) {
        // At least one key is required. For example, keys ("a", "b", "c") read "c" from json.a.b,
        // and a single key reads straight from json.
        for (int i = 0; i < keys.length - 1 && json != null; i++) {
            json = json.optJSONObject(keys[i]);
        }
        if (json == null) {
            return "";
        }
        return json.optString(keys[keys.length - 1]);
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Appends key=value pairs, the first one after "?" when first is true, every other after "&".
     * Values are URL-encoded; a null value is sent empty.
     */
    public static void appendUrlParameter(StringBuilder sb, Map<String, String> params, boolean first) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For example, {a=1, b=null} with first true gives "?a=1&b=". Pairs follow the map's
            // iteration order.
            sb.append(first ? "?" : "&");
            first = false;
            String value = entry.getValue() == null ? "" : entry.getValue();
            // Keys are appended unencoded. URLEncoder turns a space in a value into "+".
            sb.append(entry.getKey()).append("=").append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }
}
