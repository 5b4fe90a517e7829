/*
 * POSTs to cart/add and parses the reply into EntityAddCart; Body holds the SKU id and the
 * quantity, which is kept as a string.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityAddCart;

/**
 * 加入购物车
 */
public class AddCartRequest extends BaseRequest<EntityAddCart> {

    public AddCartRequest(Callback<EntityAddCart> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/add";
    }

    public static class Body {
        public Long skuId;
        public String num;
    }
}
