/*
 * Contract for a UI host that hands out shared click and long-click listeners for views to attach.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.view.View;

/**
 * UI上下文
 * <p>
 */
public interface IContext {
    /**
     * 获取Button点击监听
     * @return
     */
    View.OnClickListener getOnClickListener();

    View.OnLongClickListener getOnLongClickListener();
}
