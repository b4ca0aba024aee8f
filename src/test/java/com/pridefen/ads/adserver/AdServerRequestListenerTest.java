/*
 * Feeds raw reply bytes to AdServerRequestListener.onGetDataSucceed on holders built by SdkKit,
 * then checks where the result goes. A multi-ad native request reaches onMultiNativeAdsSuccessful
 * with only its valid ads. A banner ad that cannot render falls over to the fb source in the
 * template, and so does a reply that is not encrypted. reply() builds the JSON and encrypt()
 * encodes it as the v2 protocol expects, so the listener's decrypt step runs.
 */
package com.pridefen.ads.adserver;

import static com.pridefen.ads.core.AdTemplateConfig.AdSourceType.*;
import static org.junit.Assert.*;

import com.pridefen.ads.core.AdLoaderByConfig;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.RequestHolder;
import com.pridefen.ads.core.SdkKit;
import com.pridefen.ads.utils.aes.RijindaelUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdServerRequestListenerTest {
    /**
     * One ad with a click URL, whose native title is filled in by String.format.
     */
    private static final String AD = "{'clk_url':'http://c.example/','native_adobj':{'title':'%s'}}";

    private static String reply(String... ads) {
        // Wraps the ads in a successful err_no "0" reply and turns the single quotes into JSON
        // double quotes.
        return ("{'err_no':'0','ad_list':[" + String.join(",", ads) + "]}").replace('\'', '"');
    }

    /** The v2 reply encoding as the protocol fixes it (MD5 key of the hex-decoded password, AES/ECB, Base64). */
    private static byte[] encrypt(String plain) throws Exception {
        String pwd = new String(RijindaelUtils.hexStr2Bytes("YOUR_HEX_ENCODED_AES_KEY"));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // An MD5 digest is 16 bytes long, so the derived key is an AES-128 key.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(pwd.getBytes("UTF-8")), "AES"));
        // The cipher text is Base64-encoded, because the listener expects Base64 text for a v2
        // reply.
        return Base64.getEncoder().encode(c.doFinal(plain.getBytes("UTF-8")));
    }

    @AfterClass
    public static void stop() {
        StandInServer.stop();
    }

    @Test
    public void multiAdReplyReachesTheMultiListenerWithTheValidAds() throws Exception {
        SdkKit.Listener l = new SdkKit.Listener();
        RequestHolder h = SdkKit.holder("ct_multi", true, l, SdkKit.config("ct_multi", true, "", "", ct));
        // Three ads are requested. The first ad in the reply has an empty title and is dropped, so
        // A and B arrive, in reply order.
        h.getCtRequest().setAdNum(3);
        new AdServerRequestListener(h).onGetDataSucceed(encrypt(reply(
                String.format(AD, ""), String.format(AD, "A"), String.format(AD, "B"))));
        assertEquals(2, l.multi.size());
        CTAdvanceNative a = l.multi.get(0), b = l.multi.get(1);
        assertEquals("A", a.getTitle());
        assertEquals("B", b.getTitle());
        // Besides the list, the regular success callback must fire as well.
        SdkKit.waitFor(() -> l.ok != null);
    }

    @Test
    public void bannerThatFailsToRenderFallsBackToTheNextSource() throws Exception {
        SdkKit.Listener l = new SdkKit.Listener();
        // The reply below has a click URL but no creative, so the banner cannot render. The fb
        // source, with id "1_8", must then fill the "<b>{$title}</b>" template.
        AdTemplateConfig c = SdkKit.config("ct_norender", true, "1_8", "<b>{$title}</b>", fb);
        RequestHolder h = SdkKit.holder("ct_norender", false, l, c);
        // The AdLoaderByConfig gives the holder the template's source order to fall back through.
        h.setAdLoaderByConfig(new AdLoaderByConfig(h.getRequestId(), c));
        new AdServerRequestListener(h).onGetDataSucceed(encrypt(reply("{'clk_url':'http://c.example/'}")));
        SdkKit.waitFor(() -> l.ok != null);
        assertEquals("<b>Ad 1_8</b>", h.getH5String());
    }

    @Test
    public void unencryptedV2ReplyIsANetworkErrorAndTheNextSourceLoads() throws Exception {
        StandInServer.start();
        SdkKit.Listener l = new SdkKit.Listener();
        AdTemplateConfig c = SdkKit.config("ct_plain", true, "1_7", "", fb);
        RequestHolder h = SdkKit.holder("ct_plain", true, l, c);
        h.setAdLoaderByConfig(new AdLoaderByConfig(h.getRequestId(), c));
        // Plain JSON bytes, with no encryption, are treated as a network error, so the fb source
        // with id "1_7" fills the native request.
        new AdServerRequestListener(h).onGetDataSucceed(reply(String.format(AD, "Plain")).getBytes());
        // Waiting for either outcome ends the loop at once on failure, instead of after waitFor's
        // 20-second limit.
        SdkKit.waitFor(() -> l.ok != null || l.fail != null);
        assertEquals("Ad 1_7", ((CTAdvanceNative) l.ok).getTitle());
    }
}
