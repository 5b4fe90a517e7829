package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.jd.cdyjy.vsp.R;

/**
 * The "no network" view that NoNetworkViewProxy puts in place of a screen's content: an image, a
 * tip and a reload button (layout_no_network).
 */
public class NoNetworkLayout extends FrameLayout {

    public NoNetworkLayout(Context context) {
        super(context);
        // Inflated into this frame, so the layout's root becomes its child.
        LayoutInflater.from(context).inflate(R.layout.layout_no_network, this, true);
    }
}
