/*
 * Loads one order as EntityOrderDetail; the same Body also serves OrderApprovalProcessRequest.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityOrderDetail;

/**
 * 订单详情
 */
public class OrderDetailRequest extends BaseRequest<EntityOrderDetail> {

    public OrderDetailRequest(Callback<EntityOrderDetail> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/detail";
    }

    public static class Body {
        /**
         * A primitive long, so it reads 0 until set.
         */
        public long jdOrderId;
        /** 订单所属用户，查看他人的订单时传 */
        public String orderPin;
    }
}
