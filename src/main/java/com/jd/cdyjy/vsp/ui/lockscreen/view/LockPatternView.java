/*
 * Turns touches on a square 3x3 grid into an ordered list of cells. Each handled touch event finds
 * the undrawn cell whose inner circle holds the finger, marks it in mDrawn and appends it to
 * mPattern. The listener hears the start, each added cell, the finished pattern on lift, and a
 * cancel. onDraw paints the joining lines, then a line to the finger while drawing, then every
 * cell through one PatternDrawable whose state set marks drawn and wrong cells.
 */
package com.jd.cdyjy.vsp.ui.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.jd.cdyjy.vsp.ui.lockscreen.drawable.PatternDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势图案输入控件: the finger joins cells; each touched cell is reported, and the whole
 * pattern when the finger lifts.
 */
public class LockPatternView extends View {

    /**
     * One cell of the 3x3 grid; the same instance stands for the same place.
     */
    public static final class Cell {
        /**
         * All nine cells are built once, so equal places share one instance and can be compared
         * with ==. Cell.of with a row or column outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Correct: drawn in the positive colour; Wrong: drawn in the negative colour.
     */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * State sets for PatternDrawable: undrawn cells get none, drawn cells get pressed, and drawn
     * cells in Wrong mode get selected plus pressed.
     */
    private static final int[] STATE_NONE = new int[0];
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    private static final int[] STATE_WRONG = {android.R.attr.state_selected, android.R.attr.state_pressed};

    /**
     * Holds at most nine entries, since mDrawn lets each cell be added once per drawing.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<>(9);
    /**
     * Indexed [row][column]; true once a cell is in mPattern, which both blocks re-adding it and
     * picks its draw state.
     */
    private final boolean[][] mDrawn = new boolean[3][3];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mOnPatternListener;
    private boolean mTactileFeedbackEnabled = true;
    private boolean mInProgress = false;
    /**
     * Last finger position, the far end of the line drawn from the latest cell while mInProgress
     * is true.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;

    private final PatternDrawable mCellDrawable;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCellDrawable = new PatternDrawable(context);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics()));
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Clears the drawn pattern and returns to the Correct mode, without telling the listener.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mDrawn[i][j] = false;
            }
        }
        mDisplayMode = DisplayMode.Correct;
        mInProgress = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Always square: a 1080 by 1500 measure becomes 1080 by 1080.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // Middle of a column: with no padding and a 300 px width, cellWidth is 100, so column 2
        // centres at 250.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    /**
     * The not yet drawn cell whose inner circle holds the point, or null.
     */
    private Cell detectCell(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The cast truncates toward zero, so x = -50 with 100 px cells gives column 0; the padding
        // check below rejects such points.
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        if (x < getPaddingLeft() || y < getPaddingTop() || column < 0 || column > 2 || row < 0 || row > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // The hit circle's radius is 40% of the smaller cell side. Example: with 100 px cells,
        // touch (190,150) hits cell (1,1) because dx² = 1600 is not above 40², while (195,150)
        // misses.
        float radius = Math.min(w, h) * 0.4f;
        if (dx * dx + dy * dy > radius * radius || mDrawn[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        // Start is reported on the first cell of a drawing, not on the touch down.
        if (mPattern.isEmpty() && mOnPatternListener != null) {
            mOnPatternListener.onPatternStart();
        }
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (mOnPatternListener != null) {
            // Listeners get a copy, so a kept list is unaffected by later cells or clearPattern.
            mOnPatternListener.onPatternCellAdded(new ArrayList<>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes the previous drawing, including a Wrong display, then falls
                // through to detect a cell at the touch point.
                clearPattern();
                mInProgress = true;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                mInProgress = false;
                // The lift point can add one last cell. The finished pattern is reported only if
                // at least one cell was joined.
                Cell last = detectCell(x, y);
                if (last != null) {
                    addCell(last);
                }
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                return true;
            default:
                // Any other action, such as a second finger's down or up, is not handled.
                return false;
        }
        // Only down and move reach here. Just the cell under each event point is added, so cells a
        // fast stroke crosses between two events are not added.
        Cell cell = detectCell(x, y);
        if (cell != null) {
            addCell(cell);
        }
        mInProgressX = x;
        mInProgressY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = mDisplayMode == DisplayMode.Wrong;
        mLinePaint.setColor(wrong ? Color.parseColor("#ffff655e") : Color.parseColor("#ff6945cd"));
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mLinePaint);
        }
        // The moving line to the finger is drawn only during a touch and only once a cell exists.
        if (mInProgress && !mPattern.isEmpty()) {
            Cell a = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(a.column), centerY(a.row), mInProgressX, mInProgressY, mLinePaint);
        }
        float w = cellWidth();
        float h = cellHeight();
        // Cells are drawn after the lines, so they sit on top of them.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int left = (int) (getPaddingLeft() + column * w);
                int top = (int) (getPaddingTop() + row * h);
                mCellDrawable.setBounds(left, top, (int) (left + w), (int) (top + h));
                mCellDrawable.setState(mDrawn[row][column] ? (wrong ? STATE_WRONG : STATE_PRESSED) : STATE_NONE);
                mCellDrawable.draw(canvas);
            }
        }
    }
}
