package com.jd.cdyjy.vsp.utils;

import android.graphics.Color;
import android.view.View;

import com.jd.cdyjy.vsp.ui.widget.BadgeView;

/**
 * 视图显示工具类
 */
public class ViewUtils {
    /**
     * 显示或隐藏一个view
     *
     * @param view       view实例
     * @param visibility 可见模式：View.GONE or View.VISIBLE or View.INVISIBLE
     * @return 返回true 设置成功，false 设置失败
     */
    public static boolean setViewVisible(final View view, int visibility) {
        // A null view is left alone and gives false. Any other view gives true.
        boolean success = false;
        if (null == view) {
            success = false;
        } else {
            view.setVisibility(visibility);
            success = true;
        }
        return success;
    }

    /**
     * 显示或隐藏一个view
     *
     * @param view  实例
     * @param isSHow 是否显示
     * @return 返回true 设置成功，false 设置失败
     */
    public static boolean setViewVisible(final View view, boolean isSHow) {
        boolean success = false;
        if (null == view) {
            success = false;
        } else {
            // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
            int visibility = isSHow ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            success = true;
        }
        return success;
    }

    /**
     * 设置Badge view显示风格
     *
     * @param view
     * @return 返回true 设置成功，false 设置失败
     */
    public static boolean setBadgeViewStyle(final View view) {
        // Returns true for any non-null view. Only a BadgeView actually gets the blue background.
        boolean success = true;

        if (null == view) {
            success = false;
        } else {
            if (view instanceof BadgeView) {
                final BadgeView badgeView = (BadgeView) view;
                badgeView.setBadgeBackgroundColor(Color.BLUE);
            }
        }

        return success;
    }
}
