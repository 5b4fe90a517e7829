/*
 * Formats epoch milliseconds or the current time as text in the device's default time zone,
 * building a fresh SimpleDateFormat on each call so no formatter instance is shared between
 * threads.
 */
package com.jd.cdyjy.vsp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 毫秒时间转为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatLongToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * 当前时间，"yyyy-MM-dd HH:mm:ss.SSS"（按字符串排序即按时间排序）
     */
    public static String getFullDateTimeEN() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }
}
