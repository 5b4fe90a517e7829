package com.jd.cdyjy.vsp.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * TextView相关配置信息
 */
public class TextViewUtils {

    //--------------------------------------------------------------------------------
    //   visibility control
    //--------------------------------------------------------------------------------
    /**
     * 根据参数 设置TextView可见或不可见，visiable时参数任选其一。 内容优先取strId对应的字符串, strId<=0时取str，两者都为空时textview不可见
     *
     * @param textView
     * @param inVisibleType TextView.INVISIBLE or TextView.GONE
     * @param strId src string resId, xml resource ,or 0
     * @param str   target string, or null
     * @return 返回true 设置成功，false 设置失败
     */
    public static boolean setTextViewVisibleIfPossiable(TextView textView, int inVisibleType, int strId, CharSequence str) {
        // strId > 0 wins over str. If neither is usable, the view is hidden with inVisibleType. A
        // null view is left alone and gives false. Returns true only when the view was made
        // visible.
        boolean visible = false;

        if (textView == null) {
            visible = false;
        } else if (textView != null) {
            if ((strId > 0) || !TextUtils.isEmpty(str)) {
                if (strId > 0) {
                    textView.setText(strId);
                } else {
                    textView.setText(str);
                }

                textView.setVisibility(View.VISIBLE);
                visible = true;
            } else {
                textView.setVisibility(inVisibleType);
                visible = false;
            }

        }
        return visible;
    }

    /**
     * 根据参数 设置TextView可见或不可见，visiable时参数任选其一。 内容优先取strId对应的字符串, strId<=0时取str，两者都为空时textview不可见
     *
     * @param textView
     * @param strId    not string id for textView, 0 or strRes
     * @param str      string value for text text
     * @return 返回true 设置成功，false 设置失败
     */
    public static boolean setTextViewVisibleIfPossiable(TextView textView, int strId, CharSequence str) {
        // Same as above, but hides with GONE when there is nothing to show.
        return setTextViewVisibleIfPossiable(textView, View.GONE, strId, str);
    }

    /**
     * 根据参数 设置TextView可见或不可见,如果str为空，则不可见
     *
     * @param textView
     * @param str      string value for text text
     * @return 返回true 设置成功，false 设置失败
     */
    public static boolean setTextViewVisibleIfPossiable(TextView textView, CharSequence str) {
        // String only; an empty or null str hides the view with INVISIBLE.
        return setTextViewVisibleIfPossiable(textView, View.INVISIBLE, 0, str);
    }

    /**
     * 根据参数 设置TextView可见或不可见，优先使用str属性值，str为空时使用defaultStrId
     *
     * @param textView
     * @param str         string value for the text tv
     * @param defaultStrId
     * @return 仅在使用defaultStrId设置成功时返回true
     */
    public static boolean setTextViewVisibleIfPossiable(TextView textView, CharSequence str, int defaultStrId) {
        // Short-circuit: the default id is applied only when str is empty, after the first call
        // has already set INVISIBLE. A non-empty str is shown, yet the method returns false.
        return !setTextViewVisibleIfPossiable(textView, View.INVISIBLE, 0, str)
                && setTextViewVisibleIfPossiable(textView, View.INVISIBLE, defaultStrId, null);
    }
}
