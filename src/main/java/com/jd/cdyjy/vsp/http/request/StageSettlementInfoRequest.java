/*
 * Stages one checkout choice on the server; only the EntityBase head comes back.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

import java.util.HashMap;

/**
 * 暂存结算选择：收货地址、支付方式或采购信息
 */
public class StageSettlementInfoRequest extends BaseRequest<EntityBase> {
    public StageSettlementInfoRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "settlement/stage";
    }

    public static class Body {
        public String tradeModel;
        /**
         * Address, payment type and extAttr are separate fields, so a call fills only the part
         * being staged.
         */
        public AddressInfo addressInfo;
        public String paymentType;
        /**
         * extAttr holds the purchase details as text pairs, which appear keyed like
         * EntityGetExtendInfoPage.ExtendInfo.key.
         */
        public HashMap<String, String> extAttr;

        public static class AddressInfo {
            public long receiverId;
        }
    }
}
