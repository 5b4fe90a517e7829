package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A {@link MeasuredGridView} that draws thin lines between its cells: right of every cell but
 * the last in its row, and under every cell but those of the last row.
 */
public class MeasuredLineGridView extends MeasuredGridView {

    private final Paint mLinePaint = new Paint();

    public MeasuredLineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(1);
        mLinePaint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Lines are drawn after the children, so they lie on top of the cells.
        super.dispatchDraw(canvas);
        int count = getChildCount();
        int columns = getNumColumns();
        // A column count of 0 or less would break the divisions below.
        if (count == 0 || columns <= 0) {
            return;
        }
        // Rounded up: 7 cells in 3 columns make 3 rows.
        int rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            // With 3 columns, cells 2, 5 and 8 end their rows and get no right line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
            // With 7 cells in 3 columns, cells 0 to 5 get a bottom line and cell 6 does not.
            if (i / columns < rows - 1) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
        }
    }
}
