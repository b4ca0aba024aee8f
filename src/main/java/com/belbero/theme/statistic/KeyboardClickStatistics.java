/*
 * Counts keyboard and settings clicks per type in a daily JSON file with the ".kc" suffix in the
 * app's files directory. It gives the base statistics class the files of earlier days, encrypted.
 * addClickStatistics adds or increments an entry in today's file. getStatisticsFiles lists every
 * ".kc" file except today's, and getStatisticsContent reads one and AES-encrypts it. One shared
 * instance is created lazily from the context passed to the first instance() call.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.lovecandies.R;
import com.belbero.theme.utils.AESUtils;
import com.belbero.theme.utils.MyConstants;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardClickStatistics extends AbstractStatistics {

    private Context context;
    private static KeyboardClickStatistics keyboardClickStatistics;
    /**
     * These are the JSON keys of the daily file: a top-level object with themeId, terminalId and
     * statDate, plus a pvs array of {type, pv} counters.
     */
    public static final String PVS = "pvs";
    public static final String PV = "pv";
    public static final String THEME_ID = "themeId";
    public static final String TERMINALID = "terminalId";
    public static final String STATISTICS_OBJECT = "STATISTICS_OBJECT";
    public static final String STAT_DATE = "statDate";
    public static final String TYPE = "type";
    /**
     * Click type codes passed to addClickStatistics; each distinct code becomes one entry in the
     * pvs array.
     */
    public static final int settingLan = 18;
    public static final int settingLocalTheme = 19;
    public static final int settingDiyTheme = 20;
    public static final int settingNetTheme = 21;
    public static final int settingNetThemeBanner = 22;
    public static final int settingSound = 23;
    public static final int settingFunction = 24;
    public static final int settingKeyboardSetting = 25;
    public static final int settingAddrList = 26;
    public static final int settingRefresh = 27;
    public static final int settingComment = 28;
    public static final int settingFacebook = 29;
    public static final int settingBack = 30;
    public static final int themeIcon = 31;
    public static final int themeUsed = 32;
    public static final int themeBack = 33;
    public static final int reviewTheme = 34;
    public static final int KeyboardEmoji = 1;
    public static final int KeyboardManga = 2;
    public static final int KeyboardWordEmoji = 3;
    public static final int KeyboardLocalTheme = 4;
    public static final int KeyboardDiyTheme = 5;
    public static final int KeyboardNetTheme = 6;
    public static final int KeyboardNetMoreTheme = 7;
    public static final int KeyboardSound = 8;
    public static final int KeyboardMoreSound = 9;
    public static final int KeyboardSetting = 10;
    public static final int KeyboardSettingEmoji = 11;
    public static final int KeyboardSettingAdjust = 12;
    public static final int KeyboardSettingLanList = 13;
    public static final int KeyboardSettingPro = 14;
    public static final int KeyboardSettingText = 15;
    public static final int KeyboardSettingMore = 16;
    public static final int setting = 17;


    /**
     * The instance is created lazily without locking, and later calls ignore their context
     * argument.
     */
    public static KeyboardClickStatistics instance(Context context) {
        if (keyboardClickStatistics == null) {
            keyboardClickStatistics = new KeyboardClickStatistics(context, MyConstants.THEME_URL);
        }
        return keyboardClickStatistics;
    }

    /**
     * Replaces only the context used for the theme id and the device id; the files directory still
     * comes from the base class's mContext.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected String getStatisticsContent(File file) {
        String content;
        String statisticsStringContent;
        try {
            statisticsStringContent = FileOperator.readFileToString(file);
            // Any failure while reading or encrypting gives null instead of an exception.
            content = AESUtils.encrypt(statisticsStringContent, "YOUR_AES_KEY_16B");
        } catch (Exception e) {
            e.printStackTrace();
            content = null;
        }
        return content;
    }

    @Override
    protected String[] getStatisticsFiles(Context context) {
        File dir = context.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // Today's file is left out because addClickStatistics may still write to it; every
                // other name ending in ".kc" is accepted.
                return !filename.equals(DateUtils.getDate() + ".kc") && filename.endsWith(".kc");
            }
        };
        return dir.list(filter);
    }

    @Override
    protected String getStatisticsExtension() {
        return null;
    }

    private KeyboardClickStatistics(Context context, String url) {
        super(context, url);
        this.context = context;
    }

    @Override
    protected String getData() {
        return null;
    }


    /**
     * Works as a read-modify-write of the whole of today's file, once per click.
     */
    public void addClickStatistics(int type) {
        File dir = mContext.getFilesDir();
        File source = new File(dir, DateUtils.getDate() + ".kc");
        // For an existing file, the entry whose type matches is incremented. For example, with pvs
        // [{type:4,pv:2}], type 4 makes pv 3, while type 7 appends {type:7,pv:1}.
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
                    // The loop reaching the end without a break means no entry had this type yet.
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
                // The whole object is rewritten, so the header fields are kept. A JSONException
                // while parsing skips this write and leaves the file as it was.
                FileOperator.writeStringToFile(jsonObject.toString(), source.getAbsolutePath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // The first click of the day creates the file with the header fields and a single
            // counter set to 1.
            String terminalId = DeviceUtils.getUniqueIdentification(context);

            JSONObject jsonContentObject = new JSONObject();
            JSONObject jsonArrayObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonContentObject.putOpt(THEME_ID, context.getString(R.string.theme_id));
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
