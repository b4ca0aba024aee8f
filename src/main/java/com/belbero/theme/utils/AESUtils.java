package com.belbero.theme.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    /**
     * AES/ECB/PKCS5Padding with the key's UTF-8 bytes (16 bytes), returned as Base64 text without
     * line breaks.
     */
    public static String encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must be 16, 24 or 32 UTF-8 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        // NO_WRAP keeps the text on one line. Content of 20 bytes pads to 32 bytes and gives 44
        // Base64 characters.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
