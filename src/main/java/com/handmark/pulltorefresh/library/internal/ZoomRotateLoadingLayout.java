package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

/**
 * Loading header without texts whose image is centered and scaled with the pull.
 */
public class ZoomRotateLoadingLayout extends RotateLoadingLayout {

    // The served pull-to-refresh 2.1.1 keeps these private in LoadingLayout: the same header
    // texts, found by their ids.
    private final TextView mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
    private final TextView mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);

    /**
     * Hides both text views and centers the image's parent frame, so only the scaled image shows
     * in the header.
     */
    public ZoomRotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        mHeaderText.setVisibility(View.GONE);
        mSubHeaderText.setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) mHeaderImage.getParent();
        ((LinearLayout.LayoutParams) frameLayout.getLayoutParams()).gravity = Gravity.CENTER;
        frameLayout.requestLayout();
    }

    protected void onPullImpl(float scaleOfLayout) {
        // Clamps the pull scale to 0..1, e.g. 1.4 becomes 1.0 and -0.2 becomes 0, so the image
        // never grows past full size.
        float factor = Math.max(0.0f, Math.min(1.0f, scaleOfLayout));
        // The scale is set on the image view itself, whose default pivot is its center.
        mHeaderImage.setScaleX(factor);
        mHeaderImage.setScaleY(factor);
        super.onPullImpl(scaleOfLayout);
    }

    /**
     * Only clears the animation; the image scale is left as the last pull set it.
     */
    protected void resetImpl() {
        mHeaderImage.clearAnimation();
    }
}
