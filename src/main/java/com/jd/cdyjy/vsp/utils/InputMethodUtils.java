/*
 * Flips the soft keyboard's visibility through the system InputMethodManager.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputMethodUtils {

    /**
     * 切换软键盘：显示时隐藏，隐藏时显示
     */
    public static void toggleImm(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, instead of
            // closing it when focus moves.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
