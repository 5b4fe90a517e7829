/*
 * Fetches one order's approval steps as EntityOrderApprovalProcess; callers fill jdOrderId, and
 * orderPin for another user's order.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityOrderApprovalProcess;

/**
 * 订单的审批流程（请求体同 OrderDetailRequest.Body）
 */
public class OrderApprovalProcessRequest extends BaseRequest<EntityOrderApprovalProcess> {

    public OrderApprovalProcessRequest(Callback<EntityOrderApprovalProcess> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/approvalProcess";
    }
}
