/*
 * POSTs to cart/brief and parses the reply into EntityCartBrief; Body has no fields.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityCartBrief;

/**
 * 购物车商品总数
 */
public class GetCartBriefRequest extends BaseRequest<EntityCartBrief> {

    public GetCartBriefRequest(Callback<EntityCartBrief> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "cart/brief";
    }

    public static class Body {
    }
}
