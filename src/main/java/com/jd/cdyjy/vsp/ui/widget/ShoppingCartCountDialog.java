/*
 * Shows a count field with minus, plus, confirm and cancel buttons, and routes all four clicks to
 * onClick. Every read of the field goes through getCount, which clamps to mMin..mMax, so plus and
 * minus cannot step past the bounds and the listener only ever gets a clamped count. The bounds
 * are read at each getCount call, so changing them affects only later reads.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jd.cdyjy.vsp.R;

/**
 * 购物车输入商品数量的对话框。确认时数量限制在 min 与 max 之间。
 */
public class ShoppingCartCountDialog extends Dialog implements View.OnClickListener {

    public interface OnConfirmListener {
        void onConfirm(int count);
    }

    private EditText mCountView;
    private int mMin = 1;
    private int mMax = 999;
    private OnConfirmListener mListener;

    public ShoppingCartCountDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_shopping_cart_count);
        mCountView = (EditText) findViewById(R.id.dialog_count);
        findViewById(R.id.dialog_minus).setOnClickListener(this);
        findViewById(R.id.dialog_plus).setOnClickListener(this);
        findViewById(R.id.dialog_confirm).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    public void setMin(int min) {
        mMin = min;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setCount(int count) {
        mCountView.setText(String.valueOf(count));
        // Moves the cursor to the end of the new text so further typing appends.
        mCountView.setSelection(mCountView.getText().length());
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    /** 输入的数量，空或非数字按 min 计，并限制在 min 与 max 之间 */
    public int getCount() {
        int count;
        try {
            count = TextUtils.isEmpty(mCountView.getText()) ? mMin : Integer.parseInt(mCountView.getText().toString());
        } catch (NumberFormatException e) {
            count = mMin;
        }
        // Clamping happens after parsing. With min 1 and max 999, "0" gives 1 and "5000" gives
        // 999, and a number beyond int range throws NumberFormatException and falls back to min.
        // If min exceeds max, min wins because it is applied last.
        return Math.max(mMin, Math.min(mMax, count));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_minus) {
            // From 1 with min 1 the count stays 1; the field is rewritten even when the value is
            // unchanged, which also replaces unparsable text with the clamped number.
            setCount(Math.max(mMin, getCount() - 1));
        } else if (id == R.id.dialog_plus) {
            setCount(Math.min(mMax, getCount() + 1));
        } else if (id == R.id.dialog_confirm) {
            if (mListener != null) {
                // The listener runs before dismiss, while the dialog and its field are still
                // showing.
                mListener.onConfirm(getCount());
            }
            dismiss();
        } else if (id == R.id.dialog_cancel) {
            dismiss();
        }
    }
}
