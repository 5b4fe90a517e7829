/*
 * Paged list of all orders for an administrator.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 管理员查看的全部订单
 */
public class EntityAdminAllOrderInfo extends EntityBase {

    public EntityOrderList.PageInfo pageInfo;
    /**
     * The row type is the nested class orderList, named like the field; page info and sku items
     * reuse EntityOrderList and EntityGetCart classes.
     */
    public ArrayList<orderList> orderList;

    public static class orderList {
        public long jdOrderId;
        public String pin;
        public int jdOrderState;
        public String jdOrderStateName;
        public String approvalStatusName;
        public long createTime;
        public String payMoney;
        public ArrayList<EntityGetCart.CartInfo.Sku> skuList;
    }
}
