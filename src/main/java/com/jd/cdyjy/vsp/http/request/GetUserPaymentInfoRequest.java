/*
 * Fetches the payment methods open to the user, answered as EntityPaymentInfo.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityPaymentInfo;

/**
 * 获取用户可用的支付方式
 */
public class GetUserPaymentInfoRequest extends BaseRequest<EntityPaymentInfo> {
    public GetUserPaymentInfoRequest(Callback<EntityPaymentInfo> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "payment/info";
    }

    public static class Body {
        /**
         * tradeModel is text; SettlementRequest.Body lists "1" for cart checkout and "3" for buy
         * now.
         */
        public String tradeModel;
        /** 当前选中的支付方式，可为空 */
        public Integer paymentType;
    }
}
