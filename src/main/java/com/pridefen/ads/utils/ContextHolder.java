package com.pridefen.ads.utils;

import android.content.Context;

/**
 * Keeps the application context for the SDK's classes that have no context of their own.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context aContext) {
        // Keeps the application context rather than the caller's, so no activity is held here.
        context = aContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
