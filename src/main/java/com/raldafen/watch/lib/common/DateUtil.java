package com.raldafen.watch.lib.common;

import java.util.Calendar;

/**
 * Date helpers shared by the phone and the watch.
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * True when the time lies on the current local calendar day.
     */
    public static boolean isToday(long timeInMillis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeInMillis);
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }
}
