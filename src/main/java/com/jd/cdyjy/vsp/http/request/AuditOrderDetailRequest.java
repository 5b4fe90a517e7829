/*
 * POSTs to order/getAuditOrderDetail with the order id and the ordering pin from Body; the reply
 * is parsed into EntityOrderDetail.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityOrderDetail;

/**
 * 审核订单详情.
 */
public class AuditOrderDetailRequest extends BaseRequest<EntityOrderDetail> {

    public AuditOrderDetailRequest(Callback<EntityOrderDetail> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/getAuditOrderDetail";
    }

    public static class Body {
        public long jdOrderId;
        public String orderPin;
    }
}
