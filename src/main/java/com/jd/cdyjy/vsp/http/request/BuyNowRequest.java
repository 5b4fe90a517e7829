/*
 * POSTs to cart/buyNow with the SKU id and quantity from Body; the reply is parsed into the bare
 * EntityBase.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 立即购买：该商品以所选数量单独进入结算
 */
public class BuyNowRequest extends BaseRequest<EntityBase> {

    public BuyNowRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/buyNow";
    }

    public static class Body {
        public String skuId;
        public int num;
    }
}
