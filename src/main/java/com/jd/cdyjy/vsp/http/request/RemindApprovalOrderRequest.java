/*
 * Sends a reminder to hurry the approval of one order; only the EntityBase head comes back.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 催审批
 */
public class RemindApprovalOrderRequest extends BaseRequest<EntityBase> {

    public RemindApprovalOrderRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/remindApproval";
    }

    public static class Body {
        /**
         * Needs the order id, the approval task id as text and the approval role id as a long.
         */
        public long jdOrderId;
        public String taskId;
        public long approvalRoleId;
    }
}
