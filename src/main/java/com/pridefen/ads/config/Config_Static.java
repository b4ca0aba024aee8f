/*
 * Builds the ad-server and logger endpoint strings once, when the class loads, by joining a host
 * with the path list that getUrl picks for VERSION, and isEncrypt reports whether that version
 * uses encryption. With VERSION set to "v2", each URL gets a v2 path; for example, ADSERVER_URL is
 * HOST plus "v2/ad/get".
 */
package com.pridefen.ads.config;

import java.util.ArrayList;
import java.util.List;

public class Config_Static {

    /**
     * Static fields initialize in the order they are written, so VERSION and both hosts must stay
     * above the URL fields; if they were moved below them, getUrl would switch on a null VERSION
     * and throw.
     */
    private static String VERSION = "v2";
    private static String HOST = "http://api.adnetwork.example:20001/api/";
    private static String LOG_HOST = "http://logger.adnetwork.example/";

    public static String ADSERVER_URL = HOST + getUrl().get(0);
    public static String ADSERVER_TEMPLATE_URL = HOST + getUrl().get(1);
    public static String ADSERVER_NATIVE_URL = HOST + getUrl().get(2);
    public static String ADSERVER_LOGGER_URL = LOG_HOST + getUrl().get(3);
    public static String ADSERVER_STACK_URL = LOG_HOST + getUrl().get(4);
    /**
     * Unlike the fields above, this value is fixed and does not follow VERSION.
     */
    public static String MISSED_TRACKER_URL = "http://api.adnetwork.example:20001/api/v2/search/get";

    public static List<String> getUrl() {
        List<String> arrList = new ArrayList<String>();
        switch (VERSION) {
            case "v1":
                arrList.add(0, "v1/ad/get");
                arrList.add(1, "v1/template/get");
                arrList.add(2, "v1/native/get");
                arrList.add(3, "android/v1/click_redirect");
                arrList.add(4, "debug/v1/android");
                break;
            case "v2":
                arrList.add(0, "v2/ad/get");
                arrList.add(1, "v2/template/get");
                arrList.add(2, "v2/native/get");
                arrList.add(3, "android/v2/click_redirect");
                arrList.add(4, "debug/v2/android");
                break;
            // Any version other than "v1" or "v2" falls back to the v1 paths.
            default:
                arrList.add(0, "v1/ad/get");
                arrList.add(1, "v1/template/get");
                arrList.add(2, "v1/native/get");
                arrList.add(3, "android/v1/click_redirect");
                arrList.add(4, "debug/v1/android");
                break;
        }
        return arrList;
    }

    public static boolean isEncrypt() {
        boolean isEncrypt = false;
        // Only "v2" turns encryption on; "v1" and any unknown version give false.
        switch (VERSION) {
            case "v1":
                isEncrypt = false;
                break;
            case "v2":
                isEncrypt = true;
                break;
        }
        return isEncrypt;
    }
}
