package com.belbero.theme.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast reused for every message, so a new message replaces the one on screen instead of
 * queueing behind it.
 */
public class SingleToast {
    private static Toast toast;

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (toast == null) {
            // Made with the application context, so the static toast never holds an activity.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            // Reuses the first toast, so only the first call's context is ever used.
            toast.setText(text);
        }
        toast.show();
    }
}
