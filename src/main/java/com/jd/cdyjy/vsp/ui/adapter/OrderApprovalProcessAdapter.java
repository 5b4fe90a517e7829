/*
 * Draws an order's approval flow as a vertical list of nodes, each with an icon, a name line, a
 * deal time and connector views above and below. Each holder records the layout's original
 * visibility, icon and colours when it is created. Every bind restores these before applying the
 * node status and the first-row and last-row rules, so a recycled row does not carry another
 * node's styling. Clicks go to the listener given at construction, with the position read from the
 * row's tag.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityOrderApprovalProcess;
import com.jd.cdyjy.vsp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批流程适配器
 */

public class OrderApprovalProcessAdapter extends RecyclerView.Adapter<OrderApprovalProcessAdapter.ViewHolder> {
    private Context mContext;
    /**
     * May be null, in which case getItemCount reports 0. setItems replaces the list and calls
     * notifyDataSetChanged, so the list redraws at once.
     */
    private List<EntityOrderApprovalProcess.nodeList> mItems;

    private LayoutInflater mInflater;

    /**
     * May be null, in which case clicks are ignored.
     */
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public OrderApprovalProcessAdapter(Context ctx, List<EntityOrderApprovalProcess.nodeList> list, OnRecyclerItemClickListener onRecyclerItemClickListener) {
        mContext = ctx;
        mItems = list;
        mOnRecyclerItemClickListener = onRecyclerItemClickListener;
        mInflater = LayoutInflater.from(ctx);
    }

    public void setItems(ArrayList<EntityOrderApprovalProcess.nodeList> list) {
        mItems = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_order_approval_process, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // One listener is made per created row. It reads the position from the tag set in
        // onBindViewHolder, so it reports the position from the row's latest bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerItemClickListener != null) {
                    mOnRecyclerItemClickListener.onItemClick(view, (Integer) view.getTag());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set on every bind, before the null check, because the click listener unboxes this tag
        // and a missing one would fail.
        holder.itemView.setTag(position);
        if (mItems != null) {
            EntityOrderApprovalProcess.nodeList entity = mItems.get(position);
            String name = entity.nodeName;
            // Example: nodeName "Manager", pin "u01" and status name "Approved" give "Manager:u01
            // Approved"; an empty pin drops its part, giving "Manager   Approved".
            if (entity.currentApprovePin != null && entity.currentApprovePin.length() > 0) {
                name = name + ":" + entity.currentApprovePin;
            }
            if (entity.approvalStatusName != null && entity.approvalStatusName.length() > 0) {
                name = name + "   " + entity.approvalStatusName;
            }
            holder.tvName.setText(name);
            holder.tvDate.setText(DateUtils.formatLongToString(entity.dealTime));
            holder.vTop.setVisibility(View.VISIBLE);
            holder.vLine.setVisibility(View.VISIBLE);
            holder.vBottom1.setVisibility(holder.vBottom1Default);
            holder.vBottom2.setVisibility(holder.vBottom2Default);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageDrawable(holder.ivIconDefault);
            holder.vTop.setBackgroundColor(holder.vTopColorDefault);
            holder.vBottom1.setBackgroundColor(holder.vBottom1ColorDefault);
            holder.tvName.setTextColor(holder.tvNameColorsDefault);
            // Status 1 and status 2 both hide the date. Other statuses keep the layout's date,
            // icon and colours, restored above, so a recycled view does not keep them.
            if (entity.nodeStatus == 1) {
                holder.ivIcon.setImageResource(R.drawable.order_approval_processceng_end_curr);
                holder.vBottom1.setVisibility(View.VISIBLE);
                holder.vBottom2.setVisibility(View.GONE);
                // Both status branches paint the first lower connector the same gray and hide the
                // second lower connector.
                holder.vBottom1.setBackgroundColor(Color.parseColor("#999999"));
                holder.tvDate.setVisibility(View.GONE);
            }
            // Status 2 goes further than status 1, also graying the top connector and the name
            // text.
            if (entity.nodeStatus == 2) {
                holder.ivIcon.setImageResource(R.drawable.order_approval_processceng_ed);
                holder.vTop.setBackgroundColor(Color.parseColor("#999999"));
                holder.vBottom1.setVisibility(View.VISIBLE);
                holder.vBottom2.setVisibility(View.GONE);
                holder.vBottom1.setBackgroundColor(Color.parseColor("#999999"));
                holder.tvDate.setVisibility(View.GONE);
                holder.tvName.setTextColor(Color.parseColor("#999999"));
            }
            if (position == 0) {
                // INVISIBLE keeps the top connector's space on the first row while hiding it.
                holder.vTop.setVisibility(View.INVISIBLE);
            }
            // With one item both the top and bottom rules apply. Connectors are restored earlier
            // in the bind, so a recycled view does not keep hidden connectors.
            if (position == mItems.size() - 1) {
                // On the last row both lower connectors and the line are removed with GONE, so
                // nothing extends below the final node.
                holder.vBottom2.setVisibility(View.GONE);
                holder.vBottom1.setVisibility(View.GONE);
                holder.vLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View vTop;
        private View vBottom1;
        private View vBottom2;
        private ImageView ivIcon;
        private TextView tvName;
        private TextView tvDate;
        private View vLine;
        private int vBottom1Default;
        private int vBottom2Default;
        private Drawable ivIconDefault;
        private int vTopColorDefault;
        private int vBottom1ColorDefault;
        private ColorStateList tvNameColorsDefault;

        public ViewHolder(View itemView) {
            super(itemView);
            vTop = itemView.findViewById(R.id.v_top);
            vBottom1 = itemView.findViewById(R.id.v_bottom1);
            vBottom2 = itemView.findViewById(R.id.v_bottom2);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDate = (TextView) itemView.findViewById(R.id.tv_date);
            vLine = itemView.findViewById(R.id.v_line);
            // Defaults are read right after inflation, before any bind, so they are the layout's
            // own values that each bind restores.
            vBottom1Default = vBottom1.getVisibility();
            vBottom2Default = vBottom2.getVisibility();
            ivIconDefault = ivIcon.getDrawable();
            // These casts require v_top and v_bottom1 to have plain colour backgrounds in the
            // layout; any other drawable throws ClassCastException here.
            vTopColorDefault = ((ColorDrawable) vTop.getBackground()).getColor();
            vBottom1ColorDefault = ((ColorDrawable) vBottom1.getBackground()).getColor();
            tvNameColorsDefault = tvName.getTextColors();
        }
    }

    /**
     * Receives the clicked row view and its position as of its last bind.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }
}
