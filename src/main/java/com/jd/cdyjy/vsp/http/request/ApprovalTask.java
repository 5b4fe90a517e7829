/*
 * POSTs an approval decision to approval/approvalTask and parses the reply into
 * EntityApprovalTask. Body names the order, the pins of the person who placed it and of the
 * approver, the process task id and the result.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;

/**
 * 审批任务：approvalStatus 2 通过，3 不通过（附理由）.
 */
public class ApprovalTask extends BaseRequest<EntityApprovalTask> {

    public ApprovalTask(Callback<EntityApprovalTask> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "approval/approvalTask";
    }

    public static class Body {
        /**
         * A primitive long, so it is always serialized, as 0 when never set.
         */
        public long jdOrderId;
        /** 下单人. */
        public String orderPin;
        /** 审批人. */
        public String pin;
        public int approvalStatus;
        public String processTaskId;
        public String reason;
    }
}
