/*
 * Counts clicks from the newer keyboard and settings screens per type in a daily JSON file with
 * the ".nkc" suffix. It also builds a one-click payload for the type counted most recently.
 * addClickStatistics stores the type in a field and then, only while the network is connected,
 * increments or creates the matching entry in today's file. getStatisticsFiles returns every
 * ".nkc" file, today's included, and getStatisticsContent reads one and AES-encrypts it for the
 * base class. getData reads the stored type field, so it always reflects the latest
 * addClickStatistics call. A single instance is built lazily against the application instance.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.MyApplication;
import com.belbero.theme.utils.AESUtils;
import com.belbero.theme.utils.MyConstants;
import com.belbero.theme.utils.NetworkUtils;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新键盘点击交互的统计(每次点击都统计)
 */


public class NewKeyboardClickStatistics extends AbstractStatistics {
    /**
     * The JSON keys match the older click statistics, but this class writes no themeId field.
     */
    public static final String PV = "pv";
    public static final String PVS = "pvs";
    public static final String STAT_DATE = "statDate";
    public static final String TERMINALID = "terminalId";
    public static final String TYPE = "type";


    //------Hitap第一次点击安装的统计数据-----------------
    public static final int HITAP_First_Install_More_Theme = 15;
    public static final int HITAP_First_Install_Done = 16;

    /**
     * Type codes passed to addClickStatistics and written as the type of a pvs entry. Across all
     * these constants, the values 1 to 34 each appear exactly once.
     */
    public static final int HITAP_store_theme = 1;
    public static final int HITAP_store_theme_myTheme = 2;
    public static final int HITAP_store_theme_DIYTheme = 3;
    public static final int HITAP_store_sound = 4;
    public static final int HITAP_store_sound_mySound = 5;
    public static final int HITAP_side = 6;
    public static final int HITAP_lan = 7;
    public static final int HITAP_keyboard_style = 8;
    public static final int HITAP_setting = 9;
    public static final int HITAP_facebook = 10;
    public static final int HITAP_praise = 11;
    public static final int HITAP_FAQ = 12;
    public static final int HITAP_about = 13;
    public static final int HITAP_search_url = 14;

    public static final int HITAP_store_font = 17;
    public static final int HITAP_store_font_myFont = 18;
    public static final int KEYBOARD_Setting_Emoji = 19;
    public static final int KEYBOARD_Setting_Third = 20;
    public static final int KEYBOARD_Setting_Symbol = 21;
    public static final int KEYBOARD_Store_theme = 22;
    public static final int KEYBOARD_Store_sound = 23;
    public static final int KEYBOARD_Setting = 24;
    public static final int KEYBOARD_Setting_Voice = 25;
    public static final int KEYBOARD_Setting_Top_bar = 26;
    public static final int KEYBOARD_Setting_Adjust = 27;
    public static final int KEYBOARD_Setting_Lan_List = 28;
    public static final int KEYBOARD_Setting_Forecasting = 29;
    public static final int KEYBOARD_Setting_Text = 30;
    public static final int KEYBOARD_Setting_More = 31;

    public static final int FACEBOOK_Ad_Request = 32;
    public static final int FACEBOOK_Ad_Request_Theme_Apk = 33;
    public static final int BAIDU_Ad_Request_Theme_Apk = 34;
    private static NewKeyboardClickStatistics newKeyboardClickStatistics;
    /**
     * Holds the type of the most recent addClickStatistics call and starts at 0. getData reads it,
     * and it is shared by every caller of the single instance.
     */
    private int type;

    /**
     * The instance is created once, under the class lock, with the application instance as context
     * and the new-click URL.
     */
    public static NewKeyboardClickStatistics instance() {
        if (newKeyboardClickStatistics == null) {
            synchronized (NewKeyboardClickStatistics.class) {
                if (newKeyboardClickStatistics == null) {
                    newKeyboardClickStatistics = new NewKeyboardClickStatistics(MyApplication.getInstance(), MyConstants.NEW_CLICK_URL);
                }
            }
        }
        return newKeyboardClickStatistics;
    }

    private NewKeyboardClickStatistics(Context context, String url) {
        super(context, url);
    }


    /**
     * Builds a single-click payload for the type of the last click counted.
     */
    @Override
    protected String getData() {
        // The pv count is fixed at 1 and no themeId is added, so the payload describes one click,
        // not the day's totals. statDate is the date when getData runs, not when the click was
        // counted.
        String terminalId = DeviceUtils.getUniqueIdentification(MyApplication.getInstance());

        JSONObject jsonContentObject = new JSONObject();
        JSONObject jsonArrayObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonContentObject.putOpt(TERMINALID, terminalId);
            jsonContentObject.putOpt(STAT_DATE, DateUtils.getDate());
            jsonArrayObject.put(TYPE, type);
            jsonArrayObject.put(PV, 1);
            jsonArray.put(jsonArrayObject);
            jsonContentObject.put(PVS, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonContentObject.toString();
    }

    @Override
    protected String getStatisticsExtension() {
        return null;
    }

    @Override
    protected String[] getStatisticsFiles(Context context) {
        File dir = context.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Unlike the older class, this filter does not leave out today's file, so a file
                // that is still being added to can be listed.
                return filename.endsWith(".nkc");
            }
        };
        return dir.list(filter);
    }

    @Override
    protected String getStatisticsContent(File file) {
        String content;
        String statisticsStringContent;
        try {
            statisticsStringContent = FileOperator.readFileToString(file);
            // Uses the same key and encryption as KeyboardClickStatistics; any failure gives null.
            content = AESUtils.encrypt(statisticsStringContent, "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }


    public void addClickStatistics(int type) {
        // The type is stored before the network check, so getData reflects this click even when
        // nothing is written.
        this.type = type;
        // While offline, the click is not written to any file; only the type field changes.
        if (NetworkUtils.isNetworkConnected(MyApplication.getInstance())) {
            File dir = mContext.getFilesDir();
            File source = new File(dir, DateUtils.getDate() + ".nkc");
            // As in the older class, a matching entry is incremented. For example, pvs
            // [{type:9,pv:1}] with type 9 makes pv 2, while type 24 appends {type:24,pv:1}.
            if (source.exists()) {
                try {
                    String content = FileOperator.readFileToString(source);
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray jsonArray = jsonObject.getJSONArray(PVS);
                    if (jsonArray != null) {
                        int i;
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int mType = object.getInt(TYPE);
                            if (mType == type) {
                                object.put(PV, object.getInt(PV) + 1);
                                break;
                            }
                        }
                        // Reaching the end without a break means no entry had this type, so a new
                        // counter is added.
                        if (i == jsonArray.length()) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put(TYPE, type);
                                object.put(PV, 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsonArray.put(object);
                        }
                    }
                    // The whole object is written back. A JSONException while parsing skips the
                    // write and leaves the file unchanged.
                    FileOperator.writeStringToFile(jsonObject.toString(), source.getAbsolutePath());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The first connected click of the day creates the file with the terminal id, the
                // date and one counter set to 1.
                String terminalId = DeviceUtils.getUniqueIdentification(MyApplication.getInstance());

                JSONObject jsonContentObject = new JSONObject();
                JSONObject jsonArrayObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    jsonContentObject.putOpt(TERMINALID, terminalId);
                    jsonContentObject.putOpt(STAT_DATE, DateUtils.getDate());
                    jsonArrayObject.put(TYPE, type);
                    jsonArrayObject.put(PV, 1);
                    jsonArray.put(jsonArrayObject);
                    jsonContentObject.put(PVS, jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                FileOperator.writeStringToFile(jsonContentObject.toString(), source.getAbsolutePath());
            }
        }
    }
}
