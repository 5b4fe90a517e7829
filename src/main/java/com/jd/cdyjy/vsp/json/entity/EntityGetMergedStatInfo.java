/*
 * Home page counters in one answer, each in its own nested class with a single int.
 */
package com.jd.cdyjy.vsp.json.entity;

/**
 * 首页合并统计: cart count, unread messages, orders waiting for approval, orders to audit.
 */
public class EntityGetMergedStatInfo extends EntityBase {

    /**
     * A section the answer leaves out stays null, so check each one before reading its count.
     */
    public CartInfo cartInfo;
    public MsgStatInfo msgStatInfo;
    public UnApprovalOrderInfo unApprovalOrderInfo;
    public AuditOrderInfo auditOrderInfo;

    public static class CartInfo {
        public int totalProductNum;
    }

    public static class MsgStatInfo {
        public int unreadTotal;
    }

    public static class UnApprovalOrderInfo {
        public int unApprovalTotal;
    }

    public static class AuditOrderInfo {
        public int notAuditOrder;
    }
}
