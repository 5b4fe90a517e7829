/*
 * Feeds a RecyclerView of order rows from a list of untyped entries. The logged-in user's type in
 * AuthInfo decides how each row is bound and how its clicks are handled. Callers fill mItems
 * through the add, remove and replace methods. onBindViewHolder then casts each entry to one of
 * four entity types and fills a shared set of views in OrderListViewHoler. Row and reminder-button
 * views carry their position as a tag, which the holder's click handler uses to look the entry up
 * again and either open OrderDetailActivity or send a reminder request whose result is posted on
 * EventBus.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.OrderRemindRequest;
import com.jd.cdyjy.vsp.http.request.RemindApprovalOrderRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityAdminAllOrderInfo;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalRecordInfo;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.json.entity.EntityOrderList;
import com.jd.cdyjy.vsp.json.entity.EntityPurchaseOrderList;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.OrderDetailActivity;
import com.jd.cdyjy.vsp.utils.DateUtils;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * One holder class and one layout serve every row; what differs per user type is which bind method
 * runs and which of the shared views it shows or hides.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHoler> {

    /**
     * Holds entries of whichever entity type the current user type expects; types are not checked,
     * so a mismatched entry fails with ClassCastException when its row is bound or clicked. Every
     * mutator below works on this one list, which getItemCount reports.
     */
    private ArrayList<Object> mItems = new ArrayList<Object>();
    /**
     * Used for inflating, resources, image loading and starting activities; remindOrder also casts
     * it to BaseActivity, so reminders need an activity context of that type.
     */
    private Context mContext = null;

    /**
     * Set once in the constructor; it changes how default rows show audit status and date, gates
     * the approval view, and is passed to OrderDetailActivity as the "isMaster" extra.
     */
    private boolean mIsMaster = false;

    public OrderListAdapter(Context context, boolean isMaster) {
        mContext = context;
        mIsMaster = isMaster;
    }

    /**
     * Appends rather than replaces, then refreshes the whole list; a null entry is accepted here
     * but fails when its row is bound.
     */
    public void setItem(Object order) {
        mItems.add(order);
        notifyDataSetChanged();
    }

    /**
     * Same append without notifying; the caller must refresh later, or the RecyclerView keeps
     * working from the old count.
     */
    public void setItemNoNotifyUI(Object order) {
        mItems.add(order);
    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry and does nothing if none matches;
     * the list is refreshed either way. Passing a boxed Integer picks this overload, not the index
     * one.
     */
    public void removeItem(Object order) {
        mItems.remove(order);
        notifyDataSetChanged();
    }

    /**
     * Removal by equality with no refresh; the caller owns the later notify.
     */
    public void removeItemNoNotifyUI(Object order) {
        mItems.remove(order);
    }

    /**
     * Removes by position and shifts later entries down by one, so position tags on the remaining
     * rows are off until the full refresh rebinds them; an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        mItems.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Index removal with no refresh; position tags on later rows point one entry too far until the
     * caller notifies.
     */
    public void removeItemNoNotifyUI(int index) {
        mItems.remove(index);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show up here; a null argument throws from addAll.
     */
    public void setItems(ArrayList<Object> orders) {
        mItems.clear();
        mItems.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes, leaving zero rows.
     */
    public void removeAll() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Empties without notifying; the RecyclerView still believes the old count until the caller
     * refreshes.
     */
    public void removeAllNoNotifyUI() {
        mItems.clear();
    }

    /**
     * Every row inflates item_order_list whatever the int argument holds, so all four entity types
     * share one holder and one set of views; attachToRoot is false because the RecyclerView adds
     * the view itself.
     */
    @Override
    public OrderListViewHoler onCreateViewHolder(ViewGroup parent, int position) {
        OrderListViewHoler holder = new OrderListViewHoler(LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false));
        return holder;
    }

    /**
     * Binds an EntityOrderList.Order, the path for any user type other than 4, 5 or 6. showBtnLine
     * becomes true only for a non-master with auditStatus 2, and it then decides whether the
     * second date and the button line show. Example: a non-master order with auditStatus 2 and
     * orderRemindFlag 1 shows auditStatusName, hides mOrderDate, shows the created date in
     * mOrderDate2, keeps the button line visible and shows an enabled reminder button.
     */
    private void bindOrderListViewHolder(OrderListViewHoler holder, int position) {
        boolean showBtnLine = false;
        EntityOrderList.Order order = (EntityOrderList.Order) mItems.get(position);
        // Both tags hold the adapter position so OrderListViewHoler.onClick can fetch this entry
        // from mItems.
        holder.mItemView.setTag(position);
        holder.mOrderSignal.setTag(position);
        holder.mOrderId.setText(String.valueOf(order.jdOrderId));
        setOrderType(holder, order);
        setOrderStatus(holder, order);
        setOrderProduct(holder, order);

        // Masters always see the date in mOrderDate and never the audit text here; for them
        // auditStatus 2 instead surfaces as the approval view further down.
        if (mIsMaster) {
            holder.mOrderAuditStatus.setVisibility(View.GONE);
            holder.mOrderDate.setVisibility(View.VISIBLE);
            holder.mOrderDate.setText(DateUtils.formatLongToString(order.created));
        } else {
            // Only auditStatus 2 replaces the date with the audit text; any other value shows the
            // date as for masters.
            switch (order.auditStatus) {
                case 2:
                    holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
                    holder.mOrderAuditStatus.setText(order.auditStatusName);
                    holder.mOrderDate.setVisibility(View.GONE);
                    showBtnLine = true;
                    break;
                default:
                    holder.mOrderAuditStatus.setVisibility(View.GONE);
                    holder.mOrderDate.setVisibility(View.VISIBLE);
                    holder.mOrderDate.setText(DateUtils.formatLongToString(order.created));
                    break;
            }
        }


        // mOrderDate2 is the date slot used when the audit text takes the place of mOrderDate.
        if (showBtnLine) {
            holder.mOrderDate2.setVisibility(View.VISIBLE);
            holder.mOrderDate2.setText(DateUtils.formatLongToString(order.created));
        } else {
            holder.mOrderDate2.setVisibility(View.GONE);
        }

        // The amount is first formatted with the symbol_money pattern, and that string is then
        // passed as the argument of the order_price resource.
        holder.mOrderPrice.setText(mContext.getString(R.string.order_price, String.format(mContext.getString(R.string.symbol_money), order.payMoney)));

        // orderRemindFlag 0 shows no reminder button, 1 shows an enabled one, and any other value
        // shows a disabled one with the order_alarmed text.
        if (order.orderRemindFlag == 0) {
            if (!showBtnLine) {
                holder.mOrderBtnLine.setVisibility(View.GONE);
            }

            // Only a master viewing an order with auditStatus 2 gets the approval view, which also
            // forces the button line visible even though showBtnLine is always false for masters.
            if (2 == order.auditStatus && mIsMaster) {
                holder.mOrderApproval.setVisibility(View.VISIBLE);
                holder.mOrderSignal.setVisibility(View.GONE);
                holder.mOrderBtnLine.setVisibility(View.VISIBLE);
            } else {
                holder.mOrderApproval.setVisibility(View.GONE);
                holder.mOrderSignal.setVisibility(View.GONE);
                // Re-enabled while hidden so a recycled holder that last showed a disabled button
                // starts from an enabled state.
                holder.mOrderSignal.setEnabled(true);
            }
        } else if (1 == order.orderRemindFlag) { //显示催单按钮
            if (!showBtnLine) {
                holder.mOrderBtnLine.setVisibility(View.GONE);
            } else {
                holder.mOrderBtnLine.setVisibility(View.VISIBLE);
            }
            holder.mOrderApproval.setVisibility(View.GONE);
            holder.mOrderSignal.setVisibility(View.VISIBLE);
            holder.mOrderSignal.setText(mContext.getString(R.string.order_alarm));
            holder.mOrderSignal.setEnabled(true);
        } else {// 已被催单的
            if (!showBtnLine) {
                holder.mOrderBtnLine.setVisibility(View.GONE);
            } else {
                holder.mOrderBtnLine.setVisibility(View.VISIBLE);
            }
            holder.mOrderApproval.setVisibility(View.GONE);
            holder.mOrderSignal.setVisibility(View.VISIBLE);
            holder.mOrderSignal.setText(mContext.getString(R.string.order_alarmed));
            // Disabled, so the holder's click listener does not fire for an order that has already
            // been reminded.
            holder.mOrderSignal.setEnabled(false);
        }

    }

    /**
     * Colors and selects the status text from jdOrderState, then shows jdOrderStateName, or hides
     * the view when it is null or empty. Orange is applied first as the default. State 0 switches
     * to the order_list_btn_unenable color and, having no break, falls into the selected branch.
     * State 19 is unselected and uses that same color. States outside the listed cases keep
     * whatever selected state the recycled view had.
     */
    private void setPurchaseOrderStatus(OrderListViewHoler holder, EntityPurchaseOrderList.orderList order) {
        holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
        switch (order.jdOrderState) {
            case 0:
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                holder.mOrderStatus.setSelected(true);
                break;
            case 16:
            case 17:
            case 21:
                holder.mOrderStatus.setSelected(true);
                break;
            case 19:
                holder.mOrderStatus.setSelected(false);
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                break;
        }
        if (TextUtils.isEmpty(order.jdOrderStateName)) {
            holder.mOrderStatus.setVisibility(View.GONE);
        } else {
            holder.mOrderStatus.setVisibility(View.VISIBLE);
            holder.mOrderStatus.setText(order.jdOrderStateName);
        }
    }

    /**
     * Same coloring rules as setPurchaseOrderStatus, read from orderDetailVo; a record with no
     * orderDetailVo only hides the status view.
     */
    private void setApprovalType(OrderListViewHoler holder, EntityApprovalRecordInfo.approvalRecordList order) {
        if(order.orderDetailVo==null){
            holder.mOrderStatus.setVisibility(View.GONE);
        }else {

            holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));

            switch (order.orderDetailVo.jdOrderState) {
                case 0:
                    holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                case 1:
                case 2:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                    holder.mOrderStatus.setSelected(true);
                    break;
                case 16:
                case 17:
                case 21:
                    holder.mOrderStatus.setSelected(true);
                    break;
                case 19:
                    holder.mOrderStatus.setSelected(false);
                    holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                    break;
            }
            if (TextUtils.isEmpty(order.orderDetailVo.jdOrderStateName)) {
                holder.mOrderStatus.setVisibility(View.GONE);
            } else {
                holder.mOrderStatus.setVisibility(View.VISIBLE);
                holder.mOrderStatus.setText(order.orderDetailVo.jdOrderStateName);
            }
        }
    }

    /**
     * Same state-to-style rules as setPurchaseOrderStatus, applied to
     * EntityAdminAllOrderInfo.orderList.
     */
    private void setAdminOrderStatus(OrderListViewHoler holder, EntityAdminAllOrderInfo.orderList order) {
        holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
        switch (order.jdOrderState) {
            case 0:
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                holder.mOrderStatus.setSelected(true);
                break;
            case 16:
            case 17:
            case 21:
                holder.mOrderStatus.setSelected(true);
                break;
            case 19:
                holder.mOrderStatus.setSelected(false);
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                break;
        }
        if (TextUtils.isEmpty(order.jdOrderStateName)) {
            holder.mOrderStatus.setVisibility(View.GONE);
        } else {
            holder.mOrderStatus.setVisibility(View.VISIBLE);
            holder.mOrderStatus.setText(order.jdOrderStateName);
        }
    }

    /**
     * Chooses between the multi-product strip and the single-product line by skuList size; a null
     * or empty list returns before touching any product view. With three SKUs the strip is
     * cleared, gets three thumbnails, and the count text is formatted with 3. With one SKU the
     * single line shows its image and name, and its click opens the detail page. Only this variant
     * also shows mIvProductRight.
     */
    private void setAdminOrderProduct(OrderListViewHoler holder, final EntityAdminAllOrderInfo.orderList order) {
        if (order.skuList == null || order.skuList.isEmpty()) {
            return;
        }
        if (order.skuList.size() > 1) {
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);
            // Clearing first keeps a recycled holder from stacking the previous row's thumbnails
            // in front of this row's.
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku skuInfo : order.skuList) {
                addProduct(holder.mProductScrollLine, skuInfo, order.jdOrderId, order.pin);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
            holder.mIvProductRight.setVisibility(View.VISIBLE);
        } else {
            EntityGetCart.CartInfo.Sku skuInfo = order.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);
            // Replaces the holder's own listener on mProductLine; that listener would find no tag
            // on this view and ignore the click.
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goOrderDetail(order.jdOrderId, order.pin);
                }
            });
            ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout choice as setAdminOrderProduct for purchase orders, without the right arrow;
     * thumbnails and the single line open the detail page with the order's pin.
     */
    private void setPurchaseOrderProduct(OrderListViewHoler holder, final EntityPurchaseOrderList.orderList order) {
        if (order.skuList == null || order.skuList.isEmpty()) {
            return;
        }
        if (order.skuList.size() > 1) {
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku skuInfo : order.skuList) {
                addProduct(holder.mProductScrollLine, skuInfo, order.jdOrderId, order.pin);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            EntityGetCart.CartInfo.Sku skuInfo = order.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goOrderDetail(order.jdOrderId, order.pin);
                }
            });
            ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Product views for an approval record come from orderDetailVo; a missing orderDetailVo or an
     * empty skuList returns early and leaves the product views as they were.
     */
    private void setApprovalRecordProduct(OrderListViewHoler holder, final EntityApprovalRecordInfo.approvalRecordList order) {
        if (order.orderDetailVo == null || order.orderDetailVo.skuList == null || order.orderDetailVo.skuList.isEmpty()) {
            return;
        }
        if (order.orderDetailVo.skuList.size() > 1) {
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku skuInfo : order.orderDetailVo.skuList) {
                addProduct(holder.mProductScrollLine, skuInfo, order.orderDetailVo.jdOrderId, order.orderDetailVo.pin);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.orderDetailVo.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            EntityGetCart.CartInfo.Sku skuInfo = order.orderDetailVo.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goOrderDetail(order.orderDetailVo.jdOrderId, order.orderDetailVo.pin);
                }
            });
            ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.orderDetailVo.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the same product views from skuList by the same rules as setPurchaseOrderProduct;
     * bindPurchaseOrderListViewHolder calls both in turn, and the later call sets the final state.
     */
    private void setPurchaseOrderList(OrderListViewHoler holder, final EntityPurchaseOrderList.orderList order) {

        if (order.skuList == null || order.skuList.isEmpty()) {
            return;
        }

        if (order.skuList.size() > 1) {
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku skuInfo : order.skuList) {
                addProduct(holder.mProductScrollLine, skuInfo, order.jdOrderId, order.pin);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            EntityGetCart.CartInfo.Sku skuInfo = order.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goOrderDetail(order.jdOrderId, order.pin);
                }
            });
            ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as setApprovalRecordProduct on orderDetailVo; bindApprovalRecordInfoViewHolder
     * runs both in turn.
     */
    private void setApprovalRecordInfoList(OrderListViewHoler holder, final EntityApprovalRecordInfo.approvalRecordList order) {

        if (order.orderDetailVo == null || order.orderDetailVo.skuList == null || order.orderDetailVo.skuList.isEmpty()) {
            return;
        }

        if (order.orderDetailVo.skuList.size() > 1) {
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku skuInfo : order.orderDetailVo.skuList) {
                addProduct(holder.mProductScrollLine, skuInfo, order.orderDetailVo.jdOrderId, order.orderDetailVo.pin);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.orderDetailVo.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            EntityGetCart.CartInfo.Sku skuInfo = order.orderDetailVo.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goOrderDetail(order.orderDetailVo.jdOrderId, order.orderDetailVo.pin);
                }
            });
            ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.orderDetailVo.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds an EntityAdminAllOrderInfo.orderList for user type 4. The approval and reminder views
     * are always hidden, so the only click targets are the row, the single-product line and the
     * thumbnails. A non-empty approvalStatusName moves the date to mOrderDate2 and shows the name;
     * otherwise the date sits in mOrderDate and the audit text is hidden. The button line's
     * visibility is not set here.
     */
    private void bindAdminAllOrderInfoViewHolder(OrderListViewHoler holder, int position) {
        EntityAdminAllOrderInfo.orderList order = (EntityAdminAllOrderInfo.orderList) mItems.get(position);
        holder.mItemView.setTag(position);
        holder.mOrderSignal.setTag(position);
        holder.mOrderId.setText(String.valueOf(order.jdOrderId));
        holder.mOrderApproval.setVisibility(View.GONE);
        holder.mOrderSignal.setVisibility(View.GONE);
        setAdminOrderStatus(holder, order);
        setAdminOrderProduct(holder, order);
        if(order.approvalStatusName!=null&&order.approvalStatusName.length()!=0){
            holder.mOrderDate.setVisibility(View.GONE);
            holder.mOrderDate2.setText(DateUtils.formatLongToString(order.createTime));
            holder.mOrderDate2.setVisibility(View.VISIBLE);
            holder.mOrderAuditStatus.setText(order.approvalStatusName);
            holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
        }else {
            holder.mOrderDate.setVisibility(View.VISIBLE);
            holder.mOrderDate.setText(DateUtils.formatLongToString(order.createTime));
            holder.mOrderDate2.setVisibility(View.GONE);
            holder.mOrderAuditStatus.setVisibility(View.GONE);
        }
        holder.mOrderPrice.setText(mContext.getString(R.string.order_price, String.format(mContext.getString(R.string.symbol_money), order.payMoney)));
    }

    /**
     * Binds an EntityPurchaseOrderList.orderList for user type 5. showTipButton picks the reminder
     * button state: 1 is enabled, 2 is disabled as already reminded, and other values are hidden.
     * The approvalStatusName branch runs afterwards and sets the button line's final visibility.
     * For example, showTipButton 1 with an empty approvalStatusName leaves the button visible
     * inside a hidden button line.
     */
    private void bindPurchaseOrderListViewHolder(OrderListViewHoler holder, int position) {
        EntityPurchaseOrderList.orderList order = (EntityPurchaseOrderList.orderList) mItems.get(position);
        holder.mItemView.setTag(position);
        holder.mOrderSignal.setTag(position);
        holder.mOrderId.setText(String.valueOf(order.jdOrderId));
        holder.mOrderType.setVisibility(View.VISIBLE);
        // Shown here with approvalStatusName even when it is empty; the later branch hides it
        // again when that name is null or empty.
        holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
        holder.mOrderAuditStatus.setText(order.approvalStatusName);
        holder.mOrderApproval.setVisibility(View.GONE);
        switch (order.showTipButton){
            case 1:
                holder.mOrderSignal.setVisibility(View.VISIBLE);
                holder.mOrderSignal.setText(mContext.getString(R.string.order_alarm));
                holder.mOrderBtnLine.setVisibility(View.VISIBLE);
                holder.mOrderSignal.setEnabled(true);
                break;
            case 2:
                holder.mOrderSignal.setVisibility(View.VISIBLE);
                holder.mOrderSignal.setText(mContext.getString(R.string.order_alarmed));
                holder.mOrderBtnLine.setVisibility(View.VISIBLE);
                holder.mOrderSignal.setEnabled(false);
                break;
            default:
                holder.mOrderSignal.setVisibility(View.GONE);
                holder.mOrderBtnLine.setVisibility(View.GONE);
                break;
        }
        setPurchaseOrderStatus(holder, order);
        setPurchaseOrderList(holder, order);
        setPurchaseOrderProduct(holder, order);
        // The same length check as the other bind methods, but here it also drives mOrderBtnLine,
        // overriding what the showTipButton switch set.
        if(order.approvalStatusName!=null&&order.approvalStatusName.length()!=0){
            holder.mOrderDate.setVisibility(View.GONE);
            holder.mOrderDate2.setText(DateUtils.formatLongToString(order.createTime));
            holder.mOrderDate2.setVisibility(View.VISIBLE);
            holder.mOrderAuditStatus.setText(order.approvalStatusName);
            holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
            holder.mOrderBtnLine.setVisibility(View.VISIBLE);
        }else {
            holder.mOrderDate.setVisibility(View.VISIBLE);
            holder.mOrderDate.setText(DateUtils.formatLongToString(order.createTime));
            holder.mOrderDate2.setVisibility(View.GONE);
            holder.mOrderAuditStatus.setVisibility(View.GONE);
            holder.mOrderBtnLine.setVisibility(View.GONE);
        }
        holder.mOrderPrice.setText(mContext.getString(R.string.order_price, String.format(mContext.getString(R.string.symbol_money), order.payMoney)));
    }

    /**
     * Binds an EntityApprovalRecordInfo.approvalRecordList for user type 6. Order id, status,
     * products and price come from orderDetailVo and are left unchanged when it is null, while
     * dates and approval text come from the record itself. The button line and the approval view
     * are always hidden, so no reminder can be sent from these rows.
     */
    private void bindApprovalRecordInfoViewHolder(OrderListViewHoler holder, int position) {
        EntityApprovalRecordInfo.approvalRecordList order = (EntityApprovalRecordInfo.approvalRecordList) mItems.get(position);
        holder.mItemView.setTag(position);
        holder.mOrderSignal.setTag(position);
        if(order.orderDetailVo!=null){
            holder.mOrderId.setText(String.valueOf(order.orderDetailVo.jdOrderId));
        }
        setApprovalType(holder, order);
        setApprovalRecordInfoList(holder, order);
        setApprovalRecordProduct(holder, order);
        holder.mOrderApproval.setVisibility(View.GONE);
        holder.mOrderBtnLine.setVisibility(View.GONE);
        if(order.approvalStatusName!=null&&order.approvalStatusName.length()!=0){
            holder.mOrderDate.setVisibility(View.GONE);
            holder.mOrderDate2.setText(DateUtils.formatLongToString(order.created));
            holder.mOrderDate2.setVisibility(View.VISIBLE);
            holder.mOrderAuditStatus.setText(order.approvalStatusName);
            holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
        }else {
            holder.mOrderDate.setVisibility(View.VISIBLE);
            holder.mOrderDate.setText(DateUtils.formatLongToString(order.created));
            holder.mOrderDate2.setVisibility(View.GONE);
            holder.mOrderAuditStatus.setVisibility(View.GONE);
        }
        if(order.orderDetailVo!=null){
            holder.mOrderPrice.setText(mContext.getString(R.string.order_price, String.format(mContext.getString(R.string.symbol_money), order.orderDetailVo.payMoney)));
        }
    }


    /**
     * userType is read from AuthInfo on every bind, so the entries in mItems must already match
     * it; changing the user type without replacing the items makes the casts in the bind methods
     * throw. Example: userType 5 casts each entry to EntityPurchaseOrderList.orderList.
     */
    @Override
    public void onBindViewHolder(OrderListViewHoler holder, int position) {
        switch (AuthInfo.getInstance().getAuth().userType) {
            case 4:
                bindAdminAllOrderInfoViewHolder(holder, position);
                break;
            case 5:
                bindPurchaseOrderListViewHolder(holder, position);
                break;
            case 6:
                bindApprovalRecordInfoViewHolder(holder, position);
                break;
            default:
                bindOrderListViewHolder(holder, position);
                break;
        }

    }


    /**
     * The holder itself is the click listener for the whole row, the single-product line and the
     * reminder button, and it dispatches on the same userType switch as onBindViewHolder.
     */
    public class OrderListViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mItemView;
        private TextView mOrderId;
        private TextView mOrderType;
        private TextView mOrderStatus;

        private LinearLayout mProductsLine;
        private LinearLayout mProductScrollLine;
        private TextView mProductCount;
        private ImageView mIvProductRight;

        private LinearLayout mProductLine;
        private ImageView mProductImg;
        private TextView mProductName;
        private TextView mSingleProductCount;
        private View mOrderCompanyLine;
        private TextView mOrderCompanyName;
        private View mOrderAct;
        private TextView mOrderActName;

        private TextView mOrderAuditStatus;
        private TextView mOrderDate;
        private TextView mOrderDate2;
        private TextView mOrderPrice;

        private View mOrderBtnLine;
        private View mOrderApproval;
        private View mOrderReBut;
        private View mOrderPass;
        private TextView mOrderSignal;

        /**
         * Views are looked up once per holder so binding only sets values; the casts assume
         * item_order_list declares these ids with matching widget types.
         */
        public OrderListViewHoler(View itemView) {
            super(itemView);
            mItemView = itemView;
            mItemView.setOnClickListener(this);
            mOrderId = (TextView) itemView.findViewById(R.id.item_order_id);
            mOrderType = (TextView) itemView.findViewById(R.id.item_order_type);
            mOrderStatus = (TextView) itemView.findViewById(R.id.item_order_status);

            mProductsLine = (LinearLayout) itemView.findViewById(R.id.item_products_line);
            mProductScrollLine = (LinearLayout) itemView.findViewById(R.id.item_product_img_line);
            mProductCount = (TextView) itemView.findViewById(R.id.item_order_product_count);
            mIvProductRight= (ImageView) itemView.findViewById(R.id.iv_order_product_right);

            mProductLine = (LinearLayout) itemView.findViewById(R.id.item_order_product);
            mProductImg = (ImageView) itemView.findViewById(R.id.item_order_product_img);
            mProductName = (TextView) itemView.findViewById(R.id.item_order_product_name);
            mSingleProductCount = (TextView) itemView.findViewById(R.id.item_order_product_count_single);

            mProductLine.setOnClickListener(this);

            mOrderAuditStatus = (TextView) itemView.findViewById(R.id.item_order_examine_result);
            mOrderDate = (TextView) itemView.findViewById(R.id.item_order_date);
            mOrderDate2 = (TextView) itemView.findViewById(R.id.item_order_date2);
            mOrderPrice = (TextView) itemView.findViewById(R.id.item_order_price);


            mOrderBtnLine = itemView.findViewById(R.id.order_btn_line);
            mOrderApproval = itemView.findViewById(R.id.order_approval);
            mOrderReBut = itemView.findViewById(R.id.order_rebut);
            mOrderPass = itemView.findViewById(R.id.order_pass);
            mOrderSignal = (TextView) itemView.findViewById(R.id.order_sigln);
            mOrderSignal.setOnClickListener(this);
        }

        /**
         * The tag is the adapter position stored at bind time; a view with no tag, such as
         * mProductLine, returns here and does nothing.
         */
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object == null) {
                return;
            }
            // Unboxes the Integer tag and uses it directly against mItems, so it is only correct
            // while every mutation has been followed by a notify and a rebind.
            int index = (int) object;
            switch (AuthInfo.getInstance().getAuth().userType) {
                case 4:
                    EntityAdminAllOrderInfo.orderList orderAdmin = (EntityAdminAllOrderInfo.orderList) mItems.get(index);
                    // The row matches only if its view id is R.id.order_item; order_sigln sends
                    // the plain reminder with just the order id.
                    switch (v.getId()) {
                        case R.id.order_item:
                            if (orderAdmin != null) {
                                goOrderDetail(orderAdmin.jdOrderId, orderAdmin.pin);
                            }
                            break;
                        case R.id.order_sigln://催单
                            if (orderAdmin != null) {
                                remindOrder(orderAdmin.jdOrderId);
                            }
                            break;
                    }
                    break;
                case 5:
                    EntityPurchaseOrderList.orderList orderPurchase = (EntityPurchaseOrderList.orderList) mItems.get(index);
                    switch (v.getId()) {
                        case R.id.order_item:
                            if (orderPurchase != null) {
                                goOrderDetail(orderPurchase.jdOrderId, orderPurchase.pin);
                            }
                            break;
                        case R.id.order_sigln://催单
                            if (orderPurchase != null) {
                                // Purchase orders send the approval reminder, which also carries
                                // taskId and roleId.
                                remindOrder(orderPurchase.jdOrderId,orderPurchase.taskId,orderPurchase.roleId);
                            }
                            break;
                    }
                    break;
                // Approval records ignore which view was clicked and open the detail page whenever
                // orderDetailVo is present.
                case 6:
                    EntityApprovalRecordInfo.approvalRecordList orderApprovalRecordList= (EntityApprovalRecordInfo.approvalRecordList) mItems.get(index);
                    if (orderApprovalRecordList != null && orderApprovalRecordList.orderDetailVo != null) {
                        goOrderDetail(orderApprovalRecordList.orderDetailVo.jdOrderId, orderApprovalRecordList.orderDetailVo.pin);
                    }
                    break;
                default:
                    // On the default path the detail page is opened without a pin, through the
                    // single-argument goOrderDetail.
                    EntityOrderList.Order order = (EntityOrderList.Order) mItems.get(index);
                    switch (v.getId()) {
                        case R.id.order_item:
                            if (order != null) {
                                goOrderDetail(order.jdOrderId);
                            }
                            break;
                        case R.id.order_sigln://催单
                            if (order != null) {
                                remindOrder(order.jdOrderId);
                            }
                            break;
                    }

                    break;
            }

        }
    }

    /**
     * Only states 0, 1 and 2 are handled. For state 0 the text is set but the view stays hidden.
     * For any other state the view keeps its previous visibility and text.
     */
    private void setOrderType(OrderListViewHoler holder, EntityOrderList.Order order) {

        switch (order.orderState) {
            case 0:
                holder.mOrderType.setVisibility(View.GONE);
                holder.mOrderType.setText(R.string.order_status0);
                break;
            case 1:
                holder.mOrderType.setVisibility(View.GONE);
                break;
            case 2:
                holder.mOrderType.setVisibility(View.VISIBLE);
                holder.mOrderType.setText(R.string.order_status2);
                break;
            default:
                break;
        }
    }

    /**
     * Same state-to-style rules as setPurchaseOrderStatus, applied to EntityOrderList.Order.
     */
    private void setOrderStatus(OrderListViewHoler holder, EntityOrderList.Order order) {

        holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
        switch (order.jdOrderState) {
            case 0:
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                holder.mOrderStatus.setSelected(true);
                break;
            case 16:
            case 17:
            case 21:
                holder.mOrderStatus.setSelected(true);
                break;
            case 19:
                holder.mOrderStatus.setSelected(false);
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                break;
        }
        if (TextUtils.isEmpty(order.jdOrderStateName)) {
            holder.mOrderStatus.setVisibility(View.GONE);
        } else {
            holder.mOrderStatus.setVisibility(View.VISIBLE);
            holder.mOrderStatus.setText(order.jdOrderStateName);
        }
    }

    /**
     * Works like the other product setters, but thumbnails and the single line open the detail
     * page without a pin. The single-product case also shows mSingleProductCount, formatted with
     * the count 1.
     */
    private void setOrderProduct(OrderListViewHoler holder, final EntityOrderList.Order order) {

        if (order.skuList == null || order.skuList.isEmpty()) {
            return;
        }

        if (order.skuList.size() > 1) {
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku skuInfo : order.skuList) {
                addProduct(holder.mProductScrollLine, skuInfo, order.jdOrderId);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            EntityGetCart.CartInfo.Sku skuInfo = order.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goOrderDetail(order.jdOrderId);
                }
            });
            ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
            holder.mSingleProductCount.setText(String.format(mContext.getString(R.string.order_product_count), 1));
            holder.mSingleProductCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one thumbnail with attachToRoot false and adds it once; tapping the image opens the
     * order detail with the order id and pin captured here.
     */
    private void addProduct(LinearLayout linearLayout, EntityGetCart.CartInfo.Sku skuInfo, final Long orderId, final String orderPin) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, linearLayout, false);
        ImageView img = (ImageView) view.findViewById(R.id.item_order_product_img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOrderDetail(orderId, orderPin);
            }
        });
        ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, img, R.drawable.default_image);
        linearLayout.addView(view);
    }

    /**
     * Pin-less variant, used by default rows.
     */
    private void addProduct(LinearLayout linearLayout, EntityGetCart.CartInfo.Sku skuInfo, final Long orderId) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, linearLayout, false);
        ImageView img = (ImageView) view.findViewById(R.id.item_order_product_img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOrderDetail(orderId);
            }
        });
        ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, img, R.drawable.default_image);
        linearLayout.addView(view);
    }


    @Override
    public int getItemCount() {
        // Counts every entry, including ones added without a notify.
        return mItems.size();
    }

    /**
     * 催单
     */
    private void remindOrder(final long jdOrderId) {
        // Sends the plain reminder for one order and reports through EventBus. A failure posts a
        // Bundle holding the IOException under "order_remind". A non-null response is tagged and
        // posted. A null response posts nothing. The progress dialog is shown before execute so it
        // is up while the request runs.
        OrderRemindRequest request = new OrderRemindRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_remind", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                if (null != response) {
                    // Marks the response so subscribers can tell this result from other EntityBase
                    // posts; both remindOrder overloads use the same marker, so subscribers see
                    // the two kinds of reminder alike.
                    response.requestType = "https://gw.example/client?functionId=orderRemind";
                    EventBus.getDefault().post(response);
                }
            }
        });

        OrderRemindRequest.Body body = new OrderRemindRequest.Body();
        body.jdOrderId = jdOrderId;
        // The body is the JSON form of Body built with the shared JGson instance, and the cookie
        // comes from the current user's a2 field.
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;

        ((BaseActivity) mContext).mProgressDialogProxy.showProgressDialog(true);

        request.execute();
    }

    /**
     * 催单
     */
    private void remindOrder(final long jdOrderId,final String taskId ,final long approvalRoleId) {

        // Same callbacks and event shape as the plain remindOrder, but built on a
        // RemindApprovalOrderRequest. onClick passes the entry's roleId as approvalRoleId.
        RemindApprovalOrderRequest request = new RemindApprovalOrderRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_remind", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                if (null != response) {
                    response.requestType = "https://gw.example/client?functionId=orderRemind";
                    EventBus.getDefault().post(response);
                }
            }
        });

        RemindApprovalOrderRequest.Body body = new RemindApprovalOrderRequest.Body();
        body.jdOrderId = jdOrderId;
        body.taskId=taskId;
        body.approvalRoleId=approvalRoleId;
        // Serialized only after all three fields are set, so the JSON carries the order id, taskId
        // and approvalRoleId together.
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;

        ((BaseActivity) mContext).mProgressDialogProxy.showProgressDialog(true);

        request.execute();
    }


    /**
     * Opens OrderDetailActivity with the order id and mIsMaster, and no "orderPin" extra.
     */
    private void goOrderDetail(Long jdOrderId) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("jdOrderId", jdOrderId);
        intent.putExtra("isMaster", mIsMaster);
        mContext.startActivity(intent);
    }

    /**
     * Same as the single-argument version plus the "orderPin" extra; a null pin is put as a null
     * extra.
     */
    private void goOrderDetail(Long jdOrderId, String pin) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("jdOrderId", jdOrderId);
        intent.putExtra("isMaster", mIsMaster);
        intent.putExtra("orderPin", pin);
        mContext.startActivity(intent);
    }

}
