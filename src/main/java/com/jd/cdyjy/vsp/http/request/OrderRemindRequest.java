/*
 * Sends a reminder to hurry one order; only the EntityBase head comes back.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 催单
 */
public class OrderRemindRequest extends BaseRequest<EntityBase> {

    public OrderRemindRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/remind";
    }

    public static class Body {
        /**
         * A primitive long, so it reads 0 until set.
         */
        public long jdOrderId;
    }
}
