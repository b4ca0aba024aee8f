package com.belbero.theme;

import android.app.Application;

/**
 * The application named in the manifest. Keeps itself in a static field so code without a
 * Context at hand (NewKeyboardClickStatistics) can reach the application context.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getInstance() returns null before the application has been
        // created.
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
