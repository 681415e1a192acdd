/*
 * Computes signed whole-day distances between calendars, tests them against a one-week window and
 * formats a day count as a short label. The window test and the label can be fed the result of the
 * distance calculation.
 */
package com.jalrirel.expatguide.android.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CalendarHelper {
    /**
     * The caller's calendars are changed in place to midnight. Rounding the millisecond gap to
     * whole days absorbs daylight-saving shifts: a 23-hour span gives 0.96, which rounds to 1. The
     * result is positive when end is later and negative when it is earlier.
     */
    public static int getDaysBetween(Calendar begin, Calendar end) {
        // Set to start of day.
        begin.set(Calendar.HOUR_OF_DAY, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MILLISECOND, 0);

        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        long beginMillis = begin.getTimeInMillis();
        long endMillis = end.getTimeInMillis();

        if (endMillis > beginMillis) {
            long diff = endMillis - beginMillis;
            return (int) Math.round(Math.abs(diff) / (double) TimeUnit.DAYS.toMillis(1));
        } else if (endMillis < beginMillis) {
            long diff = beginMillis - endMillis;
            return -(int) Math.round(Math.abs(diff) / (double) TimeUnit.DAYS.toMillis(1));
        } else {
            return 0;
        }
    }

    /**
     * Holds for distances from -7 through 6 days. Both calendars are reset to midnight as a side
     * effect.
     */
    public static boolean isWithinWeek(Calendar beginDate, Calendar endDate) {
        long daysBetween = getDaysBetween(beginDate, endDate);
        return daysBetween > -8 && daysBetween < 7;
    }

    /**
     * 0 gives "due". 30 or more gives whole months by integer division, so 45 gives "1mo". Every
     * other count, including negatives, gives days, so -3 gives "-3d".
     */
    public static String getDateString(int daysBetween) {
        if (daysBetween == 0) {
            return "due";
        } else if (daysBetween >= 30) {
            return (daysBetween / 30) + "mo";
        } else {
            return daysBetween + "d";
        }
    }
}
