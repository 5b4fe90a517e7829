/*
 * Null-safe list helpers that treat a null list exactly like an empty one, so callers need no null
 * checks.
 */
package com.jd.cdyjy.vsp.utils;

import java.util.List;

public class CollectionUtils {
    /**
     * 判断List是不是空的
     *
     * @param list
     * @return
     */
    public static boolean isListEmpty(List list) {
        if (list == null) {
            return true;
        }
        return list.isEmpty();
    }

    public static boolean isListNotEmpty(List list) {
        return !isListEmpty(list);
    }

    public static boolean remove(List list, Object object) {
        // Returns false without touching a null or empty list.
        return isListNotEmpty(list) ? list.remove(object) : false;
    }

    public static <T> T objectAtIndex(List<T> list, int index) {
        // Null is returned for a negative or too-large index and for an empty list, so it cannot
        // be told apart from a stored null.
        if (isListNotEmpty(list) && index >= 0 && index < list
                .size()) {
            return list.get(index);
        }
        return null;
    }

    /**
     * 将列表中所有的数据执行具体call里面方法
     *
     * @param list
     * @param call
     * @param <T>
     * @return
     */
    public static <T> boolean apply(List<T> list, CommonCallBack<T> call) {
        // Calls call once per element in index order and reports true. Returns false without
        // calling anything when call is null or the list is empty.
        boolean isSuccess = false;
        if (call != null
                && isListNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                call.apply(list.get(i), i);
            }
            isSuccess = true;
        }
        return isSuccess;
    }

}
