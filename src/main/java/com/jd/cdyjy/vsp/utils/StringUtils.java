/*
 * Small string helpers: a check for decimal numbers, a fallback to a string resource for empty
 * input, and wrapping a list of strings as a JSON array under one key with Gson.
 */
package com.jd.cdyjy.vsp.utils;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.BaseApplication;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /** 整数或小数，如 12、12.5、-1 **/
    private static final Pattern DECIMAL = Pattern.compile("^-?\\d+(\\.\\d+)?$");

    /**
     * @return 是否为数字（整数或小数），空串为 false
     */
    public static boolean isDecimal(String str) {
        // The input is trimmed before matching, so " 12.5 " passes, while "1.", ".5", "+1" and
        // "1e3" fail.
        return !TextUtils.isEmpty(str) && DECIMAL.matcher(str.trim()).matches();
    }

    /**
     * @return str 不为空时为 str，否则为 defaultResId 对应的字符串
     */
    public static String getSafeString(String str, int defaultResId) {
        if (!TextUtils.isEmpty(str)) {
            return str;
        }
        // Resolves the resource through the application context each time; an invalid id throws
        // Resources.NotFoundException.
        return BaseApplication.getInstance().getString(defaultResId);
    }

    /**
     * 把列表作为 key 的值组成 JSON，如 {"msgIdList":["1","2"]}
     */
    public static String appendListToKeyAsJson(List<String> list, String key) {
        JsonArray array = new JsonArray();
        // A null list yields an empty array, as in {"k":[]}, and a null item is added as JSON
        // null.
        if (list != null) {
            for (String item : list) {
                array.add(item);
            }
        }
        JsonObject object = new JsonObject();
        object.add(key, array);
        return object.toString();
    }
}
