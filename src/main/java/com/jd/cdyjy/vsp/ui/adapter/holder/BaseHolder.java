/*
 * Holds the view fields shared by the list rows, namely the content container, title, icon and
 * description. It wires the context's click listeners onto those views. Subclasses call
 * initListener after construction to attach listeners and bindData on every bind; both can be
 * overridden and extended. Any of the views may be absent from a layout, and the listener helpers
 * skip null views or a null context.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.activity.IContext;
import com.jd.cdyjy.vsp.utils.TextViewUtils;

/**
 * 列表item holder基类
 *
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder {

    public View mMainView;

    public TextView mTvTitle;

    public ImageView mIcon;
    public TextView mTvDesc;

    public BaseHolder(final View itemView) {
        super(itemView);

        // Subclasses may reassign this, and the listener wiring and tags follow whatever view it
        // ends up pointing at.
        mMainView = itemView.findViewById(R.id.divContent);

        mTvTitle = (TextView) itemView.findViewById(R.id.title);
        mIcon = (ImageView) itemView.findViewById(R.id.icon);
        mTvDesc = (TextView) itemView.findViewById(R.id.desc);
    }

    public void initListener(IContext context) {
        onClickListener(mMainView, context);
    }

    /**
     * This is final, so every holder attaches the single listener the context provides and never a
     * listener of its own.
     */
    protected final void onClickListener(View v, IContext context) {
        if (v != null && context != null) {
            v.setOnClickListener(context.getOnClickListener());
        }
    }

    protected final void onLongClickListener(View v, IContext context) {
        if (v != null && context != null) {
            v.setOnLongClickListener(context.getOnLongClickListener());
        }
    }

    public void bindData(BaseHolderBean app) {
        if (null != mMainView) {
            // The bean and adapter position go onto the view that initListener wires to the
            // context's listener, so both are at hand from the clicked view. The position is
            // RecyclerView.NO_POSITION (-1) if the holder is not yet laid out.
            mMainView.setTag(R.id.tag, app);
            mMainView.setTag(R.id.tag_postion, getAdapterPosition());
        }
        TextViewUtils.setTextViewVisibleIfPossiable(mTvTitle, app.title());
        TextViewUtils.setTextViewVisibleIfPossiable(mTvDesc, app.desc());
    }
}
