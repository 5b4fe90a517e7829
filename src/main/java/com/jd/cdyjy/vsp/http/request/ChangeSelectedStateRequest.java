/*
 * POSTs to cart/changeSelected and parses the reply into EntityGetCart. Body holds the area ids,
 * the SKU ids to change and the selected state they take.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetCart;

import java.util.ArrayList;

/**
 * 改变购物车商品项的选中状态，返回整个购物车
 */
public class ChangeSelectedStateRequest extends BaseRequest<EntityGetCart> {
    public ChangeSelectedStateRequest(Callback<EntityGetCart> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/changeSelected";
    }

    public static class Body {
        public String areaIds;
        /**
         * Several SKUs can be set to one state in one call; a null list is left out of the JSON by
         * Gson's defaults.
         */
        public ArrayList<String> skuIds;
        public boolean selected;
    }
}
