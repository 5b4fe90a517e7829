/*
 * Thin wrappers over android.util.Log that do nothing unless the static LOG flag is true. Messages
 * go through String.valueOf, so a null message prints as "null".
 */
package com.jd.cdyjy.vsp.utils;

import android.util.Log;

/**
 * 日志工具类：只有 LOG 为 true 时才输出（由 manifest 的 print_log 设置）.
 */
public class LogUtils {

    /**
     * Tag used by the one-argument d and e overloads.
     */
    private static final String DEFAULT_TAG = "vsp";

    /** 是否输出日志 **/
    public static boolean LOG = false;

    public static void v(String tag, String msg) {
        if (LOG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Throwable tr) {
        if (LOG) {
            // Uses the throwable's toString as the message, so its class and message appear above
            // the stack trace.
            Log.e(tag, String.valueOf(tr), tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (LOG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
