/*
 * Rejects orders in the audit step; only the EntityBase head comes back, so success and message
 * tell the outcome.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

import java.util.ArrayList;

/**
 * 审核不通过（驳回）订单，附驳回理由.
 */
public class OrderAuditNotPassRequest extends BaseRequest<EntityBase> {

    public OrderAuditNotPassRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/orderAuditNotPass";
    }

    public static class Body {
        /**
         * Several orders can be rejected in one call, all with the same comments.
         */
        public ArrayList<Long> orderIds;
        /** 驳回理由. */
        public String comments;
    }
}
