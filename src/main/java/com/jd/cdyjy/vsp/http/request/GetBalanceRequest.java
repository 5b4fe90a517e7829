/*
 * POSTs to payment/balance with the payment type from Body; the reply is parsed into
 * EntityGetBalance.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetBalance;

/**
 * 获取支付方式的额度
 */
public class GetBalanceRequest extends BaseRequest<EntityGetBalance> {
    public GetBalanceRequest(Callback<EntityGetBalance> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "payment/balance";
    }

    public static class Body {
        public int paymentType;
    }
}
