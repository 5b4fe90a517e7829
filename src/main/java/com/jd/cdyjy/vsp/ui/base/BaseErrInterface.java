/*
 * Callback for a click on the no-network or no-data error view.
 */
package com.jd.cdyjy.vsp.ui.base;

public interface BaseErrInterface {
    /**
     * 没网/没数据 点击回调
     */
    void onErrViewClick();
}
