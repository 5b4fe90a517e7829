/*
 * Paged approval records of an approver, each with the order it concerned.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 审批人的审批记录
 */
public class EntityApprovalRecordInfo extends EntityBase {

    public EntityOrderList.PageInfo pageInfo;
    public ArrayList<approvalRecordList> approvalRecordList;

    public static class approvalRecordList {
        public String approvalStatusName;
        /** 审批时间 */
        public long created;
        /**
         * Each record nests its order in OrderDetailVo, which reuses EntityGetCart's sku items;
         * pageInfo reuses EntityOrderList.PageInfo.
         */
        public OrderDetailVo orderDetailVo;
    }

    public static class OrderDetailVo {
        public long jdOrderId;
        public String pin;
        public int jdOrderState;
        public String jdOrderStateName;
        public String payMoney;
        public ArrayList<EntityGetCart.CartInfo.Sku> skuList;
    }
}
