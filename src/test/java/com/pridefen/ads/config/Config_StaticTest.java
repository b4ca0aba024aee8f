/*
 * Checks that the static VERSION field of Config_Static picks the request paths and the encryption
 * flag. "v2" gives v2 paths with encryption on, while "v1" or any other value falls back to v1
 * paths with encryption off. VERSION is changed by reflection and set back to "v2" in finally.
 */
package com.pridefen.ads.config;

import static org.junit.Assert.*;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class Config_StaticTest {
    private static final List<String> V1 = Arrays.asList(
            "v1/ad/get", "v1/template/get", "v1/native/get", "android/v1/click_redirect", "debug/v1/android");

    @Test
    public void versionPicksPathsAndEncryption() throws Exception {
        // The full URL constants are checked before VERSION is touched, against the v2 default.
        assertEquals("http://api.adnetwork.example:20001/api/v2/native/get", Config_Static.ADSERVER_NATIVE_URL);
        assertEquals("http://api.adnetwork.example:20001/api/v2/template/get", Config_Static.ADSERVER_TEMPLATE_URL);
        Field version = Config_Static.class.getDeclaredField("VERSION");
        version.setAccessible(true);
        try {
            version.set(null, "v1");
            assertEquals(V1, Config_Static.getUrl());
            assertFalse(Config_Static.isEncrypt());
            // "v9" shows that an unknown version behaves like v1.
            version.set(null, "v9");
            assertEquals(V1, Config_Static.getUrl());
            assertFalse(Config_Static.isEncrypt());
            version.set(null, "v2");
            assertEquals(Arrays.asList("v2/ad/get", "v2/template/get", "v2/native/get",
                    "android/v2/click_redirect", "debug/v2/android"), Config_Static.getUrl());
            assertTrue(Config_Static.isEncrypt());
        } finally {
            // Restoring in finally means a failed assertion cannot leave "v1" in place for later
            // tests in the same JVM.
            version.set(null, "v2");
        }
    }
}
