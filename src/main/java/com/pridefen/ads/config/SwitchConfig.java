package com.pridefen.ads.config;

import android.os.Build;

/**
 * Make a golobal constant
 */
public class SwitchConfig {

    /**
     * These non-final Boolean switches can be changed at run time; the final ones are fixed at
     * build time.
     */
    public static Boolean SWH = true;

    public static Boolean LOG = true;

    // 是否捕获 crash
    public static Boolean CRASH = true;

    // 错误日志发送
    public static Boolean LOG_ERROR = true;

    public static final boolean CRASH_CATCH = true;

    public static Boolean DEV = true;

    // 可选的跟踪
    public static Boolean TRACK_OPTIONAL = true;

    public static Boolean CHOOSE_AD = false;

    // 是否读 FB 广告
    public static final Boolean FB_AD_ENABLE = true;

    /**
     * 是否使用假数据
     */
    public static final Boolean USE_FAKE_RESPONSE = false;

    /**
     * 是否保存 adServer 返回的数据
     */
    public static final Boolean DEBUG_SAVE_AD_SERVER_RESPONSE = false;

    /**
     * 是否运行在模拟器上（根据 Build.FINGERPRINT 判断）
     */
    public static final Boolean DEBUG_USE_EMULATOR = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("Android");

    /**
     * 是否预加载完成后自动打开第一个应用
     */
    public static final boolean IS_AUTO_START_APP_AFTER_PRELOAD_FINISHED = false ;

    /**
     * 是否使用 base64 的方式加载 h5 广告
     */
    public static final Boolean USE_BASE64_FOR_H5_AD = true;

    /**
     * 是否 ad 请求的需要 debug 的
     */
    public static final Boolean AD_REQUEST_DEBUG = false;


}
