/*
 * Keeps the count only as text in the edit field, between mMin 1 and mMax 999, and carries the
 * item id and sku id it belongs to. plus and minus step within those limits, while setCount writes
 * any number unchecked. onConfirm writes the dialog's count and passes it, with the ids, to the
 * listener.
 */
package com.jd.cdyjy.vsp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jd.cdyjy.vsp.R;

/**
 * 购物车商品数量控件：减号、数量、加号。数量在 min 与 max 之间；点击由外部的监听处理，
 * 数量对话框确认后通过 OnCountChangedListener 通知新的数量。
 */
public class Ontrol extends LinearLayout implements ShoppingCartCountDialog.OnConfirmListener {

    public interface OnCountChangedListener {
        void OnCountChanged(int count, long id, String skuId);
    }

    private EditText mCountView;
    private int mMin = 1;
    private int mMax = 999;
    /**
     * Stays -1 until setItemId is called.
     */
    private long mItemId = -1;
    private String mSkuId;
    private OnCountChangedListener mListener;

    public Ontrol(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_ontrol, this, true);
        mCountView = (EditText) findViewById(R.id.count);
        // Starts at the minimum, so getCount can parse the field right away.
        setCount(mMin);
    }

    /** 点击监听设在减号、数量和加号上 */
    @Override
    public void setOnClickListener(OnClickListener l) {
        // super is not called, so a click on the layout itself has no listener.
        findViewById(R.id.minus).setOnClickListener(l);
        findViewById(R.id.plus).setOnClickListener(l);
        mCountView.setOnClickListener(l);
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        mListener = listener;
    }

    public void setCount(int count) {
        mCountView.setText(String.valueOf(count));
    }

    public int getCount() {
        // Throws NumberFormatException if the field holds no whole number, for example when it is
        // empty.
        return Integer.parseInt(mCountView.getText().toString());
    }

    public void plus() {
        if (getCount() < mMax) {
            setCount(getCount() + 1);
        }
    }

    public void minus() {
        if (getCount() > mMin) {
            setCount(getCount() - 1);
        }
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }

    public long getItemId() {
        return mItemId;
    }

    public void setItemId(long itemId) {
        mItemId = itemId;
    }

    public String getSkuId() {
        return mSkuId;
    }

    public void setSkuId(String skuId) {
        mSkuId = skuId;
    }

    @Override
    public void onConfirm(int count) {
        // Not clamped to mMin..mMax; the listener gets the same count.
        setCount(count);
        if (mListener != null) {
            mListener.OnCountChanged(count, mItemId, mSkuId);
        }
    }
}
