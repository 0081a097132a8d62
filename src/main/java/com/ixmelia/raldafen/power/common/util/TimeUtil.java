package com.ixmelia.raldafen.power.common.util;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Time labels and angles for the face's charts and hands.
 */
public class TimeUtil {

    /**
     * The short weekday name of a time, upper-cased in the device locale, e.g. "MON". The given
     * calendar is reused (its time is set to timeInMillis), so its time zone applies.
     */
    public static String getWeekName(long timeInMillis, Calendar calendar) {
        calendar.setTimeInMillis(timeInMillis);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault())
                .toUpperCase(Locale.getDefault());
    }

    /**
     * Formats a duration in milliseconds as hours:minutes, e.g. 5,400,000 ms gives "01:30".
     * Seconds are dropped and hours do not wrap at 24.
     */
    public static String formatTimeUnit(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        return String.format(Locale.US, "%02d:%02d", hours, minutes);
    }

    /**
     * The sweep of the seconds arc: 6 degrees a second, so 15 s gives 90 and 60 s a full turn.
     */
    public static float getSecondDegrees(float seconds) {
        return seconds * 360f / 60f;
    }
}
