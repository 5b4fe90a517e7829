/*
 * Loads one product as EntityProductDetail.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;

/**
 * 商品详情
 */
public class ProductDetailRequest extends BaseRequest<EntityProductDetail> {

    public ProductDetailRequest(Callback<EntityProductDetail> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "product/detail";
    }

    public static class Body {
        /**
         * All four fields are strings; area is text, like the areaIds of the cart and search
         * bodies.
         */
        public String skuId;
        public String sourceType;
        public String sourceValue;
        public String area;
    }
}
