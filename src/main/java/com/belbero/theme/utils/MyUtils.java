package com.belbero.theme.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyUtils {

    /**
     * Opens the Play Store page of the package. Returns false, without starting anything, when no
     * Play Store app takes the link.
     */
    public static boolean goGoogleplay(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Limits the link to the store app alone, so no other handler or chooser takes it.
        intent.setPackage("com.android.vending");
        // Needed when context is not an activity, such as the application. startActivity throws
        // without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checked first, so a device without the store app gets false instead of
        // ActivityNotFoundException.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** The screen width in px; the theme feed gets it as its "width" field. */
    public static int getSysResolution(Context context) {
        return getSysWidth(context);
    }

    public static int getSysWidth(Context context) {
        // Pixel width in the current orientation, so it changes when the device rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSysHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtils.dip2px(context, dpValue);
    }

    public static boolean isSdcardAvailable() {
        // A read-only mount counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Which of the two Hitap keyboards are installed, global first. */
    public static List<String> getHitapPackageNames(Context context) {
        List<String> packageNames = new ArrayList<String>();
        // The global package is checked first, so it always comes first in the list.
        if (checkIsInstalled(context, "com.hitap.inputmethod")) {
            packageNames.add("com.hitap.inputmethod");
        }
        if (checkIsInstalled(context, "com.hitap.inputmethod.indic")) {
            packageNames.add("com.hitap.inputmethod.indic");
        }
        return packageNames;
    }

    /** The SIM's country code, else the network's, else the locale's. */
    public static String getCountryIso(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM and network codes come in lower case, while the locale's comes in upper case.
        // The locale's can also be empty.
        String countryIso = tm.getSimCountryIso();
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = Locale.getDefault().getCountry();
        }
        return countryIso;
    }

    /** The package of the default input method, or null when none is set. */
    public static String getDefaultInputMethod(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened "package/class" name. Text that does not parse gives null
        // here.
        ComponentName componentName = id == null ? null : ComponentName.unflattenFromString(id);
        return componentName == null ? null : componentName.getPackageName();
    }

    public static boolean checkIsInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only whether the package exists. A package that is absent, or not
            // visible to this app, counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
