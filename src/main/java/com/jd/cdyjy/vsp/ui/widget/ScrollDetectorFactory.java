/*
 * Declares a factory that creates a ScrollDetectors.ScrollDetector for a given view.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.view.View;

public interface ScrollDetectorFactory {
    ScrollDetectors.ScrollDetector newScrollDetector(View v);
}
