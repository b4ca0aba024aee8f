/*
 * Info logging under one fixed tag; a null message logs as "null".
 */
package com.belbero.theme.utils;

import android.util.Log;

public class MyLogUtils {
    private static final String TAG = "MyLogUtils";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
