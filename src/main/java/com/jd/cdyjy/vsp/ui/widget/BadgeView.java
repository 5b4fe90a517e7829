package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small round count shown on the top right corner of another view. Built with a target, it wraps the
 * target in a FrameLayout (taking its place and layout params in the parent) and sits above it;
 * from a layout it is a plain text view. Hidden until {@link #show()}.
 */
public class BadgeView extends TextView {

    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#E4393C");

    private GradientDrawable mBackground;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        // The cast selects the AttributeSet constructor.
        this(context, (AttributeSet) null);
        if (target != null) {
            applyTo(target);
        }
    }

    private void init() {
        mBackground = new GradientDrawable();
        mBackground.setShape(GradientDrawable.RECTANGLE);
        // 8dp corners on a 16dp minimum width give a short count a round shape.
        mBackground.setCornerRadius(dip(8));
        mBackground.setColor(DEFAULT_BADGE_COLOR);
        setBackgroundDrawable(mBackground);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setMinWidth((int) dip(16));
        int pad = (int) dip(4);
        setPadding(pad, 0, pad, 0);
    }

    private float dip(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void applyTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        if (parent != null) {
            // The index and layout params are read before removal, so the container takes the
            // target's exact place.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
        }
        // The target is added first, so the badge, added later, is drawn above it.
        container.addView(target);
        // Hidden until show().
        setVisibility(View.GONE);
        container.addView(this);
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Only a badge inside a FrameLayout is placed. One inflated from a layout keeps its own
        // params.
        if (!(getParent() instanceof FrameLayout)) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top right corner of the container, which is sized by the target.
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        setLayoutParams(lp);
    }

    /** Callers pass 2, the top right corner of the target: the only corner the badge takes. */
    public void setBadgePosition(int position) {
        applyLayoutParams();
    }

    public void setBadgeBackgroundColor(int color) {
        // The same drawable stays the background, so only its colour changes.
        mBackground.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
