package com.pridefen.ads.utils;

import android.util.Log;

import com.pridefen.ads.config.SwitchConfig;

/**
 * SDK log. d and e print only while SwitchConfig.LOG is on; always prints regardless.
 */
public class YeLog {
    private static final String TAG = "YeLog";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // d and e print only while the switch is on.
        if (SwitchConfig.LOG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String msg) {
        if (SwitchConfig.LOG) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Info level, under the same tag, with no switch check.
     */
    public static void always(String msg) {
        Log.i(TAG, msg);
    }
}
