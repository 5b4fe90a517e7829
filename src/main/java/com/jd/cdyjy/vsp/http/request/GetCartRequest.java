/*
 * POSTs to cart/get with the area ids from Body; the reply is parsed into EntityGetCart.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetCart;

/**
 * 获取购物车
 */
public class GetCartRequest extends BaseRequest<EntityGetCart> {
    public GetCartRequest(Callback<EntityGetCart> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/get";
    }

    public static class Body {
        /** 地区 id，"省_市_县_镇" */
        public String areaIds;
    }
}
