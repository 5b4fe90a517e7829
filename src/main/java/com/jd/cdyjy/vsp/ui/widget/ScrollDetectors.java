package com.jd.cdyjy.vsp.ui.widget;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Tells whether a view can still scroll vertically in a direction; PullToSwitchLayout asks it
 * before taking over a drag.
 */
public final class ScrollDetectors {

    /**
     * Only static helpers, so no instances are made.
     */
    private ScrollDetectors() {
    }

    /** Answers for one view (the type ScrollDetectorFactory hands out). */
    public interface ScrollDetector {
    }

    /**
     * @param dy drag distance: positive when the finger moves down, i.e. asks whether the view can
     *           scroll towards its top
     */
    public static boolean canScrollVertical(View v, int dy) {
        // A negative direction asks about scrolling towards the top, hence the sign flip of dy.
        return ViewCompat.canScrollVertically(v, -dy);
    }
}
