/*
 * Extends BaseRecyclerViewAdapter so that every data list it receives ends with a footer item,
 * whose status drives the footer row. The constructor registers item_footer for view type 2, which
 * is the type given to the footer bean. setData and addData first take the footer out of mData,
 * then pass the base class a copy of the new list with the footer appended. footerSatus updates
 * the status and redraws the last row.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.adapter.holder.BaseHolder;
import com.jd.cdyjy.vsp.ui.adapter.holder.HolderFooterBean;
import com.jd.cdyjy.vsp.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加底部
 */
public class RecyclerViewFooterAdapter extends BaseRecyclerViewAdapter {

    public static interface FooterStatus {
        //无底部
        public static final int DISABLE = 0;
        //底部正常状态
        public static final int NORMAL = 1;
        //底部加载更多
        public static final int LOADING = 2;
        //网络错误
        public static final int ERROR = 3;
        //底部暂无更多数据
        public static final int END = 4;
    }

    private HolderFooterBean mFooter;

    public RecyclerViewFooterAdapter(SparseArray<Integer> mHolderArray) {
        super(mHolderArray);
        if (mFooter == null) {
            mFooter = new HolderFooterBean();
            mFooter.viewType = 2;
        }
        mHolderArray.put(2, R.layout.item_footer);
    }

    private void safeCheck() {
        // Removing the footer first keeps addData from leaving an earlier footer in the middle of
        // the list when new rows follow it.
        CollectionUtils.remove(mData, mFooter);
    }

    public int footerSatus() {
        return mFooter.status;
    }

    public void footerSatus(int status) {
        mFooter.status = status;
        // This redraws the last position, which is the footer only while it stays at the end,
        // where setData and addData place it.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public void addData(List addtional) {
        safeCheck();
        // Copying leaves the caller's list unchanged when the footer is appended.
        List dirtyList = new ArrayList(addtional);
        dirtyList.add(mFooter);
        super.addData(dirtyList);
    }

    @Override
    protected BaseHolder getHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = super.getHolder(parent, viewType);
        return holder;

    }

    @Override
    public void setData(List data) {
        safeCheck();
        List dirtyList = new ArrayList(data);
        dirtyList.add(mFooter);
        super.setData(dirtyList);
    }


}
