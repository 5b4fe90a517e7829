/*
 * Inflates a minus, value and plus view into itself and keeps mValue within mMinLimit..mMaxLimit.
 * Every change, whether from a click or a direct call, goes through setValue, which clamps,
 * refreshes the text and button enablement, and notifies the listener.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;

/**
 * 数量控件：减号、数量、加号；数量保持在最小值与最大值之间
 */
public class CountControlLayout extends LinearLayout implements View.OnClickListener {

    public interface ValueChangedListener {
        void onValueChanged(View view, int value);
    }

    private TextView mMinusView;
    private TextView mValueView;
    private TextView mPlusView;
    private int mMinLimit = 1;
    private int mMaxLimit = Integer.MAX_VALUE;
    private int mValue = 1;
    private ValueChangedListener mListener;

    public CountControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_count_control, this, true);
        mMinusView = (TextView) findViewById(R.id.count_minus);
        mValueView = (TextView) findViewById(R.id.count_value);
        mPlusView = (TextView) findViewById(R.id.count_plus);
        mMinusView.setOnClickListener(this);
        mPlusView.setOnClickListener(this);
        refresh();
    }

    /**
     * Holds one listener at a time; a new one replaces the old.
     */
    public void registListener(ValueChangedListener listener) {
        mListener = listener;
    }

    public void unRegistListener() {
        mListener = null;
    }

    /**
     * Neither limit setter re-clamps mValue or refreshes the buttons; that waits for the next
     * setValue.
     */
    public void setMinLimit(int minLimit) {
        mMinLimit = minLimit;
    }

    public void setMaxLimit(int maxLimit) {
        mMaxLimit = maxLimit;
    }

    /** Sets the count, kept within the limits, and tells the listener. */
    public void setValue(int value) {
        // Example: with limits 1..5, setValue(9) gives min(5,9) = 5, then max(1,5) = 5. If the
        // minimum exceeds the maximum, the result is the minimum. The listener is called even when
        // the value doesn't change.
        mValue = Math.max(mMinLimit, Math.min(mMaxLimit, value));
        refresh();
        if (mListener != null) {
            mListener.onValueChanged(this, mValue);
        }
    }

    @Override
    public void onClick(View v) {
        // The guards make a click at a limit do nothing, with no listener call.
        if (v == mMinusView && mValue > mMinLimit) {
            setValue(mValue - 1);
        } else if (v == mPlusView && mValue < mMaxLimit) {
            setValue(mValue + 1);
        }
    }

    private void refresh() {
        mValueView.setText(String.valueOf(mValue));
        mMinusView.setEnabled(mValue > mMinLimit);
        mPlusView.setEnabled(mValue < mMaxLimit);
    }
}
