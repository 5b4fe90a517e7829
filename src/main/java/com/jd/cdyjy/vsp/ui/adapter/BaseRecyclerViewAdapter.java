/*
 * Generic RecyclerView adapter whose rows are BaseHolderBean items. Each bean's viewType picks a
 * layout id from the SparseArray given to the constructor, and HolderFactory builds the BaseHolder
 * for that layout. New holders receive the registered IContext through initListener, and each bind
 * passes the bean at that position to bindData. The data list starts as the shared immutable
 * Collections.emptyList() and becomes a growable ArrayList only when addData first needs one.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jd.cdyjy.vsp.ui.activity.IContext;
import com.jd.cdyjy.vsp.ui.adapter.holder.BaseHolder;
import com.jd.cdyjy.vsp.ui.adapter.holder.BaseHolderBean;
import com.jd.cdyjy.vsp.ui.adapter.holder.HolderFactory;
import com.jd.cdyjy.vsp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseRecyclerViewAdapter extends RecyclerView.Adapter<BaseHolder> {
    protected List<BaseHolderBean> mData;
    private IContext mContext;
    /**
     * Maps view type to layout id. Every viewType a bean can carry needs an entry here, because
     * getHolder unboxes the looked-up value and a missing key yields null.
     */
    private SparseArray<Integer> mHolderArray;

    public List<BaseHolderBean> getData() {
        return mData;
    }

    public void registerContext(IContext context) {
        this.mContext = context;
    }

    /**
     * the key is holder viewType
     * the value is holder layoutId
     *
     * @param holderTypeLayoutIdArray
     */
    public BaseRecyclerViewAdapter(SparseArray<Integer> holderTypeLayoutIdArray) {
        mHolderArray = holderTypeLayoutIdArray;
        mData = Collections.emptyList();
    }

    /**
     * 设置数据
     */
    public void setData(List data) {
        // Keeps the caller's list itself rather than a copy, so later addData, clear and remove
        // calls change that list. A null argument becomes the empty placeholder.
        mData = data;
        if (mData == null) {
            mData = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    /**
     * 清除适配数据
     */
    public boolean clear() {
        if (CollectionUtils.isListEmpty(mData)) {
            return false;
        }

        // Empties the current list in place, which also empties a list passed in through setData.
        // The adapter then falls back to the placeholder.
        mData.clear();
        mData = Collections.emptyList();

        notifyDataSetChanged();
        return true;
    }

    /**
     * 增加数据
     *
     * @param additional BaseHolderBean List
     */
    public void addData(List additional) {
        // The identity check works because Collections.emptyList() returns one shared instance,
        // the same one the constructor, setData and clear store. That instance cannot be added to,
        // so it is replaced first.
        if (mData == Collections.<BaseHolderBean>emptyList()) {
            mData = new ArrayList<BaseHolderBean>();
        }

        mData.addAll(additional);
        notifyDataSetChanged();
    }

    /**
     * 只支持更新BaseHolderBean
     *
     * @param bundleBean
     * @param postion
     */
    public void changeDataAtPostion(BaseHolderBean bundleBean, int postion) {
        // Positions at or past the end are ignored. Removing and then adding at the same index
        // keeps the size, and only that row is refreshed.
        if (mData != null && mData.size() > postion) {
            mData.remove(postion);
            mData.add(postion, bundleBean);
            notifyItemChanged(postion);
        }
    }

    /**
     * 移除指定位置的数据
     *
     * @param postion
     */
    public void removeDateAtPostion(int postion) {
        if (mData != null && mData.size() > postion) {
            mData.remove(postion);
            notifyItemRemoved(postion);
        }
    }

    public BaseHolderBean holderBean(int postion) {
        final Object objectAtPosition = CollectionUtils.objectAtIndex(mData, postion);
        return (BaseHolderBean) objectAtPosition;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        BaseHolderBean holderBean = holderBean(position);
        if (null != holderBean) {
            return holderBean.viewType;
        }

        // Falls back to RecyclerView's default view type 0 when no bean is found at that position.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int pos) {
        holder.bindData(mData.get(pos));
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = getHolder(parent, viewType);
        // registerContext must run before the first holders are created, otherwise they receive
        // null. releaseResource resets it to null for any holders made afterwards.
        holder.initListener(mContext);
        return holder;
    }

    protected BaseHolder getHolder(ViewGroup parent, int viewType) {
        int widget = mHolderArray.get(viewType).intValue();
        return HolderFactory.getHolderForWidget(parent, widget);
    }

    public void releaseResource() {
        mContext = null;
    }
}
