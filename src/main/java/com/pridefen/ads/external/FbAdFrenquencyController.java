package com.pridefen.ads.external;

import android.os.SystemClock;

/**
 * Holds back calls to Facebook for a while after an error that asks for it: "no fill" (1001) for
 * a minute, "load too frequently" (1002) for half an hour. Other errors hold nothing back.
 */
public class FbAdFrenquencyController {
    private static final int ERROR_NO_FILL = 1001;
    private static final int ERROR_LOAD_TOO_FREQUENTLY = 1002;
    private static final long NO_FILL_HOLD_MS = 60 * 1000L;
    private static final long LOAD_TOO_FREQUENTLY_HOLD_MS = 30 * 60 * 1000L;

    private static int lastErrorCode;
    // elapsedRealtime before which Facebook is not called
    private static long holdUntil;

    public static boolean shouldCallFB() {
        // holdUntil starts at 0, so Facebook is called until the first error that holds it back.
        return SystemClock.elapsedRealtime() >= holdUntil;
    }

    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Other codes are recorded but leave holdUntil as it was, so an earlier hold keeps running.
     */
    public static void setupLastError(int errorCode) {
        lastErrorCode = errorCode;
        if (errorCode == ERROR_NO_FILL) {
            // This replaces any hold already running. A no-fill during a half-hour hold shortens
            // it to one minute.
            holdUntil = SystemClock.elapsedRealtime() + NO_FILL_HOLD_MS;
        } else if (errorCode == ERROR_LOAD_TOO_FREQUENTLY) {
            holdUntil = SystemClock.elapsedRealtime() + LOAD_TOO_FREQUENTLY_HOLD_MS;
        }
    }
}
