/*
 * A lazily created singleton holding the screen width in px from the first context passed; later
 * calls ignore their context and keep that first width.
 */
package com.belbero.theme.utils;

import android.content.Context;

public class SizeConstant {
    private static SizeConstant sizeConstant;
    private int screenWidth;

    public static SizeConstant instance(Context context) {
        if (sizeConstant == null) {
            sizeConstant = new SizeConstant(context);
        }
        return sizeConstant;
    }

    private SizeConstant(Context context) {
        screenWidth = MyUtils.getSysWidth(context);
    }

    public int getScreenWidth() {
        return screenWidth;
    }
}
