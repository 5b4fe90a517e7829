/*
 * Shows orders awaiting the current user's audit in a RecyclerView and lets the user open, reject
 * or pass each one. The list holds plain Objects whose concrete type depends on AuthInfo's
 * userType: type 6 expects EntityGetWaitingApprovalTaskList.ApprovalTask items, types 4 and 5 bind
 * nothing, and every other type expects EntityOrderList.Order items. Binding stores each row's
 * position as a tag on the row and its reject and pass buttons, and the holder's onClick reads
 * that tag back to find the item. A pass sends a request, remembers the order id in mPassOrderId
 * and posts the outcome on the default EventBus; the host then calls updatePassAudit on success or
 * passErr on failure. The Context must be a BaseActivity, because navigation and the progress
 * dialog cast it to one.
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
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.http.request.ApprovalTask;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.OrderAuditPassRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.json.entity.EntityGetWaitingApprovalTaskList;
import com.jd.cdyjy.vsp.json.entity.EntityOrderList;
import com.jd.cdyjy.vsp.ui.activity.AuditOrderDetailActivity;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.OrderRebutActivity;
import com.jd.cdyjy.vsp.utils.DateUtils;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.OrderUtils;

import java.io.IOException;
import java.util.ArrayList;

import jd.wjlogin_sdk.util.AES128;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 审核订单列表适配器
 */
public class AuditOrderListAdapter extends RecyclerView.Adapter<AuditOrderListAdapter.OrderListViewHoler> {
    /**
     * Items are stored untyped and cast without checks during binding and clicks, so every element
     * must match the class chosen by the current userType or a ClassCastException follows.
     */
    private ArrayList<Object> mItems = new ArrayList<>();

    private Context mContext;

    /**
     * Id of the order most recently sent for pass or approval; updatePassAudit matches rows
     * against it and passErr resets it to -1.
     */
    private long mPassOrderId;

    /**
     * The context is later cast to BaseActivity for startActivityForResult and the progress
     * dialog, so passing any other Context fails only at click or pass time.
     */
    public AuditOrderListAdapter(Context context) {
        mContext = context;
    }

    public void setItem(Object object) {
        // Appends at the end and redraws the whole list rather than notifying a single insertion.
        this.mItems.add(object);
        this.notifyDataSetChanged();
    }

    /**
     * 加一项,不刷新UI
     *
     * @param object
     */
    public void setItemNoNotifyUI(Object object) {
        // Leaves the RecyclerView out of sync until the caller issues its own notify call.
        this.mItems.add(object);
    }

    public void removeItem(Object object) {
        // ArrayList.remove(Object) drops only the first element equal to the argument and does
        // nothing if none matches; the list is redrawn either way.
        this.mItems.remove(object);
        this.notifyDataSetChanged();
    }

    /**
     * 删除某一项,不刷新UI
     *
     * @param object
     */
    public void removeItemNoNotifyUI(Object object) {
        this.mItems.remove(object);
    }

    /**
     * Overload chosen only for a primitive int; a boxed Integer argument resolves to
     * removeItem(Object) instead. An index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public void removeItem(int index) {
        this.mItems.remove(index);
        this.notifyDataSetChanged();
    }

    /**
     * 删除某一项,不刷新UI
     *
     * @param index
     */
    public void removeItemNoNotifyUI(int index) {
        this.mItems.remove(index);
    }

    public void setItems(ArrayList<Object> items) {
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list are not seen; a null argument throws from addAll.
        this.mItems.clear();
        this.mItems.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * 移除所有，带刷新UI
     */
    public void removeAll() {
        this.mItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * 移除所有，不刷新UI
     */
    public void removeAllNoNotifyUI() {
        this.mItems.clear();
    }


    @Override
    public OrderListViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        return new OrderListViewHoler(LayoutInflater.from(mContext).inflate(R.layout.item_audit_order_list, parent, false));
    }


    /**
     * Binds an EntityOrderList.Order row; the position tags set here are what the holder's onClick
     * uses to look the order up again.
     */
    private void bindAudioViewHolder(OrderListViewHoler holder, int position) {
        final EntityOrderList.Order order = (EntityOrderList.Order) mItems
                .get(position);
        // The tag is the adapter position at bind time, so it is correct only while the list has
        // not changed since the last notify.
        holder.mItemView.setTag(position);
        // The company line appears only when pin has text; an empty or null pin hides it.
        if (TextUtils.isEmpty(order.pin)) {
            holder.mOrderCompanyLine.setVisibility(View.GONE);
        } else {
            holder.mOrderCompanyLine.setVisibility(View.VISIBLE);
            holder.mOrderCompanyName.setText(order.pin);
        }
        holder.mOrderId.setText(String.valueOf(order.jdOrderId));
        setOrderType(holder, order);
        setOrderStatus(holder, order);
        setOrderProduct(holder, order);
        holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
        holder.mOrderAuditStatus.setText(order.auditStatusName);
        holder.mOrderDate2.setVisibility(View.VISIBLE);
        holder.mOrderDate2.setText(DateUtils.formatLongToString(order.createTime));
        // The money string is built first from symbol_money with payMoney, then placed into
        // order_price, so both format strings must accept those arguments.
        holder.mOrderPrice.setText(mContext.getString(R.string.order_price, String.format(mContext.getString(R.string.symbol_money), order.payMoney)));
        // Only auditStatus 2 reveals the reject and pass buttons and the line above them; any
        // other status hides the buttons.
        if (2 == order.auditStatus) {
            holder.mOrderApproval.setVisibility(View.VISIBLE);
            holder.mOrderSignal.setVisibility(View.GONE);
            holder.mOrderBtnLine.setVisibility(View.VISIBLE);
        } else {
            holder.mOrderApproval.setVisibility(View.GONE);
            holder.mOrderSignal.setVisibility(View.GONE);
        }
        holder.mOrderReBut.setTag(position);
        holder.mOrderPass.setTag(position);
    }


    /**
     * Binds an ApprovalTask row; unlike the order path, the approval buttons and their line are
     * shown for every task, whatever its status.
     */
    private void bindWaitingApprovalTaskViewHolder(OrderListViewHoler holder, int position) {
        final EntityGetWaitingApprovalTaskList.ApprovalTask order = (EntityGetWaitingApprovalTaskList.ApprovalTask) mItems
                .get(position);
        holder.mItemView.setTag(position);
        if (TextUtils.isEmpty(order.applyPin)) {
            holder.mOrderCompanyLine.setVisibility(View.GONE);
        } else {
            holder.mOrderCompanyLine.setVisibility(View.VISIBLE);
            holder.mOrderCompanyName.setText(order.applyPin);
        }
        holder.mOrderId.setText(String.valueOf(order.jdOrderId));
        setWaitingApprovalType(holder, order);
        setWaitingApprovalStatus(holder, order);
        setWaitingApprovalProduct(holder, order);
        holder.mOrderAuditStatus.setVisibility(View.VISIBLE);
        holder.mOrderAuditStatus.setText(order.approvalStatusName);
        holder.mOrderDate2.setVisibility(View.VISIBLE);
        // Without orderDetailVo, the date and price are cleared.
        if (order.orderDetailVo != null) {
            holder.mOrderDate2.setText(DateUtils.formatLongToString(order.orderDetailVo.createTime));
        } else {
            holder.mOrderDate2.setText("");
        }
        if (order.orderDetailVo != null) {
            holder.mOrderPrice.setText(mContext.getString(R.string.order_price, String.format(mContext.getString(R.string.symbol_money), order.orderDetailVo.payMoney)));
        } else {
            holder.mOrderPrice.setText("");
        }
        holder.mOrderApproval.setVisibility(View.VISIBLE);
        holder.mOrderSignal.setVisibility(View.GONE);
        holder.mOrderBtnLine.setVisibility(View.VISIBLE);
        holder.mOrderReBut.setTag(position);
        holder.mOrderPass.setTag(position);
    }

    /**
     * userType is read from AuthInfo on every bind, so it must not change while the list is shown
     * without the items being replaced to match.
     */
    @Override
    public void onBindViewHolder(OrderListViewHoler holder, int position) {
        //类型4、5不绑定数据，类型6为待审批任务
        switch (AuthInfo.getInstance().getAuth().userType) {
            // For types 4 and 5 nothing is set, so the row keeps the layout's defaults or whatever
            // a recycled holder last displayed.
            case 4:
            case 5:
                break;
            case 6:
                bindWaitingApprovalTaskViewHolder(holder, position);
                break;
            default:
                bindAudioViewHolder(holder, position);
        }

    }

    /**
     * 订单类型
     *
     * @param holder
     * @param order
     */
    private void setOrderType(OrderListViewHoler holder, EntityOrderList.Order order) {
        // orderState 0 and 1 hide the type label (0 still sets text that stays hidden), 2 shows
        // order_status2, and any other value leaves the label as a recycled row had it.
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
        }
    }


    private void setWaitingApprovalType(OrderListViewHoler holder, EntityGetWaitingApprovalTaskList.ApprovalTask order) {
        // Same visibility rule as setOrderType, keyed on approvalStatus, with the server-supplied
        // status name as the text.
        switch (order.approvalStatus) {
            case 0:
                holder.mOrderType.setVisibility(View.GONE);
                holder.mOrderType.setText(order.approvalStatusName);
                break;
            case 1:
                holder.mOrderType.setVisibility(View.GONE);
                break;
            case 2:
                holder.mOrderType.setVisibility(View.VISIBLE);
                holder.mOrderType.setText(order.approvalStatusName);
                break;
        }
    }

    private void setWaitingApprovalStatus(OrderListViewHoler holder, EntityGetWaitingApprovalTaskList.ApprovalTask order) {
        // The colour is reset to orange before the switch so a recycled view does not keep the
        // grey set for states 0 or 19.
        holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
        // With no detail object, the status view is hidden.
        if (order == null || order.orderDetailVo == null) {
            holder.mOrderStatus.setVisibility(View.GONE);
            return;
        }
        // State 0 gives grey and selected, state 19 grey and not selected, the listed states keep
        // orange and selected; unlisted states keep the selected flag from the previous bind.
        switch (order.orderDetailVo.jdOrderState) {
            case 0:
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                holder.mOrderStatus.setSelected(true);
                break;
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

        // Visibility follows the state name, not the state number, so a known state with an empty
        // name is still hidden.
        if (TextUtils.isEmpty(order.orderDetailVo.jdOrderStateName)) {
            holder.mOrderStatus.setVisibility(View.GONE);
        } else {
            holder.mOrderStatus.setVisibility(View.VISIBLE);
            holder.mOrderStatus.setText(order.orderDetailVo.jdOrderStateName);
        }
    }

    private void setOrderStatus(OrderListViewHoler holder, EntityOrderList.Order order) {
        // Mirrors setWaitingApprovalStatus, reading the state and its name directly from the order
        // instead of from orderDetailVo.
        holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
        switch (order.jdOrderState) {
            case 0:
                holder.mOrderStatus.setTextColor(mContext.getResources().getColor(R.color.order_list_btn_unenable));
                holder.mOrderStatus.setSelected(true);
                break;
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
     * 设置订单产品信息
     *
     * @param holder
     * @param order
     */
    private void setOrderProduct(OrderListViewHoler holder, final EntityOrderList.Order order) {
        // A null or empty sku list hides both product areas and returns.
        if (order.skuList == null || order.skuList.isEmpty()) {
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.GONE);
            return;
        }
        // Two or more skus switch to the thumbnail strip; exactly one uses the single-product row
        // with image and name.
        if (order.skuList.size() > 1) {
            //多条产品
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);

            // Holders are recycled, so the strip is emptied before adding thumbnails; otherwise
            // thumbnails from earlier rows would pile up.
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetCart.CartInfo.Sku sku : order.skuList) {
                addProduct(holder.mProductScrollLine, sku, order);
            }
            // For an order with 3 skus the count text is order_product_count formatted with 3.
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            //仅仅一条产品
            final EntityGetCart.CartInfo.Sku sku = order.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);

            // This replaces the listener the holder installed on mProductLine in its constructor,
            // so single-product taps go straight to the order detail.
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转订单详情
                    goAuditOrderDetail(order);
                }
            });

            // The image loader shows default_image as the placeholder or fallback for wareImage.
            ImageLoaderUtils.displayImage(mContext, sku.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 设置订单产品信息
     *
     * @param holder
     * @param order
     */
    private void setWaitingApprovalProduct(OrderListViewHoler holder, final EntityGetWaitingApprovalTaskList.ApprovalTask order) {
        // Any missing link in the order, detail and sku chain hides both product areas and stops
        // here.
        if (order == null || order.orderDetailVo == null || order.orderDetailVo.skuList == null || order.orderDetailVo.skuList.isEmpty()) {
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.GONE);
            return;
        }
        if (order.orderDetailVo.skuList.size() > 1) {
            //多条产品
            holder.mProductsLine.setVisibility(View.VISIBLE);
            holder.mProductLine.setVisibility(View.GONE);

            // Cleared for the same recycling reason as in setOrderProduct.
            holder.mProductScrollLine.removeAllViews();
            for (EntityGetWaitingApprovalTaskList.ApprovalTask.OrderDetailVo.Sku sku : order.orderDetailVo.skuList) {
                addWaitingApprovalProduct(holder.mProductScrollLine, sku, order);
            }
            holder.mProductCount.setText(String.format(mContext.getString(R.string.order_product_count), order.orderDetailVo.skuList.size()));
            holder.mProductCount.setVisibility(View.VISIBLE);
        } else {
            //仅仅一条产品
            final EntityGetWaitingApprovalTaskList.ApprovalTask.OrderDetailVo.Sku sku = order.orderDetailVo.skuList.get(0);
            holder.mProductsLine.setVisibility(View.GONE);
            holder.mProductLine.setVisibility(View.VISIBLE);

            // Replaces the holder's own click listener on this row with one bound to the current
            // task.
            holder.mProductLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转订单详情
                    goWaitingApprovalDetail(order);
                }
            });

            ImageLoaderUtils.displayImage(mContext, sku.wareImage, holder.mProductImg, R.drawable.default_image);
            holder.mProductName.setText(order.orderDetailVo.skuList.get(0).skuName);
            holder.mProductName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 待审批任务
     *
     * @param scrollLine
     * @param sku
     * @param order
     */
    private void addWaitingApprovalProduct(LinearLayout scrollLine, EntityGetWaitingApprovalTaskList.ApprovalTask.OrderDetailVo.Sku sku, final EntityGetWaitingApprovalTaskList.ApprovalTask order) {
        // Each thumbnail is a fresh item_order_product view; only its image gets a click listener,
        // which opens the task's detail screen.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, scrollLine, false);
        ImageView productImg = (ImageView) view.findViewById(R.id.item_order_product_img);
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转订单详情
                goWaitingApprovalDetail(order);
            }
        });
        ImageLoaderUtils.displayImage(mContext, sku.wareImage, productImg, R.drawable.default_image);
        // Views are appended in sku order, so the strip shows products in the order the list holds
        // them.
        scrollLine.addView(view);
    }

    private void addProduct(LinearLayout scrollLine, EntityGetCart.CartInfo.Sku sku, final EntityOrderList.Order order) {
        // Same as addWaitingApprovalProduct but for cart skus, opening the audit order detail
        // screen on tap.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, scrollLine, false);
        ImageView productImg = (ImageView) view.findViewById(R.id.item_order_product_img);
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转订单详情
                goAuditOrderDetail(order);
            }
        });
        ImageLoaderUtils.displayImage(mContext, sku.wareImage, productImg, R.drawable.default_image);
        scrollLine.addView(view);
    }

    @Override
    public int getItemCount() {
        // Counts every stored item, including rows that are left unbound for user types 4 and 5.
        return mItems.size();
    }


    /**
     * Caches the row's child views once per inflation and serves as the single click listener for
     * the row, the product line, and the reject and pass buttons.
     */
    public class OrderListViewHoler extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mItemView;
        private View mOrderCompanyLine;
        private TextView mOrderCompanyName;
        private TextView mOrderId;//订单编号
        private TextView mOrderType;//订单类型
        private TextView mOrderStatus;//订单状态

        private LinearLayout mProductsLine;
        private LinearLayout mProductScrollLine;
        private TextView mProductCount;
        private LinearLayout mProductLine;
        private ImageView mProductImg;
        private TextView mProductName;

        private TextView mSingleProductCount;

        //审核结果
        private TextView mOrderAuditStatus;

        //下单日期
        private TextView mOrderDate2;

        //订单价格
        private TextView mOrderPrice;

        //分割线
        private View mOrderBtnLine;
        //审批驳回通过
        private View mOrderApproval;
        //等待别人审批
        private TextView mOrderSignal;

        //驳回
        private View mOrderReBut;
        //通过
        private View mOrderPass;

        public OrderListViewHoler(View itemView) {
            super(itemView);
            mItemView = itemView;
            // Row clicks reach the order_item case in onClick only when the inflated root view
            // carries that id.
            mItemView.setOnClickListener(this);
            mOrderCompanyLine = itemView.findViewById(R.id.order_company_line);
            mOrderCompanyName = (TextView) itemView.findViewById(R.id.order_company);
            mOrderId = (TextView) itemView.findViewById(R.id.item_order_id);
            mOrderType = (TextView) itemView.findViewById(R.id.item_order_type);
            mOrderStatus = (TextView) itemView.findViewById(R.id.item_order_status);
            mProductsLine = (LinearLayout) itemView.findViewById(R.id.item_products_line);
            mProductScrollLine = (LinearLayout) itemView.findViewById(R.id.item_product_img_line);
            mProductCount = (TextView) itemView.findViewById(R.id.item_order_product_count);
            mProductLine = (LinearLayout) itemView.findViewById(R.id.item_order_product);
            mProductImg = (ImageView) itemView.findViewById(R.id.item_order_product_img);
            mProductName = (TextView) itemView.findViewById(R.id.item_order_product_name);
            mSingleProductCount = (TextView) itemView.findViewById(R.id.item_order_product_count_single);
            // Overridden by setOrderProduct and setWaitingApprovalProduct for single-product rows;
            // onClick has no case for this view's id.
            mProductLine.setOnClickListener(this);
            mOrderAuditStatus = (TextView) itemView.findViewById(R.id.item_order_examine_result);
            mOrderDate2 = (TextView) itemView.findViewById(R.id.item_order_date2);
            mOrderPrice = (TextView) itemView.findViewById(R.id.item_order_price);
            //驳回通过
            mOrderBtnLine = itemView.findViewById(R.id.order_btn_line);
            mOrderApproval = itemView.findViewById(R.id.order_approval);
            mOrderReBut = itemView.findViewById(R.id.order_rebut);
            mOrderPass = itemView.findViewById(R.id.order_pass);
            mOrderSignal = (TextView) itemView.findViewById(R.id.order_sigln);
            // Both buttons rely on the position tag set during binding to find their item.
            mOrderReBut.setOnClickListener(this);
            mOrderPass.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position;
            // The tag is the Integer position set during binding, unboxed below by the cast to
            // int.
            Object tag = v.getTag();
            switch (v.getId()) {
                case R.id.order_item:
                    // Row tap: the item is fetched by its tagged position and opened in the detail
                    // screen matching the user type; a missing tag opens nothing.
                    if (AuthInfo.getInstance().getAuth().userType == 6) {
                        EntityGetWaitingApprovalTaskList.ApprovalTask orderApp = null;
                        if (tag != null) {
                            position = (int) tag;
                            orderApp = (EntityGetWaitingApprovalTaskList.ApprovalTask) mItems.get(position);
                        }
                        if (orderApp != null) {
                            goWaitingApprovalDetail(orderApp);
                        }
                    } else {
                        EntityOrderList.Order order = null;
                        if (tag != null) {
                            position = (int) tag;
                            order = (EntityOrderList.Order) mItems.get(position);
                        }
                        if (order != null) {
                            goAuditOrderDetail(order);
                        }
                    }
                    break;
                case R.id.order_rebut:
                    //驳回
                    if (AuthInfo.getInstance().getAuth().userType == 6) {
                        EntityGetWaitingApprovalTaskList.ApprovalTask orderOrderRebut = null;
                        if (tag != null) {
                            position = (int) tag;
                            orderOrderRebut = (EntityGetWaitingApprovalTaskList.ApprovalTask) mItems.get(position);
                        }
                        // Click reporting runs before the screen opens, tagged with the order id
                        // as text.
                        JDReportUtil.getInstance().sendClick_AuditOrder(mContext, "event_vsp_android_auditOrderList_audit_notPass", "AuditOrderListActivity", String.valueOf(orderOrderRebut.jdOrderId));
                        Intent intentOrderRebut = new Intent(mContext, OrderRebutActivity.class);
                        intentOrderRebut.putExtra("jdOrderId", orderOrderRebut.jdOrderId);
                        intentOrderRebut.putExtra("processTaskId", orderOrderRebut.processId);
                        if (orderOrderRebut.orderDetailVo != null) {
                            intentOrderRebut.putExtra("orderPin", orderOrderRebut.orderDetailVo.pin);
                        }
                        intentOrderRebut.putExtra("order", orderOrderRebut);
                        ((BaseActivity) mContext).startActivityForResult(intentOrderRebut, 1002);
                    } else {
                        // The non-approver reject passes only the order object and its id.
                        EntityOrderList.Order order = null;
                        if (tag != null) {
                            position = (int) tag;
                            order = (EntityOrderList.Order) mItems.get(position);
                        }
                        JDReportUtil.getInstance().sendClick_AuditOrder(mContext, "event_vsp_android_auditOrderList_audit_notPass", "AuditOrderListActivity", String.valueOf(order.jdOrderId));
                        Intent intentOrderRebut = new Intent(mContext, OrderRebutActivity.class);
                        intentOrderRebut.putExtra("order", order);
                        intentOrderRebut.putExtra("jdOrderId", order.jdOrderId);
                        ((BaseActivity) mContext).startActivityForResult(intentOrderRebut, 1002);
                    }
                    break;
                case R.id.order_pass:
                    //通过
                    if (AuthInfo.getInstance().getAuth().userType == 6) {
                        EntityGetWaitingApprovalTaskList.ApprovalTask order = null;
                        if (tag != null) {
                            position = (int) tag;
                            order = (EntityGetWaitingApprovalTaskList.ApprovalTask) mItems.get(position);
                        }
                        // Approval needs the order pin from orderDetailVo, so a task without it is
                        // not sent; status 2 is passed with an empty reason, which approvalTask
                        // leaves out of the body.
                        if (order.orderDetailVo != null) {
                            approvalTask(order.jdOrderId, 2, order.orderDetailVo.pin, order.processId, "");
                        }

                    } else {
                        EntityOrderList.Order order = null;
                        if (tag != null) {
                            position = (int) tag;
                            order = (EntityOrderList.Order) mItems.get(position);
                        }
                        // Non-approvers pass through the batch audit endpoint with a single id.
                        auditPass(order.jdOrderId);
                    }
                    break;
            }
        }
    }


    /**
     * Sends one approval decision. mPassOrderId is set first so updatePassAudit can find the row
     * once the host reacts to the posted result. The progress dialog is shown before execute;
     * hiding it is left to whoever receives the EventBus post.
     */
    private void approvalTask(long jdOrderId, int status, String pin, String taskId, String reason) {
        mPassOrderId = jdOrderId;
        ApprovalTask orderAuditPass = new ApprovalTask(new BaseRequest.Callback<EntityApprovalTask>() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is posted as a Bundle holding the IOException under order_audit_pass,
                // not as an entity, so subscribers tell the two outcomes apart by type.
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_audit_pass", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityApprovalTask entityBase) {
                // A null response becomes a fresh entity with success false, so subscribers always
                // receive an object to inspect.
                if (entityBase == null) {
                    entityBase = new EntityApprovalTask();
                    entityBase.success = false;
                }
                // auditPass sets the same requestType value, so a subscriber matching on it
                // handles results from both paths alike.
                entityBase.requestType = "https://api.example/client?functionId=orderAuditPass";
                EventBus.getDefault().post(entityBase);
            }
        });
        ApprovalTask.Body body = new ApprovalTask.Body();
        body.jdOrderId = jdOrderId;
        body.orderPin = pin;
        User user = UserDao.getInstance().findUser();
        // The stored user's pin is decrypted with AES128 before being placed in the request body.
        body.pin = AES128.decrypt(user.pin);
        body.approvalStatus = status;
        body.processTaskId = taskId;
        // A null or empty reason leaves the body's reason field unset, so it stays out of the
        // request.
        if (reason != null && reason.length() > 0) {
            body.reason = reason;
        }
        orderAuditPass.body = JGson.instance().gson().toJson(body).toString();
        // The session cookie comes from the current user's a2 value.
        orderAuditPass.cookie = UserInfo.getInstance().getUser().a2;
        ((BaseActivity) mContext).mProgressDialogProxy.showProgressDialog(true);
        orderAuditPass.execute();


        //经侠上报
        JDReportUtil.getInstance().sendClick_AuditOrder(mContext, "event_vsp_android_auditOrderList_audit_pass", "AuditOrderListActivity", String.valueOf(jdOrderId));
    }

    /**
     * 审核通过
     *
     * @param jdOrderId
     */
    private void auditPass(long jdOrderId) {
        // Non-approver pass path: it stores the id for updatePassAudit and reports through the
        // same EventBus contract as approvalTask.
        mPassOrderId = jdOrderId;
        OrderAuditPassRequest orderAuditPass = new OrderAuditPassRequest(new BaseRequest.Callback<EntityBase>() {

            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_audit_pass", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase entityBase) {
                if (entityBase == null) {
                    entityBase = new EntityBase();
                    entityBase.success = false;
                }
                entityBase.requestType = "https://api.example/client?functionId=orderAuditPass";
                EventBus.getDefault().post(entityBase);
            }
        });
        OrderAuditPassRequest.Body body = new OrderAuditPassRequest.Body();
        // The endpoint takes a list of ids; this path always sends a one-element list.
        body.orderIds = new ArrayList<Long>();
        body.orderIds.add(jdOrderId);
        orderAuditPass.body = JGson.instance().gson().toJson(body).toString();
        orderAuditPass.cookie = UserInfo.getInstance().getUser().a2;
        ((BaseActivity) mContext).mProgressDialogProxy.showProgressDialog(true);
        orderAuditPass.execute();


        //经侠上报
        JDReportUtil.getInstance().sendClick_AuditOrder(mContext, "event_vsp_android_auditOrderList_audit_pass", "AuditOrderListActivity", String.valueOf(jdOrderId));
    }


    /**
     * 刷新审核通过了的条目
     */
    public void updatePassAudit() {
        // For approvers the passed task is removed from the list; for other users the matching
        // order stays but is shown as audited.
        if (AuthInfo.getInstance().getAuth().userType == 6) {
            //审核人
            for (int i = 0; i < mItems.size(); i++) {
                EntityGetWaitingApprovalTaskList.ApprovalTask order = (EntityGetWaitingApprovalTaskList.ApprovalTask) mItems
                        .get(i);
                // The loop breaks right after removing, so the index shift caused by remove(i)
                // does no harm.
                if (mPassOrderId == order.jdOrderId) {
                    this.mItems.remove(i);
                    notifyDataSetChanged();
                    break;
                }
            }
        } else {
            // Only a field of the item changes, not the list, so the for-each loop cannot throw
            // ConcurrentModificationException.
            for (Object item : mItems) {
                EntityOrderList.Order order = (EntityOrderList.Order) item;
                if (order.jdOrderId == mPassOrderId) {
                    // Status 3 differs from 2, so the next bind hides the reject and pass buttons
                    // for this order.
                    order.auditStatus = 3;
                    order.auditStatusName = OrderUtils.getAuditOrderStatus(mContext, 3);
                    notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    /**
     * 审核通过失败
     */
    public void passErr() {
        // -1 makes a later updatePassAudit match nothing, unless some item's id is itself -1.
        mPassOrderId = -1;
    }

    /**
     * 去订单详情
     *
     * @param order
     */
    private void goAuditOrderDetail(EntityOrderList.Order order) {
        // The whole order object travels as the extra, with isMaster true; the result returns
        // under request code 1003.
        Intent intent = new Intent(mContext, AuditOrderDetailActivity.class);
        intent.putExtra("isMaster", true);
        intent.putExtra("order", order);
        ((BaseActivity) mContext).startActivityForResult(intent, 1003);
    }

    /**
     * 去订单详情
     *
     * @param order
     */
    private void goWaitingApprovalDetail(EntityGetWaitingApprovalTaskList.ApprovalTask order) {
        // Unlike goAuditOrderDetail, only ids and the optional pin are sent, with the same request
        // code 1003.
        Intent intent = new Intent(mContext, AuditOrderDetailActivity.class);
        intent.putExtra("jdOrderId", order.jdOrderId);
        intent.putExtra("processTaskId", order.processId);
        if (order.orderDetailVo != null) {
            intent.putExtra("orderPin", order.orderDetailVo.pin);
        }
        ((BaseActivity) mContext).startActivityForResult(intent, 1003);
    }
}
