/*
 * Holds one page of orders, for the user's own orders and for those awaiting audit.
 * fillByEntityOrderDetail copies an order detail answer onto an Order in place. A listed row can
 * so take the state of a detail fetched later, without reloading the list.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 订单列表（我的订单、待审核订单）
 */
public class EntityOrderList extends EntityBase {

    public PageInfo pageInfo;
    public ArrayList<Order> orderList;

    /**
     * 分页信息
     */
    public static class PageInfo implements Serializable {
        public int totalPage;
    }

    public static class Order implements Serializable {
        public long jdOrderId;
        /** 下单人 */
        public String pin;
        /** 0 已取消，1 有效，2 待审核 */
        public int orderState;
        public int jdOrderState;
        public String jdOrderStateName;
        public int auditStatus;
        public String auditStatusName;
        /** 下单时间 */
        public long created;
        public long createTime;
        public String payMoney;
        /** 0 不可催单，1 可催单，2 已催单 */
        public int orderRemindFlag;
        public ArrayList<EntityGetCart.CartInfo.Sku> skuList;

        /**
         * 用订单详情更新本条订单
         */
        public void fillByEntityOrderDetail(EntityOrderDetail detail) {
            // A null detail, or one without orderInfo, leaves the order unchanged.
            if (detail == null || detail.orderInfo == null) {
                return;
            }
            EntityOrderDetail.OrderInfo info = detail.orderInfo;
            jdOrderId = info.jdOrderId;
            pin = info.pin;
            orderState = info.orderState;
            jdOrderState = info.jdOrderState;
            jdOrderStateName = info.jdOrderStateName;
            auditStatus = info.auditStatus;
            auditStatusName = info.auditStatusName;
            // The detail has only one creation time, so both time fields take it.
            created = info.createOrderTime;
            createTime = info.createOrderTime;
            // The pattern ##0.00 gives two decimals, at least one integer digit and no grouping.
            // For example 5.5 becomes "5.50", 0.256 becomes "0.26" and 1234.5 becomes "1234.50".
            payMoney = new DecimalFormat("##0.00").format(info.payMoney);
            // The detail's list object itself is taken, so the order and the detail then share one
            // list.
            skuList = info.skuList;
        }
    }
}
