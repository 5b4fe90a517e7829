/*
 * Changes one cart line's quantity and answers with the whole cart as EntityGetCart.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetCart;

/**
 * 修改购物车商品数量，返回整个购物车
 */
public class SetSkuNumRequest extends BaseRequest<EntityGetCart> {
    public SetSkuNumRequest(Callback<EntityGetCart> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/setSkuNum";
    }

    public static class Body {
        public String areaIds;
        public String skuId;
        /**
         * The quantity goes as a string, for example "2", although the cart answer holds it as an
         * int.
         */
        public String num;
    }
}
