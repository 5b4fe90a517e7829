/*
 * Cancels one order; only the EntityBase head comes back.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 取消订单
 */
public class OrderCancleRequest extends BaseRequest<EntityBase> {

    public OrderCancleRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/cancel";
    }

    public static class Body {
        public long jdOrderId;
        /**
         * Owner of the order, used as in OrderDetailRequest.Body.
         */
        public String orderPin;
    }
}
