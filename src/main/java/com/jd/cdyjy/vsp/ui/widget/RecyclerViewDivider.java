/*
 * Draws a filled rectangle in the divider colour below each visible row of a RecyclerView, and
 * reserves the same height as a bottom offset so the line sits in space the layout left free.
 * getItemOffsets and onDraw both ask hasDivider, which keeps the reserved gap and the drawn line
 * in step. The builder records only whether the end is excluded, then builds with the fixed
 * default colour and height.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin line under the rows of a vertical list, made through {@link RecyclerViewDividerBuilder};
 * with excludeEndDivider the last row has none.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_COLOR = Color.parseColor("#E5E5E5");
    private static final int DEFAULT_HEIGHT = 1;

    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final boolean mExcludeEnd;

    /**
     * Private, so instances come only from the builder; the paint is configured once here and
     * reused on every draw.
     */
    private RecyclerViewDivider(int color, int height, boolean excludeEnd) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mHeight = height;
        mExcludeEnd = excludeEnd;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        if (!mExcludeEnd) {
            return true;
        }
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A view not bound to an adapter position gives NO_POSITION (-1), which counts as having a
        // divider. With 5 items, positions 0 to 3 get a line and position 4 does not; with no
        // adapter every row keeps one.
        return adapter == null || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The line starts below the child's bottom margin and spans the list's width minus
                // its horizontal padding, filling the mHeight gap that getItemOffsets reserved.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(left, top, right, top + mHeight, mPaint);
            }
        }
    }

    public static class RecyclerViewDividerBuilder {
        private boolean mExcludeEnd;

        public static RecyclerViewDividerBuilder builder() {
            return new RecyclerViewDividerBuilder();
        }

        /** No line under the last row. */
        public RecyclerViewDividerBuilder excludeEndDivider() {
            mExcludeEnd = true;
            return this;
        }

        /** The default look: a 1px light grey line. */
        public RecyclerViewDivider buildDefault() {
            return new RecyclerViewDivider(DEFAULT_COLOR, DEFAULT_HEIGHT, mExcludeEnd);
        }
    }
}
