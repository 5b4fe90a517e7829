/*
 * Approves orders in the audit step, answered with just the EntityBase head.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

import java.util.ArrayList;

/**
 * 订单审核通过
 */
public class OrderAuditPassRequest extends BaseRequest<EntityBase> {

    public OrderAuditPassRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/auditPass";
    }

    public static class Body {
        /**
         * One call can pass a whole batch of orders.
         */
        public ArrayList<Long> orderIds;
    }
}
