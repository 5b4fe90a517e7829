/*
 * Removes cart lines and answers with the whole cart as EntityGetCart.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetCart;

import java.util.ArrayList;

/**
 * 删除购物车商品项，返回整个购物车
 */
public class RemoveSkuRequest extends BaseRequest<EntityGetCart> {
    public RemoveSkuRequest(Callback<EntityGetCart> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/removeSku";
    }

    public static class Body {
        public String areaIds;
        /**
         * Several skus go in one call, with areaIds as a single string beside them.
         */
        public ArrayList<String> skuIds;
    }
}
