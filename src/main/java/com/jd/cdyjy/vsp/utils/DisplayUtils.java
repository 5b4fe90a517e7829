/*
 * Reads display size and density from the application's resources on each call instead of caching
 * them.
 */
package com.jd.cdyjy.vsp.utils;

import android.util.DisplayMetrics;

import com.jd.cdyjy.vsp.BaseApplication;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtils {

    private static DisplayMetrics metrics() {
        return BaseApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * dp 转为 px
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10dp at
        // density 1.5 is 15 + 0.5, cast to 15, and 3dp is 4.5 + 0.5, cast to 5.
        return (int) (dpValue * getDensity() + 0.5f);
    }
}
