/*
 * Shows dictionary entries as filter chips in a RecyclerView: an entry whose mClassType is "-1" is
 * drawn as a heading, and every other entry is drawn as a chip styled by its mIsCheck flag.
 * getItemViewType separates the two kinds, and onCreateViewHolder inflates a layout for each kind.
 * onBindViewHolder writes each row's position into the item view's tag, so the click listener
 * built once per holder reports the row it currently shows. When the adapter is attached to a
 * grid, a span lookup makes heading rows fill a whole row while chips take one cell each.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.DictAllDataList;

import java.util.ArrayList;
import java.util.List;

public class OrderListFilterRvAdapter extends RecyclerView.Adapter<OrderListFilterRvAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The list is held by reference, not copied; setItems swaps it and redraws every row.
     */
    private List<DictAllDataList> mItems;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public OrderListFilterRvAdapter(Context context, List<DictAllDataList> items,
                                    OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.mContext = context;
        this.mItems = items;
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<DictAllDataList> list) {
        this.mItems = list;
        this.notifyDataSetChanged();
    }

    @Override
    public OrderListFilterRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        // Type 1 is what getItemViewType returns for "-1" entries, so this branch builds headings
        // from the item_order_dict_label layout.
        if (viewType == 1) {
            View viewLabel = mInflater.inflate(R.layout.item_order_dict_label, parent, false);
            viewHolder = new ViewHolder(viewLabel);
            viewLabel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnRecyclerItemClickListener != null) {

                    }
                }
            });
        } else {
            View view = mInflater.inflate(R.layout.item_order_dict, parent, false);
            viewHolder = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnRecyclerItemClickListener != null) {
                        // The tag is read at click time rather than captured here, because a
                        // recycled holder gets a new position in onBindViewHolder while keeping
                        // this listener.
                        mOnRecyclerItemClickListener.onItemClick(view, (Integer) view.getTag());
                    }
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OrderListFilterRvAdapter.ViewHolder holder, int position) {
        // The tag is set before the bounds check, so even a row with no data carries its position
        // for the click listener.
        holder.itemView.setTag(position);
        if (mItems != null && mItems.size() > position) {
            holder.tvName.setText(mItems.get(position).mDesc);
            // Heading rows only get their text; their look comes from the label layout, so
            // recoloring is skipped for them.
            if (!"-1".equals(mItems.get(position).mClassType)) {
                if (mItems.get(position).mIsCheck) {
                    // Selected chips use dict_label_sel_shape with the highlight text color, and
                    // unselected ones get black text and dict_label_shape. Both branches set color
                    // and background, so a recycled view keeps no earlier style.
                    holder.tvName.setBackgroundResource(R.drawable.dict_label_sel_shape);
                    holder.tvName.setTextColor(Color.parseColor("#e97518"));
                } else {
                    holder.tvName.setTextColor(Color.parseColor("#000000"));
                    holder.tvName.setBackgroundResource(R.drawable.dict_label_shape);
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, mClassType "-1" gives 1 (heading), and "3" or null gives 2, since equals on
        // the literal tolerates null.
        return "-1".equals(mItems.get(position).mClassType) ? 1 : 2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The lookup is installed only if the grid manager is already set when the adapter is
        // attached; a manager set later keeps its default one-cell spans.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // With a span count of 4, a heading returns 4 and fills its own row, while
                    // each chip returns 1, so four chips share a row.
                    return getItemViewType(position) == 1 ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public interface OnRecyclerItemClickListener {
        public void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    public static class ViewHolderLabel extends RecyclerView.ViewHolder {
        private TextView tvName;

        public ViewHolderLabel(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
