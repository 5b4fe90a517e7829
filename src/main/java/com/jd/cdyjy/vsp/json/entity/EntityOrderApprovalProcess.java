/*
 * Holds an order's approval flow as a list of nodes. Each node has its name, current approver,
 * status name, node status and handling time.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 订单审批流程
 */
public class EntityOrderApprovalProcess extends EntityBase {

    public OrderApprovalProcessVO orderApprovalProcessVO;

    public static class OrderApprovalProcessVO {
        public ArrayList<nodeList> nodeList;
    }

    public static class nodeList {
        public String nodeName;
        public String currentApprovePin;
        public String approvalStatusName;
        /** 0 未到，1 当前节点，2 已处理 */
        public int nodeStatus;
        public long dealTime;
    }
}
