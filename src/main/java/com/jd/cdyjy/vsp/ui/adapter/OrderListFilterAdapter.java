/*
 * Lists order filter options as checkable rows, each bound from an OrderFilter's desc and selected
 * flag. updateSelector makes one option the only selected one and redraws the list.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.utils.LogUtils;

/**
 * Order filter Type
 */

public class OrderListFilterAdapter extends VHAdapter {

    public OrderListFilterAdapter(Activity context) {
        super(context);
    }

    @Override protected View createItemView(int position, ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_filter, viewGroup, false);
        return view;
    }

    @Override protected VH createViewHolder(int position) {
        return new FilterVH();
    }

    /**
     * Every item must be an OrderFilter. Example: index 2 in a list of four leaves only the third
     * item selected; an index outside 0 to size-1 clears every selection.
     */
    public void updateSelector(int index) {

        for (int i = 0; i < items().size(); i++) {
            OrderFilter order = (OrderFilter) items().get(i);
            if (index == i) {
                order.selected = true;
            } else {
                order.selected = false;
            }
        }

        notifyDataSetChanged();
    }

    private class FilterVH extends VH {
        CheckedTextView mFilterStatus;

        @Override public void setupViewItem(View v, int position) {
            mFilterStatus = (CheckedTextView) v.findViewById(R.id.filter_order_status);
        }

        @Override public void fillViewItem(Object obj, int position) {

            OrderFilter order = (OrderFilter) obj;
            // Any exception while setting the text or the check state is logged, and the row keeps
            // whatever it showed before.
            try {
                mFilterStatus.setText(order.desc);
                mFilterStatus.setChecked(order.selected);

            } catch (Exception e) {
                LogUtils.e("TK", "----------------------e = " + e.toString());
            }
        }
    }

    /**
     * status is carried for callers; this adapter reads only desc and selected.
     */
    public static class OrderFilter {
        public String desc;
        public int status;
        public boolean selected;
    }
}
