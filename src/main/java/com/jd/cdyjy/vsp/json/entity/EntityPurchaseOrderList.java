/*
 * Holds one page of a purchaser's orders, reusing EntityOrderList's page info and the cart's sku
 * type. Each order adds its approval status name and the state of its urge-approval button.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 采购人员的订单列表
 */
public class EntityPurchaseOrderList extends EntityBase {

    public EntityOrderList.PageInfo pageInfo;
    public ArrayList<orderList> orderList;

    public static class orderList {
        public long jdOrderId;
        public String pin;
        public int jdOrderState;
        public String jdOrderStateName;
        public String approvalStatusName;
        /** 1 可催审批，2 已催审批，其他不显示 */
        public int showTipButton;
        public String taskId;
        public long roleId;
        /**
         * createTime and payMoney have the same types here as in EntityOrderList.Order.
         */
        public long createTime;
        public String payMoney;
        public ArrayList<EntityGetCart.CartInfo.Sku> skuList;
    }
}
