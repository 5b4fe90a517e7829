package com.jd.cdyjy.vsp.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView 相关配置，与 TextViewUtils 对应
 */
public class ImageViewUtils {

    /**
     * 根据参数设置 ImageView 可见或不可见. 图片优先取 resId, resId<=0 时取 drawable, 两者都没有时不可见
     *
     * @param inVisibleType View.INVISIBLE or View.GONE
     * @return 返回 true 设置成功(可见)，false 不可见
     */
    public static boolean setImageViewVisibleIfPossiable(ImageView imageView, int inVisibleType, int resId, Drawable drawable) {
        if (imageView == null) {
            return false;
        }
        if (resId > 0 || drawable != null) {
            if (resId > 0) {
                imageView.setImageResource(resId);
            } else {
                imageView.setImageDrawable(drawable);
            }
            imageView.setVisibility(View.VISIBLE);
            return true;
        }
        // The previous image stays set; only the visibility changes.
        imageView.setVisibility(inVisibleType);
        return false;
    }

    /**
     * 优先使用 resId，resId<=0 时使用 defaultResId
     */
    public static boolean setImageViewVisibleIfPossiable(ImageView imageView, int resId, int defaultResId) {
        // With both ids at 0 or below, the view becomes INVISIBLE and keeps its space in the
        // layout.
        return setImageViewVisibleIfPossiable(imageView, View.INVISIBLE, resId > 0 ? resId : defaultResId, null);
    }
}
