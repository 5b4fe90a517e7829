package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The banner under the toolbar of every screen (activity_base) that BaseActivity shows while the
 * connectivity broadcasts say the network is off, and hides again when it is back.
 */
public class ViewByWatchConnectivity extends TextView {

    /**
     * The constructor layout inflation calls, as the banner is declared in XML.
     */
    public ViewByWatchConnectivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
