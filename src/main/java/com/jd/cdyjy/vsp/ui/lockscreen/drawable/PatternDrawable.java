/*
 * Draws one cell of a gesture-lock grid as a drawable whose look follows the view state. When the
 * view is selected, it draws an outline ring and a filled centre dot in the negative colour. When
 * it is only pressed, it draws the same shapes in the positive colour. Otherwise it draws just the
 * ring in the base colour. Every state change asks for a redraw, and all sizes are turned from dp
 * into pixels once, in the constructor.
 */
package com.jd.cdyjy.vsp.ui.lockscreen.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;

public class PatternDrawable extends Drawable {
    /**
     * Single-attribute state specs passed to StateSet.stateSetMatches in draw; each matches any
     * state array that contains that attribute.
     */
    private static final int[] STATE_SELECTED = {
        android.R.attr.state_selected
    };
    private static final int[] STATE_PRESSED = {
        android.R.attr.state_pressed
    };

    /**
     * Shared across every draw call; draw sets the border style and colour again on each branch,
     * so nothing carries over from the last state.
     */
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Pixel sizes truncated from dp by the int cast; for example at density 2.0 a 15 dp radius
     * becomes 30 px and a 1 dp stroke becomes 2 px.
     */
    private int mCircleRadius;
    private int mStrokeWidth;

    private int mColor;
    private int mBackgroundColor;
    private int mPositiveColor;
    private int mNegativeColor;

    /**
     * Extra inset on each side of the bounds, in pixels; it starts at 10 dp and setPadding can
     * replace it.
     */
    private int mPadding;

    public PatternDrawable(Context context, int color, int backgroundColor, int positiveColor, int negativeColor) {
        mColor = color;
        mPositiveColor = positiveColor;
        mNegativeColor = negativeColor;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mCircleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
        mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        mBorderPaint.setStrokeWidth(mStrokeWidth);
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
    }
    
    public PatternDrawable(Context context) {
        // Default palette; the first two arguments share one value.
        this(context, Color.parseColor("#506945cd"), Color.parseColor("#506945cd"), Color.parseColor("#ff6945cd"), 
                Color.parseColor("#ffff655e"));
    }
    
    @Override
    public void draw(Canvas canvas) {
        final int[] stateSet = getState();
        final Rect bounds = copyBounds();
        // Shrinks the bounds by half the stroke plus the padding so the stroke, centred on the
        // oval edge, stays inside. Example: 100x100 bounds, 2 px stroke and 20 px padding give an
        // inset of 21 per side and a 58x58 oval.
        bounds.inset(mStrokeWidth / 2 + mPadding, mStrokeWidth / 2 + mPadding);
        final RectF boundsF = new RectF(bounds);

        // Selected is checked first, so a cell that is both selected and pressed is drawn in the
        // negative colour.
        if (StateSet.stateSetMatches(STATE_SELECTED, stateSet)) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mNegativeColor);
            canvas.drawOval(boundsF, mBorderPaint);

            mCirclePaint.setColor(mNegativeColor);
            // A symmetric inset keeps the centre of the original bounds; the circle paint keeps
            // its default fill style, so the dot is solid.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);
        } else if (StateSet.stateSetMatches(STATE_PRESSED, stateSet)) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mPositiveColor);
            canvas.drawOval(boundsF, mBorderPaint);

            mCirclePaint.setColor(mPositiveColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);
        } else {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mColor);
            canvas.drawOval(boundsF, mBorderPaint);
        }
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the hosting view pass its state changes to onStateChange.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Always reports a change, so every new state array triggers a redraw.
        invalidateSelf();
        return true;
    }

    /**
     * Takes pixels, not dp, unlike the constructor's default.
     */
    public void setPadding(int padding) {
        mPadding = padding;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
