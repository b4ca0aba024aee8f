package com.belbero.theme.statistic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {
    /**
     * Stays false until setIsARM() has run.
     */
    public static boolean isARM;

    /** True when any ABI the device reports is an ARM one. */
    public static void setIsARM() {
        // Reset first, so a repeated call never keeps an earlier true. Any single ARM entry makes
        // the result true.
        isARM = false;
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                isARM = true;
            }
        }
    }

    /** The device's ANDROID_ID. */
    public static String getUniqueIdentification(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
