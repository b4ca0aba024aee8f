package com.belbero.theme.utils;

import android.os.Environment;

public class MyConstants {
    /** Theme feed; ThemeActivity POSTs the form field "width" to it. */
    public static final String JSON_URL = "http://res.theme-assets.example/api/themes";
    /** Upload address of KeyboardClickStatistics. */
    public static final String THEME_URL = "http://res.theme-assets.example/api/stat/click";
    /** Upload address of NewKeyboardClickStatistics. */
    public static final String NEW_CLICK_URL = "http://res.theme-assets.example/api/stat/newclick";

    public static final int CURRENT_THEME_ID = 1001;
    public static final String SHOW_NAME = "Love Candies";

    /** Where the keyboard app reads the extracted theme from. */
    public static final String EXTRACT_DIR = Environment.getExternalStorageDirectory().getPath() + "/hitap/theme/";
    /**
     * The file names are the theme id followed by "_preview.png" and ".mobi", here
     * 1001_preview.png and 1001.mobi.
     */
    public static final String EXTRACT_PREVIEW_PATH = EXTRACT_DIR + CURRENT_THEME_ID + "_preview.png";
    public static final String EXTRACT_THEME_PATH = EXTRACT_DIR + CURRENT_THEME_ID + ".mobi";
}
