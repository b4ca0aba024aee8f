package com.belbero.theme.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Today's day key, e.g. "20261212"; it names the day's statistics file. */
    public static String getDate() {
        // Uses the default time zone, so the key changes at local midnight. Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
