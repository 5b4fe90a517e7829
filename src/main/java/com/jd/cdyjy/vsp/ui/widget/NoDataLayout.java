package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jd.cdyjy.vsp.R;

/**
 * The "no data" view that NoDataViewProxy puts in place of a screen's content: an image, a tip
 * and a reload button (layout_no_data).
 */
public class NoDataLayout extends FrameLayout {

    public NoDataLayout(Context context) {
        super(context);
        // Inflated into this frame, so the layout's root becomes its child.
        LayoutInflater.from(context).inflate(R.layout.layout_no_data, this, true);
    }
}
