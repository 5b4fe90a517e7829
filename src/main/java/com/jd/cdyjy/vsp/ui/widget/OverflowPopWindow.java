package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 右上角下拉菜单: a popup of the given content that closes on a touch outside it.
 */
public class OverflowPopWindow extends PopupWindow {

    /**
     * The last argument makes the popup focusable, so it receives key events and the back key
     * dismisses it.
     */
    public OverflowPopWindow(Context context, View contentView, int animationStyle) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setAnimationStyle(animationStyle);
        setOutsideTouchable(true);
        // a background is needed for the outside touch to dismiss it
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the menu below the anchor, moved by the offsets. */
    public void showPopupWindow(View anchor, int xoff, int yoff) {
        // Offsets are in pixels, measured from the anchor's bottom-left corner.
        showAsDropDown(anchor, xoff, yoff);
    }
}
