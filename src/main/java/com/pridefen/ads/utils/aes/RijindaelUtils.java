package com.pridefen.ads.utils.aes;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The ad server's v2 reply encoding: Base64 text of AES/ECB/PKCS5Padding, keyed by the MD5 of the
 * password.
 */
public class RijindaelUtils {

    /**
     * Two characters per byte, each read by Character.digit(c, 16); never throws for odd
     * characters (they read as -1).
     */
    public static byte[] hexStr2Bytes(String s) {
        // An odd length drops the last character. For example, "abc" gives one byte read from
        // "ab".
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // A bad digit reads as -1, which fills the whole byte, so "zz" gives (byte) 0xFF.
            b[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return b;
    }

    public static String decrypt(String text, String password) throws Exception {
        // MD5 always gives 16 bytes, so the key is always AES-128.
        byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // A wrong password or damaged text usually fails the padding check with
        // BadPaddingException.
        byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
        return new String(plain, "UTF-8");
    }
}
