/*
 * Stacks a primary child, an indicator directly below it and a secondary child below the
 * indicator, and switches between the two pages by scrolling its own content vertically.
 * onInterceptTouchEvent takes a vertical drag only when no child under the finger can scroll that
 * way and the drag points toward the other page. onTouchEvent then scrolls by half the finger's
 * movement, and on release fling picks a target page from the velocity. The target is stored as a
 * pending view and a layout is requested. onLayout starts the Scroller toward that view's top, and
 * computeScroll drives each frame until it ends, then reports the position to the switch listener.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.jd.cdyjy.vsp.R;

/**
 * PullToSwitchLayout
 * 下拉切换布局
 */
public class PullToSwitchLayout extends ViewGroup {

    /**
     * 定义Interpolator的默认值
     */
    public static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {

        @Override
        public float getInterpolation(final float t) {
            // Quintic ease-out, 1 + (t - 1)^5: t = 0 gives 0, t = 0.5 gives 0.96875, t = 1 gives
            // 1, so the scroll covers most of its distance early and slows into the target.
            final float f = t - 1.0f;
            return f * f * f * f * f + 1.0f;
        }
    };

    /**
     * 主界面的position
     */
    public static final int POSITION_PRIMARY = 0;

    /**
     * 二级界面的position
     */
    public static final int POSITION_SECONDARY = 1;

    /**
     * 定义空闲状态.
     */
    private static final int STATE_IDLE = 0;

    /**
     * 定义当前正在滑动的状态.
     */
    private static final int STATE_SCROLLING = 1;

    /**
     * 定义当前Fling方法运行状态.
     */
    private static final int STATE_FLING = 2;

    /**
     * 用于fling方法.
     */
    private Scroller mScroller;

    /**
     * 当按下时的Y左边.
     */
    private int mPressedY;

    /**
     * 当按下时的X坐标.
     */
    private int mPressedX;

    /**
     * 记录上次事件的Y坐标.
     */
    private int mLastMotionY;
    private int mLastMotionX;

    /**
     * 定义用于获取速率的VelocityTracker对象.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * 当前位置.
     */
    private int mCurrentPosition;

    /**
     * 当前滚动状态.
     */
    private int mScrollState;

    /**
     * 定义触发最小的Touch Slop.
     */
    private int mTouchSlop;

    /**
     * 主要的View对象.
     */
    private View mPrimary;

    /**
     * 次级View对象.
     */
    private View mSecondary;

    /**
     * 指示器LAYOUT，用于计算滚动位置.
     */
    private View mIndicator;

    /**
     * 用于延时的切换页面.
     */
    private View mPendingView;

    /**
     * OnPullListener listener.
     */
    private OnPullListener mListener;

    /**
     * 当layout被切换后的监听器.
     */
    private SwitchListener mSwitchListener;

    /**
     * Constructor.
     * 
     * @param context The context of this widget
     * @param attrs All attributes associated with this widget
     * @param defStyle style of this widget.
     */
    public PullToSwitchLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // One tracker is obtained here and reused for every gesture; onTouchEvent clears it after
        // each release.
        mVelocityTracker = VelocityTracker.obtain();
        mCurrentPosition = POSITION_PRIMARY;
        mScrollState = STATE_IDLE;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context, DEFAULT_INTERPOLATOR);
    }

    /**
     * Constructor.
     * 
     * @param context The context of this widget
     * @param attrs All attributes associated with this widget
     */
    public PullToSwitchLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     * 
     * @param context The context of this widget
     */
    public PullToSwitchLayout(final Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // measure all children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The measured size is the largest child width and height plus padding, not a sum, because
        // only one page is shown at a time. For example, children of 300x800 and 300x60 with 10px
        // padding on each side give 320x820 before resolveSize.
        int childMaxHeight = 0;
        int measureWidth = 0;
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            childMaxHeight = Math.max(child.getMeasuredHeight(), childMaxHeight);
            measureWidth = Math.max(child.getMeasuredWidth(), measureWidth);
        }
        measureWidth += getPaddingLeft() + getPaddingRight();
        final int measureHeight = childMaxHeight + getPaddingTop() + getPaddingBottom();
        // measure myself.
        setMeasuredDimension(resolveSize(measureWidth, widthMeasureSpec), resolveSize(measureHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Holds the full height of this view. The indicator starts right below the visible area
        // and the secondary below the indicator. For example, with height 800 and an indicator
        // measured at 60, the indicator's top is 800 and the secondary's top is 860.
        final int heightMinusMargin = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();

        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            final int childHeight = child.getMeasuredHeight();
            final int childWidth = child.getMeasuredWidth();
            final LayoutParams llp = (LayoutParams) child.getLayoutParams();
            int childLeft = 0;
            int childTop = 0;
            int childRight = 0;
            int childBottom = 0;
            switch (llp.role) {
                case LayoutParams.ROLE_PRIMARY:
                    childLeft = paddingLeft;
                    childTop = paddingTop;
                    childRight = childLeft + childWidth;
                    childBottom = childTop + childHeight;
                    break;
                case LayoutParams.ROLE_INDICATOR:
                    childLeft = paddingLeft;
                    childTop = heightMinusMargin;
                    childRight = childLeft + childWidth;
                    childBottom = childTop + childHeight;
                    break;
                case LayoutParams.ROLE_SECONDARY:
                    childLeft = paddingLeft;
                    childTop = heightMinusMargin
                            + (mIndicator != null ? mIndicator.getMeasuredHeight() : 0);
                    childRight = childLeft + childWidth;
                    childBottom = childTop + childHeight;
                    break;
                // A role outside the three constants leaves all four edges at 0, so such a child
                // is laid out as an empty rect at the origin.
                default:
                    break;
            }
            child.layout(childLeft, childTop, childRight, childBottom);
        }

        // The animation starts here rather than in smoothScrollTo because the target's top is only
        // final after the children are placed. For example, with scrollY 300 and a secondary top
        // of 860, it scrolls by 560 over 500 ms. Clearing the pending view keeps later layouts
        // from restarting it.
        if (mPendingView != null) {
            mScroller.startScroll(0, getScrollY(), 0, mPendingView.getTop() - getScrollY(), 500);
            invalidate();
            mPendingView = null;
        }
    }

    @Override
    public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // Each role holds at most one child: adding a child for a role first removes the previous
        // child of that role. A role outside the three constants returns without adding the child.
        if (!(params instanceof LayoutParams)) {
            throw new IllegalArgumentException("The parameter params must a instance of "
                    + LayoutParams.class.getName());
        }

        final LayoutParams llp = (LayoutParams) params;
        switch (llp.role) {
            case LayoutParams.ROLE_PRIMARY:
                removeView(mPrimary);
                mPrimary = child;
                break;
            case LayoutParams.ROLE_INDICATOR:
                removeView(mIndicator);
                mIndicator = child;
                break;
            case LayoutParams.ROLE_SECONDARY:
                removeView(mSecondary);
                mSecondary = child;
                break;
            default:
                return;
        }

        // role is right.
        super.addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int y = (int) ev.getY();
        final int x = (int) ev.getX();
        final int action = ev.getAction();
        boolean intercepted = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPressedX = x;
                mPressedY = y;
                break;
            // A move beyond the slop horizontally is left to the children. A vertical move beyond
            // the slop is taken only when nothing under the finger can scroll that way and the
            // drag leads to the other page: upward on the primary, downward on the secondary. For
            // example, on the primary, moving the finger up 30px with a 16px slop intercepts once
            // the content under the finger cannot scroll further down.
            case MotionEvent.ACTION_MOVE: {
                final int yDiff = y - mPressedY;
                final int xDiff = x - mPressedX;
                // 如果水平滑动，不拦截处理.
                if (Math.abs(xDiff) > mTouchSlop) {
                    break;
                }

                if (Math.abs(yDiff) > mTouchSlop) {
                    // 如果水平滑动不超过touch slop，且view没有在scroll， 检查是否应该允许scroll.
                    if (!canScrollVertically(this, yDiff, (int) ev.getX(), y)) {
                        if ((yDiff < 0 && mCurrentPosition == POSITION_PRIMARY)
                                || (yDiff > 0 && mCurrentPosition == POSITION_SECONDARY)) { // 反向弹开，外部child拦截.
                            intercepted = true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE: {
                // 外部拦截，自己处理滚动.
                mVelocityTracker.computeCurrentVelocity(1000);
                fling(mVelocityTracker.getYVelocity());
                break;
            }
            default:
                break;
        }

        // Updating the last Y here means the first onTouchEvent move after interception measures
        // its step from the last intercepted event.
        mLastMotionY = y;
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Always returns true so that this view keeps receiving the rest of the gesture once it
        // has it.
        mVelocityTracker.addMovement(event);
        final int y = (int) event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPressedY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                // Once released, the parent may not intercept the end of the gesture. The tracker
                // is cleared after the fling so that the next gesture starts with no samples.
                getParent().requestDisallowInterceptTouchEvent(true);
                mVelocityTracker.computeCurrentVelocity(1000);
                fling(mVelocityTracker.getYVelocity());
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE: {
                final float diff = y - mPressedY;
                // Once the displacement from the press passes the slop, the drag is committed. The
                // state stays scrolling until a fling replaces it, so later small moves still
                // scroll.
                if (Math.abs(diff) > mTouchSlop) {
                    mScrollState = STATE_SCROLLING;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                if (STATE_SCROLLING == mScrollState) {
                    // Content moves by half the finger's step, with integer division truncating.
                    // For example, a finger going from y 500 to 480 calls scroll(10), and a 1px
                    // step scrolls nothing.
                    scroll((mLastMotionY - y) / 2);
                }
                break;
            }
            default:
                break;
        }

        mLastMotionY = y;
        return true;
    }

    /**
     * fling the view with given Y-axis velocity.
     * 
     * @param velocityY the initial velocity along the Y-axis, in pixels per
     *            second
     */
    private void fling(final float velocityY) {
        View next;
        // Above 400 px/s the page switches: negative velocity, a finger moving up, goes to the
        // secondary, and positive goes to the primary. Slower releases return to the current page.
        // For example, -900 switches to the secondary, while 250 stays put.
        boolean toNext = Math.abs(velocityY) > 400;

        // fling
        if (toNext) {
            next = velocityY < 0 ? mSecondary : mPrimary;
            mCurrentPosition = velocityY < 0 ? POSITION_SECONDARY : POSITION_PRIMARY;
        } else { // 没有速率.
            next = mCurrentPosition == POSITION_PRIMARY ? mPrimary : mSecondary;
        }

        if (mListener != null)
            mListener.onFling(this);

        smoothScrollTo(next);
    }

    /**
     * 平滑滑动至指定的view.
     */
    private void smoothScrollTo(final View next) {
        // Stops any running animation and only records the target. The scroll itself begins in
        // onLayout after the requested layout runs.
        mScrollState = STATE_FLING;
        mScroller.abortAnimation();
        mPendingView = next;
        requestLayout();
    }

    @Override
    public void computeScroll() {
        // Acts only in the fling state, so drag scrolls are not overwritten. Each call moves to
        // the scroller's current Y and invalidates to get another frame. When the scroller reports
        // no more offset, it returns to idle and notifies the switch listener once.
        if (STATE_FLING == mScrollState) {
            if (mScroller.computeScrollOffset()) {
                this.scrollTo(0, mScroller.getCurrY());
                this.invalidate();
            } else {
                mScrollState = STATE_IDLE;
                if (mSwitchListener != null)
                    mSwitchListener.layoutSwitched(this.mCurrentPosition);
            }
        }
    }

    /**
     * scroll view with given Y-axis offset.
     * 
     * @param y offset to scroll.
     */
    private void scroll(final int y) {
        final int scrollY = getScrollY() + y;
        final int indicatorHeight = mIndicator != null ? mIndicator.getHeight() : 0;
        // The scroll is clamped to [0, height + indicator height]. For example, height 800 and an
        // indicator of 60 allow 0..860, where 860 is the secondary's top. This reads the
        // indicator's laid-out height, while onLayout uses its measured height.
        final int target = Math.max(0, Math.min(getHeight() + indicatorHeight, scrollY));
        scrollTo(0, target);

        if (mListener != null)
            mListener.onPull(this);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // The role field defaults to 0, so a child added without params becomes the primary and
        // fills both dimensions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * 给定的View是否允许在Y-axis方向滚动.
     * 
     * @param v 要检测的View对象.
     * @param dy 滚动方向.
     * @param x event出现的X坐标.
     * @param y event出现的Y坐标.
     * @return 当View已经滚动到最小或者最大的时候，等效于当要继续滚动返回FALSE，否则返回TRUE. 例如.当果滚动到最顶部，并且要向上滚动， 则返回FALSE，反之，返回TRUE.
     */
    protected final boolean canScrollVertically(final View v, final int dy, final int x, final int y) {
        // Each visible child that contains the point is checked. The point is moved into the
        // child's coordinates by adding this view's scroll and subtracting the child's left and
        // top. The method returns true as soon as ScrollDetectors or a recursive check reports
        // that the child can scroll.
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = group.getChildAt(i);
                final int childLeft = child.getLeft();
                final int childTop = child.getTop();
                if (x + scrollX >= childLeft && x + scrollX < child.getRight() &&
                        y + scrollY >= childTop && y + scrollY < child.getBottom() &&
                        child.getVisibility() == View.VISIBLE &&
                        (ScrollDetectors.canScrollVertical(child, dy) || canScrollVertically(child, dy, x + scrollX
                                - childLeft, y
                                + scrollY
                                - childTop))) {
                    return true;
                }
            }
        }
        // The direction is negated: a positive dy, a finger moving down, asks whether v can still
        // scroll toward its top.
        return ViewCompat.canScrollVertically(v, -dy);
    }

    /**
     * 获取当前position.
     * 
     * @return 当前position
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 设置OnPullListener，用于接收回调.
     * 
     * @param listener OnPullListener对象.
     */
    public void setOnPullListener(final OnPullListener listener) {
        mListener = listener;
    }

    /**
     * 滚动到指定的position.
     * 
     * @param position position
     * @param smooth smooth scroll
     */
    public void scrollToPosition(final int position, final boolean smooth) {
        // Positions other than the two constants are ignored. The immediate path jumps to the
        // target's current top, so it lands correctly only after layout has placed that child.
        if (position == POSITION_PRIMARY || position == POSITION_SECONDARY) {
            mCurrentPosition = position;
            // 根据坐标确定目标View.
            final View next = position == POSITION_PRIMARY ? mPrimary : mSecondary;
            // 滚动至目标.
            if (smooth) {
                smoothScrollTo(next);
            } else {
                scrollTo(0, next.getTop());
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state is expected to be the SavedState built by onSaveInstanceState, and only the
        // position is carried.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mCurrentPosition = ss.position;
        // 恢复滑动至最新位置. Restored before the first layout, so the scroll waits for it to
        // read the target's top.
        scrollToPosition(mCurrentPosition, true);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.position = mCurrentPosition;
        return ss;
    }

    /**
     * 设置layout切换后的监听器.
     *
     * @param mSwitchListener 切换监听器
     */
    public void setSwitchListener(SwitchListener mSwitchListener) {
        this.mSwitchListener = mSwitchListener;
    }

    /**
     * The parcel holds the superclass state followed by one int. The Parcel constructor must read
     * fields in the same order that writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {

        /**
         * Parcelable uses this creator to rebuild the state from its parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        public int position;

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        public SavedState(final Parcel source) {
            super(source);
            position = source.readInt();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

    /**
     * PullToSwitchLayout.OnPullListener
     */
    public interface OnPullListener {

        /**
         * 当PullToswitchLayout被拉动的时候调用该方法.
         * 
         * @param view 被拉动的view对象.
         */
        void onPull(PullToSwitchLayout view);

        /**
         * 当PullToswitchLayout执行fling的时候调用.
         * 
         * @param view 被Fling的view对象.
         */
        void onFling(PullToSwitchLayout view);
    }

    /**
     * PullToSwitchLayout.LayoutParams.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * 当前LayoutParams所在的property.
         */
        public static final int ROLE_PRIMARY = 0;

        /**
         * 当前LayoutParams所在的property.
         */
        public static final int ROLE_INDICATOR = 1;

        /**
         * 当前LayoutParams所在的property.
         */
        public static final int ROLE_SECONDARY = 2;

        /**
         * 当前LayoutParams所在的role.
         */
        public int role;

        /**
         * Constructor.
         * 
         * @param c The context
         * @param attrs 所有属性
         */
        public LayoutParams(final Context c, final AttributeSet attrs) {
            // When layout_role is absent the loop never sets role, which keeps its default 0 and
            // makes the child the primary. The exception below fires only for a role value other
            // than 0, 1 or 2.
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PullToSwitchLayout_LayoutParams, 0, 0);
            final int N = a.getIndexCount();
            for (int i = 0; i < N; i++) {
                final int index = a.getIndex(i);
                switch (index) {
                    case R.styleable.PullToSwitchLayout_LayoutParams_layout_role:
                        this.role = a.getInt(index, -1);
                        break;
                }
            }
            // The TypedArray is recycled as soon as the role has been read, before the role is
            // validated.
            a.recycle();
            switch (role) {
                case ROLE_PRIMARY:
                case ROLE_SECONDARY:
                    // Primary and secondary always fill the height, overriding any XML height, so
                    // each page spans the full view. The indicator keeps its own height.
                    this.height = MATCH_PARENT;
                    break;
                case ROLE_INDICATOR:
                    break;
                default:
                    // 抛错.
                    throw new IllegalArgumentException(
                            "You must specified a layout_role for this view");
            }
        }

        /**
         * Constructor.
         * 
         * @param w View的宽度
         * @param h View的高度
         */
        public LayoutParams(final int w, final int h) {
            super(w, h);
        }

        /**
         * Constructor.
         * 
         * @param source ViewGroup.LayoutParams对象.
         */
        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
            // Only params of this class carry a role over. Any other source leaves the role at 0,
            // which means primary.
            if (source instanceof LayoutParams) {
                role = ((LayoutParams) source).role;
            }
        }
    }

    /**
     * 实现该接口用于指定layout改变后的动作.
     */
    public interface SwitchListener {
        /**
         * 当layout改变后调用.
         * 根据当前所在的position
         * 
         * @param position 当前指向的position
         */
        public void layoutSwitched(int position);
    }
}
