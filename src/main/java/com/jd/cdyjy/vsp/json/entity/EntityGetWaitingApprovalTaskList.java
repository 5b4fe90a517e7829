/*
 * Holds one page of approval tasks waiting for the user, with the page count. Each task carries
 * its order summary and that order's skus.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待审批任务列表.
 */
public class EntityGetWaitingApprovalTaskList extends EntityBase {

    public PageInfo pageInfo;

    public ArrayList<ApprovalTask> approvalTaskList;

    public static class PageInfo {
        public int totalPage;
    }

    /** 一条待审批任务，可放入 Intent. */
    public static class ApprovalTask implements Serializable {
        public long jdOrderId;
        /** 审批任务号. */
        public String processId;
        /** 申请人. */
        public String applyPin;
        public int approvalStatus;
        public String approvalStatusName;
        public OrderDetailVo orderDetailVo;

        /**
         * OrderDetailVo must stay Serializable, as Sku below must, because Java serialization of
         * an ApprovalTask writes these nested objects too. Serializing a task would fail if either
         * class dropped the interface.
         */
        public static class OrderDetailVo implements Serializable {
            /** 下单人. */
            public String pin;
            public long createTime;
            public String payMoney;
            public int jdOrderState;
            public String jdOrderStateName;
            public ArrayList<Sku> skuList;

            public static class Sku implements Serializable {
                public String skuName;
                public String wareImage;
            }
        }
    }
}
