// Stand-in for the PrideFen ad server (a plain stand-in): api.adnetwork.example:20001 answers the
// template config (v2/template/get) and encrypted v2 ad replies (v2/native/get, v2/ad/get) for the
// app's six ct slot ids; logger.adnetwork.example/android/v2/click_redirect redirects to the store.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {

    /** The six ct slot ids of the app's strings, in the order of their fb ids. */
    static final List<String> SLOTS = Arrays.asList(
            "ct_start_001", "ct_use_001", "ct_exit_001", "ct_back_001", "ct_preview_001", "ct_banner_001");
    private static final String[] TITLES = {
            "Start Game", "Use Puzzle", "Exit Racer", "Back Chef", "Preview Farm", "Banner Quiz"};
    private static final String MARKET = "market://details?id=com.example.adapp";
    private static final String TEMPLATE = "<html><body><img src=\"{$icon}\"/><b>{$title}</b>"
            + "<img src=\"{$img}\"/><p>{$desc}</p><p>{$subtitle} {$rank}</p>"
            + "<a href=\"{$aclink}\">{$btntext}</a></body></html>";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final AtomicInteger impressions = new AtomicInteger();
    /** Time an ad reply takes, as over a phone's network (0 = at once); the start sets it. */
    public static volatile long replyDelayMs = 0;

    static void handle(HttpExchange ex, String path, Map<String, String> query) throws Exception {
        if ("/api/v2/template/get".equals(path)) {
            StandInServer.send(ex, 200, "application/json; charset=utf-8",
                    template().getBytes(StandardCharsets.UTF_8));
        } else if ("/api/v2/native/get".equals(path) || "/api/v2/ad/get".equals(path)) {
            String reply = adResponse(query.get("slot_id"), path.endsWith("native/get"));
            Thread.sleep(replyDelayMs);
            StandInServer.send(ex, 200, "text/plain", encrypt(reply).getBytes(StandardCharsets.UTF_8));
        } else if ("/android/v2/click_redirect".equals(path)) {
            ex.getResponseHeaders().set("Location", query.get("to"));
            StandInServer.send(ex, 302, null, null);
        } else {
            StandInServer.send(ex, 404, "text/plain", "no such ad server address".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Template config: source order ct then fb; one active entry per known slot. */
    static String template() {
        Map<String, Object> slots = new LinkedHashMap<String, Object>();
        for (int i = 0; i < SLOTS.size(); i++) {
            Map<String, Object> one = new LinkedHashMap<String, Object>();
            one.put("is_active", true);
            one.put("tl", TEMPLATE);
            one.put("fb_id", "100000000000001_30000000000" + (i + 1));
            one.put("admob_id", "");
            slots.put(SLOTS.get(i), one);
        }
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        config.put("ad_source_order", Arrays.asList("ct", "fb"));
        config.put("template", slots);
        config.put("admob_imp", "http://logger.adnetwork.example/imp/admob");
        config.put("fb_imp", "http://logger.adnetwork.example/imp/fb");
        return GSON.toJson(config);
    }

    /** AdResponse JSON for a slot: a native ad or a banner image creative; err_no "1" for an unknown slot. */
    static String adResponse(String slotId, boolean isNative) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        int index = SLOTS.indexOf(slotId);
        if (index < 0) {
            reply.put("err_no", "1");
            reply.put("err_msg", "no ad for slot " + slotId);
            reply.put("ad_list", Arrays.asList());
            return GSON.toJson(reply);
        }
        String impid = "imp-" + slotId + "-" + impressions.incrementAndGet();
        String creative = "http://creative.adnetwork.example/" + slotId + "/";
        Map<String, Object> ad = new LinkedHashMap<String, Object>();
        ad.put("adid", "ad-" + slotId);
        ad.put("impid", impid);
        ad.put("landing_type", "0");
        ad.put("pre_click", "1");
        ad.put("final_url", MARKET);
        ad.put("clk_url", "http://logger.adnetwork.example/android/v2/click_redirect?slot_id=" + slotId
                + "&to=" + URLEncoder.encode(MARKET, StandardCharsets.UTF_8));
        ad.put("clk_tk_url", Arrays.asList("http://track.adnetwork.example/clk?impid=" + impid));
        ad.put("imp_tk_url", Arrays.asList("http://track.adnetwork.example/imp?impid=" + impid));
        if (isNative) {
            Map<String, Object> nativeAd = new LinkedHashMap<String, Object>();
            nativeAd.put("icon", creative + "icon.png");
            nativeAd.put("image", creative + "image.png");
            nativeAd.put("title", TITLES[index]);
            nativeAd.put("desc", "A free game for your phone: " + TITLES[index] + ".");
            nativeAd.put("button", "Install");
            nativeAd.put("star", "4.5");
            nativeAd.put("choices_link_url", "http://creative.adnetwork.example/choices");
            ad.put("native_adobj", nativeAd);
        } else {
            Map<String, Object> img = new LinkedHashMap<String, Object>();
            img.put("img_url", creative + "banner.png");
            Map<String, Object> bak = new LinkedHashMap<String, Object>();
            bak.put("creative_type", "img");
            bak.put("img", img);
            bak.put("bak_clk_tk_url", Arrays.asList("http://track.adnetwork.example/bak_clk?impid=" + impid));
            bak.put("bak_imp_tk_url", Arrays.asList("http://track.adnetwork.example/bak_imp?impid=" + impid));
            ad.put("bak_creative", bak);
        }
        reply.put("err_no", "0");
        reply.put("err_msg", "");
        reply.put("ad_list", Arrays.asList(ad));
        return GSON.toJson(reply);
    }

    /**
     * Encrypts a v2 reply the way the SDK decrypts it: password = the hex-decoded password literal as a
     * platform-charset string, key = MD5 of its UTF-8 bytes, AES/ECB/PKCS5Padding, Base64 text.
     */
    static String encrypt(String plain) throws Exception {
        String password = new String(hexStr2Bytes("YOUR_HEX_ENCODED_AES_KEY"));
        byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Two hex digits per byte, as the protocol reads its password (non-hex digits count as -1). */
    static byte[] hexStr2Bytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return b;
    }
}
