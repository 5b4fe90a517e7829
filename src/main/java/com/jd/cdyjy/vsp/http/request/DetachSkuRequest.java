/*
 * POSTs to cart/detachSku and parses the reply into EntityGetCart; Body gives the area ids, the
 * SKU and the kind of item removed.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetCart;

/**
 * 去掉购物车商品项的赠品或配件，返回整个购物车
 */
public class DetachSkuRequest extends BaseRequest<EntityGetCart> {
    public DetachSkuRequest(Callback<EntityGetCart> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/detachSku";
    }

    public static class Body {
        public String areaIds;
        public String skuId;
        /** 1 配件，2 赠品 */
        public int type;
    }
}
