/*
 * Loads the checkout data for one trade model as EntitySettlement.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntitySettlement;

/**
 * 获取结算信息
 */
public class SettlementRequest extends BaseRequest<EntitySettlement> {
    public SettlementRequest(Callback<EntitySettlement> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "settlement/get";
    }

    /**
     * tradeModel is text, so pass "1" or "3", not an int.
     */
    public static class Body {
        /** 1 购物车结算，3 立即购买 */
        public String tradeModel;
    }
}
