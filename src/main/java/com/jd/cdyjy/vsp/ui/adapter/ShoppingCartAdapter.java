/*
 * Shows the shopping cart's items in a RecyclerView and sends the user's changes to the owning
 * ShoppingCartFragment rather than changing the item data itself. One shared click handler
 * dispatches on view id: count buttons, check marks, item rows, gift and appendix rows, and their
 * delete buttons. It finds the clicked item through the holder that each view carries as its tag.
 * mMode switches the check marks between each sku's own selected flag and the local mDeleteList.
 * The fragment passed in must be a ShoppingCartFragment, because every callback casts it to that
 * type.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart.CartInfo.Sku;
import com.jd.cdyjy.vsp.ui.activity.ProductDetailActivity;
import com.jd.cdyjy.vsp.ui.fragment.ShoppingCartFragment;
import com.jd.cdyjy.vsp.ui.widget.Ontrol;
import com.jd.cdyjy.vsp.ui.widget.ShoppingCartCountDialog;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.StringUtils;

import java.util.ArrayList;

public class ShoppingCartAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        Ontrol.OnCountChangedListener {

    private static final String TAG = ShoppingCartAdapter.class.getSimpleName();

    /**
     * Holds the current cart rows; the index in this list is the position stored in each holder
     * and in each count control.
     */
    private ArrayList<Sku> mItems = new ArrayList<>();

    /**
     * False shows and toggles each sku's selected flag through the fragment; true shows and
     * toggles membership in mDeleteList instead.
     */
    private boolean mMode = false;
    private Context mContext;
    private Fragment mFragment;
    /**
     * Holds the sku ids marked selected in the last list given to addItems; setItems and clear
     * empty it.
     */
    private ArrayList<String> mSelectedList = new ArrayList<>();
    /**
     * A scratch list, refilled before each changeSelectedState call to the fragment.
     */
    private ArrayList<String> mTemporaryList = new ArrayList<>();
    /**
     * Holds the sku ids checked in delete mode, with no duplicates.
     */
    private ArrayList<String> mDeleteList = new ArrayList<>();

    public ShoppingCartAdapter(Fragment fragment) {
        mContext = fragment.getContext();
        mFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /**
         * 创建Holder
         */
        CartNormalHolder holder = new CartNormalHolder(LayoutInflater.from(mContext).inflate(
                R.layout.item_shoppingcart, parent, false));
        return holder;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CartNormalHolder holder = (CartNormalHolder) viewHolder;
        Sku sku = mItems.get(position);
        // The click handler later reads this position to find the sku for a tapped row.
        holder.mPosition = position;

        /***选择状态*/
        if (mMode) {
            if (mDeleteList.contains(sku.skuId)) {
                holder.mProductCheck.setSelected(true);
            } else {
                holder.mProductCheck.setSelected(false);
            }
        } else {
            if (sku.selected) {
                holder.mProductCheck.setSelected(true);
            } else {
                holder.mProductCheck.setSelected(false);
            }
        }

        /***购物车商品图片*/
        ImageLoaderUtils.displayImage(mContext, sku.wareImage,
                holder.mProductImage, R.drawable.default_image);

        /***商品名称*/
        holder.mProductName.setText(sku.skuName);

        /***商品价格*/
        if (sku.price == null) {
            LogUtils.e(TAG, "skuId " + sku.skuId + " price is null");
            holder.mProductPrice.setText(R.string.tips_sku_no_price);
        } else {
            if (StringUtils.isDecimal(sku.price)) {
                // The span offsets below treat the formatted text as one leading character
                // followed by the price. For price "12.50", index is 2, so [0,1) gets 10sp, [1,3)
                // covering "12" gets 15sp, and [3,6) covering ".50" gets 10sp. A price without a
                // dot gets no spans.
                SpannableStringBuilder builder = new SpannableStringBuilder(String.format(mContext.getString(R.string.symbol_money), sku.price));
                int index = sku.price.indexOf(mContext.getString(R.string.symbol_dot));
                if (index != -1) {
                    builder.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(15, true), 1, index + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(10, true), index + 1, builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.mProductPrice.setText(builder);
            } else {
                holder.mProductPrice.setText(R.string.tips_sku_no_price);
            }
        }

        /***商品数量*/
        holder.mProductOntrol.setCount(sku.num);
        // The position and sku id let the count control report which item changed through
        // OnCountChanged.
        holder.mProductOntrol.setItemId(position);
        holder.mProductOntrol.setSkuId(sku.skuId);

        /***初始化库存*/
        holder.mProductTips.setText("");
        holder.mProductTips.setVisibility(View.GONE);
        holder.mProductStock.setVisibility(View.GONE);
        /***有货*/
        if (sku.stockStatus == 33 ||
                sku.stockStatus == 39 ||
                sku.stockStatus == 40) {
            //是否有库存
            if (sku.stockNum < 51 && sku.stockNum > 0) {
                holder.mProductTips.setText(String.format(mContext.getString(R.string.tips_sku_stock), sku.stockNum));
                holder.mProductTips.setVisibility(View.VISIBLE);
            } else if (sku.stockNum == -1) {
                holder.mProductTips.setVisibility(View.GONE);
            }
        }
        /***预订*/
        else if (sku.stockStatus == 36) {
            holder.mProductTips.setText(R.string.tips_sku_book);
            holder.mProductTips.setVisibility(View.VISIBLE);
        }
        /***无货*/
        else if (sku.stockStatus == 34) {
            holder.mProductStock.setImageResource(R.drawable.soldout_image);
            holder.mProductStock.setVisibility(View.VISIBLE);
        }
        /***限售*/
        if (sku.saleState == 0 && sku.stockStatus != 34) {
            holder.mProductStock.setImageResource(R.drawable.restriction_image);
            holder.mProductStock.setVisibility(View.VISIBLE);
        }

        /***清除赠品，配件布局*/
        holder.mGiftLayout.removeViews(0, holder.mGiftLayout.getChildCount() - 1);
        holder.mAppendixLayout.removeViews(0, holder.mAppendixLayout.getChildCount() - 1);

        /***显示赠品配件*/
        if (sku.giftInfo != null && sku.giftInfo.size() > 0) {
            for (int i = 0; i < sku.giftInfo.size(); i++) {
                Sku.Info info = sku.giftInfo.get(i);
                if (TextUtils.isEmpty(info.type)) {
                    // An entry with an empty type stops the loop, so any later gift or appendix
                    // entries are not shown.
                    break;
                } else if ("2".equals(info.type)) {
                    LinearLayout giftLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_gift, holder.mGiftLayout, false);
                    giftLayout.setOnClickListener(this);
                    giftLayout.setId(R.id.gift);
                    giftLayout.setTag(info);
                    // Each row is inserted just before the kept last child, keeping list order.
                    holder.mGiftLayout.addView(giftLayout, holder.mGiftLayout.getChildCount() - 1);
                    /***赠品名称*/
                    TextView giftName = (TextView) giftLayout.findViewById(R.id.gift_name);
                    giftName.setText("["
                            + mContext.getString(R.string.product_detail_activity_gift_tip) + "]" + info.skuName);
                    /***赠品数量*/
                    TextView giftNumber = (TextView) giftLayout.findViewById(R.id.gift_num);
                    giftNumber.setText("x" + info.num);
                } else if ("1".equals(info.type)) {
                    LinearLayout appendixLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_gift, holder.mGiftLayout, false);
                    appendixLayout.setOnClickListener(this);
                    // Appendix rows use the same id as gift rows, so a tap on either lands in the
                    // R.id.gift case of onClick.
                    appendixLayout.setId(R.id.gift);
                    appendixLayout.setTag(info);
                    holder.mAppendixLayout.addView(appendixLayout, holder.mAppendixLayout.getChildCount() - 1);
                    /***配件名称*/
                    TextView giftName = (TextView) appendixLayout.findViewById(R.id.gift_name);
                    giftName.setText("["
                            + mContext.getString(R.string.product_detail_activity_appendix_tip) + "]" + info.skuName);
                    /***配件数量*/
                    TextView giftNumber = (TextView) appendixLayout.findViewById(R.id.gift_num);
                    giftNumber.setText("x" + info.num);
                }
            }
        }
        // More than one child means at least one row was added before the kept last child.
        if (holder.mGiftLayout.getChildCount() > 1) {
            holder.mGiftLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mGiftLayout.setVisibility(View.GONE);
        }
        if (holder.mAppendixLayout.getChildCount() > 1) {
            holder.mAppendixLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mAppendixLayout.setVisibility(View.GONE);
        }
        /***是否显示促销信息*/
        if (sku.isShowPromotion)
            holder.mPromotionInfo.setVisibility(View.VISIBLE);
        else
            holder.mPromotionInfo.setVisibility(View.GONE);
    }

    /***覆盖数据*/
    public void setItems(ArrayList<Sku> items) {
        // Both id lists are emptied because they refer to the previous data.
        mSelectedList.clear();
        mDeleteList.clear();
        // This clears the old list object unless it is the list being set, which the caller may
        // pass again after changing it.
        if (mItems != items) {
            mItems.clear();
        }
        mItems = items;
        notifyDataSetChanged();
    }

    /***添加数据*/
    public void addItems(ArrayList<Sku> items) {
        /***记录已经选中的*/
        mSelectedList.clear();
        for (Sku item : items) {
            if (item.selected) {
                if (!mSelectedList.contains(item.skuId))
                    mSelectedList.add(item.skuId);
            }
        }
        mDeleteList.clear();
        mItems.clear();
        // The items are copied into the adapter's own list, unlike setItems, which keeps the
        // caller's list.
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /***清空数据*/
    public void clear() {
        mItems.clear();
        mSelectedList.clear();
        mDeleteList.clear();
        notifyDataSetChanged();
    }

    /***设置模式*/
    public void setMode(boolean mode) {
        // Leaving delete mode, or setting it again, drops all ids checked in delete mode.
        if (mMode) {
            mDeleteList.clear();
        }
        mMode = mode;
        notifyDataSetChanged();
    }

    /***Holder*/
    private class CartNormalHolder extends RecyclerView.ViewHolder {
        public int mPosition;
        public ImageView mProductCheck;
        public ImageView mProductImage;
        public TextView mProductTips;
        public ImageView mProductStock;
        public TextView mProductName;
        public TextView mProductPrice;
        public Ontrol mProductOntrol;
        public LinearLayout mGiftLayout;//赠品布局
        public TextView mDeleteGift;
        public LinearLayout mAppendixLayout;//配件布局
        public TextView mDeleteAppendix;
        public TextView mPromotionInfo;//促销信息

        public CartNormalHolder(View itemView) {
            super(itemView);
            /***整个条目事件*/
            itemView.setOnClickListener(ShoppingCartAdapter.this);
            // Every clickable view carries this holder as its tag so onClick can find the item's
            // position.
            itemView.setTag(this);
            /***多选状态*/
            mProductCheck = (ImageView) itemView.findViewById(R.id.product_check);
            mProductCheck.setTag(this);
            mProductCheck.setOnClickListener(ShoppingCartAdapter.this);
            mProductImage = (ImageView) itemView.findViewById(R.id.product_pic);
            mProductTips = (TextView) itemView.findViewById(R.id.sku_tips);
            mProductStock = (ImageView) itemView.findViewById(R.id.sku_stock);
            mProductName = (TextView) itemView.findViewById(R.id.product_name);
            mProductPrice = (TextView) itemView.findViewById(R.id.product_price);
            mProductOntrol = (Ontrol) itemView.findViewById(R.id.product_ontrol);
            mProductOntrol.setTag(this);
            mProductOntrol.setOnClickListener(ShoppingCartAdapter.this);
            mProductOntrol.setOnCountChangedListener(ShoppingCartAdapter.this);
            /***赠品布局*/
            mGiftLayout = (LinearLayout) itemView.findViewById(R.id.gift_layout);
            mDeleteGift = (TextView) itemView.findViewById(R.id.action_delete_gift);
            mDeleteGift.setOnClickListener(ShoppingCartAdapter.this);
            mDeleteGift.setTag(this);
            /***配件布局*/
            mAppendixLayout = (LinearLayout) itemView.findViewById(R.id.appendix_layout);
            mDeleteAppendix = (TextView) itemView.findViewById(R.id.action_delete_appendix);
            mDeleteAppendix.setOnClickListener(ShoppingCartAdapter.this);
            mDeleteAppendix.setTag(this);
            /***促销信息*/
            mPromotionInfo = (TextView) itemView.findViewById(R.id.shopping_cart_promotion);
        }
    }

    /**
     * Item点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.minus:
            case R.id.plus:
                int count = -1;
                long itemId = -1;
                String skuId = null;
                // The plus and minus buttons sit directly inside the count control, so the parent
                // cast gives that control.
                Ontrol ontrol = (Ontrol) view.getParent();
                try {
                    if (view.getId() == R.id.plus) {
                        ontrol.plus();
                    } else {
                        ontrol.minus();
                    }
                    itemId = ontrol.getItemId();
                    skuId = ontrol.getSkuId();
                    EditText editText = (EditText) ontrol.findViewById(R.id.count);
                    // The new count is read back from the control's text field after plus or minus
                    // has changed it. For example, "3" leads to setSkuNum(skuId, 3).
                    count = Integer.valueOf(editText.getText().toString());
                } catch (Exception ex) {
                    LogUtils.e(TAG, ex);
                }
                // Any exception above leaves a -1 or null value, and then no update is sent.
                if (count != -1 && itemId != -1 && !TextUtils.isEmpty(skuId))
                    setSkuNum(skuId, count);
                break;
            case R.id.count:
                Ontrol parent = (Ontrol) view.getParent();
                if (parent != null) {
                    // The dialog starts from the control's limits and current text, and the
                    // control itself receives the confirmed value.
                    ShoppingCartCountDialog countDialog = new ShoppingCartCountDialog(mContext);
                    countDialog.setMin(parent.getMin());
                    countDialog.setMax(parent.getMax());
                    countDialog.setCount(Integer.valueOf(((EditText) view).getEditableText().toString()));
                    countDialog.setOnConfirmListener(parent);
                    countDialog.show();
                }
                break;
            // This case handles a tap on the whole row, whose view id is R.id.item_cart.
            case R.id.item_cart:
                CartNormalHolder cart = (CartNormalHolder) view.getTag();
                Sku item = mItems.get(cart.mPosition);
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                /**商品id*/
                intent.putExtra("skuId", item.skuId);
                intent.putExtra("skuName", item.skuName);
                intent.putExtra("realPrice", item.price);
                intent.putExtra("originalPrice", "");
                intent.putExtra("sourceType", "shoppingCart");
                intent.putExtra("sourceValue", "android");
                intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
                // The activity is started from the fragment with its request code, so the fragment
                // receives the result.
                mFragment.startActivityForResult(intent, ShoppingCartFragment.REQUEST_PRODUCT_DETAIL);
                break;
            case R.id.product_check:
                /***选中*/
                cart = (CartNormalHolder) view.getTag();
                item = mItems.get(cart.mPosition);
                // The new check state is the opposite of what the view shows now.
                itemCheck(view, item.skuId, !view.isSelected());
                break;
            case R.id.action_delete_gift:
                cart = (CartNormalHolder) view.getTag();
                item = mItems.get(cart.mPosition);
                // Type 2 matches gift entries ("2" in onBindViewHolder) and type 1 matches
                // appendix entries ("1").
                deleteGiftOrAppendix(item, 2);
                break;
            case R.id.action_delete_appendix:
                cart = (CartNormalHolder) view.getTag();
                item = mItems.get(cart.mPosition);
                deleteGiftOrAppendix(item, 1);
                break;
            case R.id.gift:
                // The tag is the gift or appendix entry set when the row was inflated.
                Sku.Info info = (Sku.Info) view.getTag();
                Intent intent1 = new Intent(mContext, ProductDetailActivity.class);
                /**商品id*/
                intent1.putExtra("skuId", info.skuId);
                intent1.putExtra("skuName", info.skuName);
                intent1.putExtra("realPrice", "");
                intent1.putExtra("originalPrice", "");
                intent1.putExtra("sourceType", "shoppingCart");
                intent1.putExtra("sourceValue", "android");
                intent1.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
                // The activity is started from the context without a request code, so no result
                // comes back.
                mContext.startActivity(intent1);
                break;
        }
    }

    /***
     * 删除赠品，配件
     */
    public void deleteGiftOrAppendix(final Sku item, final int type) {
        StringBuilder builder = new StringBuilder();
        String title = "";
        // Any type other than 1 or 2 leaves the dialog message empty.
        if (type == 1) {
            builder.append(mContext.getString(R.string.tips_detach_appendix));
        } else if (type == 2) {
            builder.append(mContext.getString(R.string.tips_detach_gift));
        }
        DialogFactory.showNormalDialog(mContext, title, builder.toString(),
                3, new View.OnClickListener() {
                    // Both buttons find their dialog through the clicked view's tag. Confirm asks
                    // the fragment to detach the entry before dismissing; cancel only dismisses.
                    @Override
                    public void onClick(View v) {
                        ((ShoppingCartFragment) mFragment).detachSku(item.skuId, type);
                        ((Dialog) v.getTag()).dismiss();
                    }
                },
                mContext.getString(R.string.dialog_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                    }
                },
                mContext.getString(R.string.dialog_cancel)).show();
    }


    /**
     * In delete mode the change stays local: it updates mDeleteList and the check view directly,
     * without a rebind. In normal mode nothing changes locally, and the fragment gets a one-id
     * list with the requested state.
     */
    private void itemCheck(View view, String skuId, boolean check) {
        if (mMode) {
            if (check) {
                if (!mDeleteList.contains(skuId)) {
                    mDeleteList.add(skuId);
                }
            } else {
                if (mDeleteList.contains(skuId)) {
                    mDeleteList.remove(skuId);
                }
            }
            view.setSelected(check);
            // Tells the fragment whether every row is now checked. For example, 3 items with 3
            // checked ids turns the check-all view on.
            if (mDeleteList.size() == mItems.size()) {
                ((ShoppingCartFragment) mFragment).setEditCheckAllView(true);
            } else {
                ((ShoppingCartFragment) mFragment).setEditCheckAllView(false);
            }
        } else {
            mTemporaryList.clear();
            mTemporaryList.add(skuId);
            ((ShoppingCartFragment) mFragment).changeSelectedState(mTemporaryList, check);
        }
    }

    /***正常模式全选*/
    public void normalCheckAll(boolean selected) {
        // Only skus whose flag differs from the target are sent. With 4 items, 1 of them selected,
        // and selected=true, the list holds 3 ids. If nothing needs to change, the list can be
        // empty.
        mTemporaryList.clear();
        for (Sku sku : mItems) {
            if (sku.selected != selected) {
                mTemporaryList.add(sku.skuId);
            }
        }
        ((ShoppingCartFragment) mFragment).changeSelectedState(mTemporaryList, selected);
    }

    /**
     * 重置正常模式多选
     */
    public void resetNormalCheckState() {
        mTemporaryList.clear();
        // The rebind shows every check mark again from the current selected flags.
        notifyDataSetChanged();
    }

    /***删除模式全选*/
    public void deleteCheckAll(boolean check) {
        // True fills the list with every item's id in list order; false leaves it empty.
        mDeleteList.clear();
        if (check) {
            final int count = mItems.size();
            for (int i = 0; i < count; i++) {
                mDeleteList.add(mItems.get(i).skuId);
            }
        }
        notifyDataSetChanged();
    }

    /***删除的列表*/
    public ArrayList<String> getDeleteList() {
        // Returns the adapter's own list, so later changes in the adapter show through it and
        // changes by the caller affect the adapter.
        return mDeleteList;
    }

    /***选择的列表*/
    public ArrayList<String> getSelectedList() {
        return mSelectedList;
    }

    /**
     * Called by the count control, for example after the count dialog is confirmed; the id
     * argument is not used.
     */
    @Override
    public void OnCountChanged(int count, long id, String skuId) {
        setSkuNum(skuId, count);
    }

    /***
     * 设置数量
     */
    private void setSkuNum(final String skuId, int count) {
        ((ShoppingCartFragment) mFragment).setSkuNum(skuId, String.valueOf(count));
    }

    /**
     * 重置商品数量为现有的数据
     */
    public void resetSkuNum() {
        // Rebinding sets every count control back to its sku's stored num, discarding counts that
        // are shown but not stored.
        notifyDataSetChanged();
    }
}
