package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;

/**
 * 提交订单的结果，传给下单成功页显示。
 */
public class EntityBillingSuccess extends EntityBase implements Serializable {
    /**
     * EntityBase is not Serializable, so Java serialization keeps only submitOrder; success, code
     * and message come back as defaults.
     */
    public SubmitOrder submitOrder;

    public static class SubmitOrder implements Serializable {
        public String paymentTypeName;
        public String freight;
        public String totalPrice;
    }
}
