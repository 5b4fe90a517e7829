/*
 * Formats epoch milliseconds or Date values with three shared static SimpleDateFormat patterns.
 * getStringLikeJD picks the pattern by comparing the target time with the current calendar date.
 */
package com.jd.cdyjy.vsp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SimpleDateFormatUtil {
    /**
     * Shared SimpleDateFormat instances are not synchronized, so callers must not format with one
     * of them from several threads at once.
     */
    public final static SimpleDateFormat sDateFormatFullTime = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat sDateFormatHourMinutes = new SimpleDateFormat("HH:mm");
    public final static SimpleDateFormat sDateFormatYesterDayHourMinutes = new SimpleDateFormat("昨天 HH:mm");

    /**
     * Returns "" when no format is given.
     */
    public static String getStringWithFromat(long millis,SimpleDateFormat simpleDateFormat) {
        if (simpleDateFormat == null)return "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return simpleDateFormat.format(calendar.getTime());

    }

    public static String getStringWithFromat(Date date,SimpleDateFormat simpleDateFormat) {

            if (simpleDateFormat == null || date == null)return "";

            return simpleDateFormat.format(date);
    }

    /**
     * Within the same year and month, a zero-day gap shows only the time and a one-day gap shows
     * the yesterday pattern. For example, at 09:00 on the 15th, a time of 23:10 on the 14th
     * becomes the yesterday label with 23:10.
     */
    public static String getStringLikeJD(long onlineTime){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(onlineTime);
        Calendar calenderNow = Calendar.getInstance();
        if (compareCalendar(calenderNow,calendar, Calendar.YEAR,Calendar.MONTH)) {
            // A calendar-day difference, not a 24-hour span. A time on the last day of the
            // previous month, or any future day, falls through to the full format.
            int dateGap = calenderNow.get(Calendar.DATE) - calendar.get(Calendar.DATE);
            switch (dateGap) {
                case 0:
                    return getStringWithFromat(calendar.getTime(),sDateFormatHourMinutes);
                case 1:
                    return getStringWithFromat(calendar.getTime(),sDateFormatYesterDayHourMinutes);

            }
        }

        return getStringWithFromat(calendar.getTime(),sDateFormatFullTime);
    }

    /**
     * True only if every listed field matches. Null calendars or an empty field list give false.
     */
    private static boolean compareCalendar (Calendar src,Calendar to,int... fileds) {

        if (fileds == null || fileds.length == 0 || src == null || to == null) {
            return false;
        }

        if (src == to) {
            return true;
        }

        for (int i = 0 ; i < fileds.length ; i++) {
            int filed = fileds[i];
            if (src.get(filed) != to.get(filed)) {
                return false;
            }
        }

        return true;

    }
}
