/*
 * Lists a product's gifts and appendix items in a RecyclerView and opens the detail screen of a
 * tapped item. Each holder tags its row with itself and sends clicks to the adapter, so onClick
 * reads back the GiftInfo bound last to that row. Binding picks a label from the item's type and
 * joins the item's name and condition into the content line.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.ui.activity.ProductDetailActivity;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import java.util.ArrayList;

public class GiftAppendixRecyclerAdapter extends RecyclerView.Adapter<GiftAppendixRecyclerAdapter.GiftAppendixHolder> implements View.OnClickListener{
    private Context mContext;
    /**
     * Holds GiftInfo objects; bind casts each element, so any other type fails there. setItems
     * replaces this list without notifying the RecyclerView.
     */
    private ArrayList<Object> mItems = new ArrayList<>();

    public GiftAppendixRecyclerAdapter(Context ctx) {
        mContext = ctx;
    }

    @Override
    public GiftAppendixHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gift_appendix, parent, false);
        return new GiftAppendixHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftAppendixHolder holder, int position) {
        EntityProductDetail.ProductInfo.GiftInfo giftInfo = (EntityProductDetail.ProductInfo.GiftInfo) mItems.get(position);
        holder.mGiftInfo = giftInfo;
        // Type "1" gets the appendix label and "2" the gift label; any other type leaves the
        // indicator text unchanged.
        if(giftInfo.type.equals("1")){
            holder.mIndicator.setText(mContext.getString(R.string.product_detail_activity_appendix_tip));
        }else if(giftInfo.type.equals("2")){
            holder.mIndicator.setText(mContext.getString(R.string.product_detail_activity_gift_tip));
        }
        // Name and condition are joined with no separator between them.
        holder.mContent.setText(giftInfo.skuName + giftInfo.condition);
    }

    public void setItems(ArrayList<Object> list) {
        mItems = list;
    }

    public ArrayList<Object> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mItems != null ? mItems.size() : 0;

    }

    @Override
    public void onClick(View v) {
        // The row's tag is its holder, set in the holder constructor.
        GiftAppendixHolder holder = (GiftAppendixHolder) v.getTag();
        EntityProductDetail.ProductInfo.GiftInfo info = holder.mGiftInfo;
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        intent.putExtra("skuId", info.skuId);
        intent.putExtra("skuName", info.skuName);
        // Prices are passed empty, and the area comes from the stored "address" preference.
        intent.putExtra("realPrice", "");
        intent.putExtra("originalPrice", "");
        intent.putExtra("sourceType", "ProductDetailFragment");
        intent.putExtra("sourceValue", "android");
        intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
        mContext.startActivity(intent);
        ((Activity)mContext).finish();
    }

    public class GiftAppendixHolder extends RecyclerView.ViewHolder {
        private TextView mContent;
        private TextView mIndicator;
        EntityProductDetail.ProductInfo.GiftInfo mGiftInfo;
        public GiftAppendixHolder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            mIndicator = (TextView) itemView.findViewById(R.id.indicator);
            mContent = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(GiftAppendixRecyclerAdapter.this);
        }
    }

}
