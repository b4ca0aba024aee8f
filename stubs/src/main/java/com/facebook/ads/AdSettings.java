// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdSettings.
package com.facebook.ads;

public class AdSettings {
    /** The stand-in serves every device the same way, so the test device is not kept. */
    public static void addTestDevice(String deviceIdHash) {
    }
}
