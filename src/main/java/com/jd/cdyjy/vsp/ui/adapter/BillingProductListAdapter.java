/*
 * Shows the SKUs of a settlement order in a RecyclerView, one item_billing_product row per Sku.
 * Each row has an image, a name, a count, a price whose integer part is drawn larger, a stock hint
 * chosen from stockStatus, and inline rows for gift and appendix entries. The adapter is the click
 * listener for every row and every inline row. onClick tells them apart by view id and opens
 * ProductDetailActivity, finding a row's Sku through the position saved on its holder at bind
 * time. Holders are recycled, so each bind resets the tip text, the stock image and both inline
 * layouts before filling them.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntitySettlement;
import com.jd.cdyjy.vsp.ui.activity.ProductDetailActivity;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.StringUtils;

import java.util.ArrayList;

public class BillingProductListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private static final String TAG = BillingProductListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * setItems replaces this by reference. After that call it is the caller's list, and addItems
     * and clear modify it.
     */
    private ArrayList<EntitySettlement.OrderInfo.Sku> mItems = new ArrayList<EntitySettlement.OrderInfo.Sku>();

    public BillingProductListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartNormalHolder(LayoutInflater.from(mContext).inflate(R.layout.item_billing_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CartNormalHolder cartNormalHolder = (CartNormalHolder) holder;
        EntitySettlement.OrderInfo.Sku sku = mItems.get(position);

        // Saved so onClick can find this row's Sku. It is refreshed only when the row is bound
        // again.
        cartNormalHolder.mPosition = position;

        // icon
        ImageLoaderUtils.displayImage(mContext, sku.wareImage, cartNormalHolder.mProductImage, R.drawable.default_image);

        // skuname
        cartNormalHolder.mProductName.setText(sku.skuName);

        // price
        if (sku.price == null) {
            LogUtils.e(TAG, "skuId " + sku.skuId + " price is null");
            cartNormalHolder.mProductPrice.setText(R.string.tips_sku_no_price);
        } else {
            // A price that StringUtils.isDecimal rejects shows the same no-price text as a null
            // price.
            if (!StringUtils.isDecimal(sku.price)) {
                cartNormalHolder.mProductPrice.setText(R.string.tips_sku_no_price);
            } else {
                // The spans assume the formatted text is one leading character followed by price,
                // so symbol_dot at index d of price sits at d + 1 here. For price "12.50" with
                // symbol_dot at index 2, 10sp covers [0,1), 15sp covers [1,3) for "12", and 10sp
                // covers index 3 to the end. When symbol_dot is not found, no spans are set.
                SpannableStringBuilder ssb = new SpannableStringBuilder(String.format(mContext.getString(R.string.symbol_money), sku.price));
                int indexOfDec = sku.price.indexOf(mContext.getString(R.string.symbol_dot));
                if (-1 != indexOfDec) {
                    ssb.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AbsoluteSizeSpan(15, true), 1, indexOfDec + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new AbsoluteSizeSpan(10, true), indexOfDec + 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                cartNormalHolder.mProductPrice.setText(ssb);
            }
        }

        // tips
        cartNormalHolder.mProductTips.setText("");
        // Hidden first so a recycled holder does not keep the previous row's hint or stock image.
        // Only the matching case below shows one again.
        cartNormalHolder.mProductTips.setVisibility(View.GONE);
        cartNormalHolder.mProductStock.setVisibility(View.GONE);
        // stockStatus is a string parsed here. A null or non-numeric value throws
        // NumberFormatException during the bind.
        int stockStatus = Integer.valueOf(sku.stockStatus);
        cartNormalHolder.mProductNum.setText("x" + sku.num);
        // Codes 33, 39 and 40 show the item's stockDesc, 36 shows a fixed tip, and 34 shows the
        // sold-out image. Any other code leaves both views hidden.
        switch (stockStatus) {
            case 33:
            case 39:
            case 40:
                cartNormalHolder.mProductTips.setText(sku.stockDesc);
                cartNormalHolder.mProductTips.setVisibility(View.VISIBLE);

                break;
            case 36:
                cartNormalHolder.mProductTips.setText(R.string.tips_sku_book);
                cartNormalHolder.mProductTips.setVisibility(View.VISIBLE);

                break;
            case 34:
                cartNormalHolder.mProductStock.setImageResource(R.drawable.soldout_image);
                cartNormalHolder.mProductStock.setVisibility(View.VISIBLE);

                break;
            default:
        }

        // show gift and sku layout
        cartNormalHolder.mGiftLayout.removeAllViews();
        // Both inline layouts are cleared on every bind, because rows added for the previous item
        // would otherwise pile up.
        cartNormalHolder.mAppendixLayout.removeAllViews();
        if (sku.giftInfo != null && sku.giftInfo.size() > 0) {
            LinearLayout linearLayout;
            TextView textView;
            EntitySettlement.OrderInfo.Sku.Info gi;

            for (int i = 0; i < sku.giftInfo.size(); i++) {
                gi = sku.giftInfo.get(i);
                if (TextUtils.isEmpty(gi.type)) {
                    // An entry with an empty type stops the loop, so no later entries are shown,
                    // even ones that have a type.
                    break;
                }

                // Type "2" goes into the gift layout and type "1" into the appendix layout, and
                // any other type is skipped. Both kinds get the id R.id.gift and carry their Info
                // as tag, so onClick handles them the same way.
                if ("2".equals(gi.type)) {
                    // gift
                    linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_gift, cartNormalHolder.mGiftLayout, false);
                    linearLayout.setOnClickListener(this);
                    linearLayout.setId(R.id.gift);
                    linearLayout.setTag(gi);
                    // Inserted at index 0, so entries appear in the reverse of their list order.
                    cartNormalHolder.mGiftLayout.addView(linearLayout, 0);

                    textView = (TextView) linearLayout.findViewById(R.id.gift_name);
                    textView.setText("[" + mContext.getString(R.string.product_detail_activity_gift_tip) + "]" + gi.skuName);
                    textView = (TextView) linearLayout.findViewById(R.id.gift_num);
                    textView.setText("x" + gi.num);
                } else if ("1".equals(gi.type)) {
                    // sku
                    linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_gift, cartNormalHolder.mGiftLayout, false);
                    linearLayout.setOnClickListener(this);
                    linearLayout.setId(R.id.gift);
                    linearLayout.setTag(gi);
                    cartNormalHolder.mAppendixLayout.addView(linearLayout, 0);

                    textView = (TextView) linearLayout.findViewById(R.id.gift_name);
                    textView.setText("[" + mContext.getString(R.string.product_detail_activity_appendix_tip) + "]" + gi.skuName);
                    textView = (TextView) linearLayout.findViewById(R.id.gift_num);
                    textView.setText("x" + gi.num);
                }
            }
        }
        // Each layout is shown only when this bind added at least one child to it.
        if (cartNormalHolder.mGiftLayout.getChildCount() > 0) {
            cartNormalHolder.mGiftLayout.setVisibility(View.VISIBLE);
        } else {
            cartNormalHolder.mGiftLayout.setVisibility(View.GONE);
        }

        if (cartNormalHolder.mAppendixLayout.getChildCount() > 0) {
            cartNormalHolder.mAppendixLayout.setVisibility(View.VISIBLE);
        } else {
            cartNormalHolder.mAppendixLayout.setVisibility(View.GONE);
        }
    }

    public void setItems(ArrayList<EntitySettlement.OrderInfo.Sku> items) {
        // When a different list is passed, the old list is emptied before it is dropped. Passing
        // the current list only refreshes the view.
        if (mItems != items) {
            mItems.clear();
        }
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces rather than appends: the current contents are cleared and items are copied into the
     * same list.
     */
    public void addItems(ArrayList<EntitySettlement.OrderInfo.Sku> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    private class CartNormalHolder extends RecyclerView.ViewHolder {
        public ImageView mProductImage;
        public TextView mProductName;
        public TextView mProductPrice;
        public TextView mProductTips;
        public ImageView mProductStock;

        public TextView mProductNum;
        public LinearLayout mGiftLayout, mAppendixLayout;
        public int mPosition;

        public CartNormalHolder(View itemView) {
            super(itemView);
            // The whole row sends clicks to onClick, which finds this holder again through the
            // tag.
            itemView.setOnClickListener(BillingProductListAdapter.this);
            itemView.setTag(this);

            mProductImage = (ImageView) itemView.findViewById(R.id.product_pic);
            mProductTips = (TextView) itemView.findViewById(R.id.sku_tips);
            mProductStock = (ImageView) itemView.findViewById(R.id.sku_stock);
            mProductName = (TextView) itemView.findViewById(R.id.product_name);
            mProductPrice = (TextView) itemView.findViewById(R.id.product_price);
            mProductNum = (TextView) itemView.findViewById(R.id.product_num);
            mGiftLayout = (LinearLayout) itemView.findViewById(R.id.gift_layout);
            mAppendixLayout = (LinearLayout) itemView.findViewById(R.id.appendix_layout);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift: {
                EntitySettlement.OrderInfo.Sku.Info gift = (EntitySettlement.OrderInfo.Sku.Info) v.getTag();

                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("skuId", gift.skuId);
                intent.putExtra("skuName", gift.skuName);
                // Gift entries send empty price extras. area comes from the saved "address"
                // preference.
                intent.putExtra("realPrice", "");
                intent.putExtra("originalPrice", "");
                intent.putExtra("sourceType", "billingProductList");
                intent.putExtra("sourceValue", "android");
                intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
                mContext.startActivity(intent);
            }
                break;
            case R.id.item_cart: {
                CartNormalHolder tag = (CartNormalHolder) v.getTag();
                // Uses the position from the row's last bind. The tag was set in the holder
                // constructor.
                EntitySettlement.OrderInfo.Sku item = mItems.get(tag.mPosition);
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                intent.putExtra("skuId", item.skuId);
                intent.putExtra("skuName", item.skuName);
                intent.putExtra("realPrice", item.price);
                intent.putExtra("originalPrice", "");
                intent.putExtra("sourceType", "billingProductList");
                intent.putExtra("sourceValue", "android");
                intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
                mContext.startActivity(intent);
            }
                break;
            default:
        }
    }
}
