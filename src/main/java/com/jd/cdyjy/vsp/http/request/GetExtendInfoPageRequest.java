/*
 * POSTs to order/extendInfo with the trade model from Body; the reply is parsed into
 * EntityGetExtendInfoPage.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetExtendInfoPage;

/**
 * 采购明细需要填写的项
 */
public class GetExtendInfoPageRequest extends BaseRequest<EntityGetExtendInfoPage> {

    public GetExtendInfoPageRequest(Callback<EntityGetExtendInfoPage> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/extendInfo";
    }

    public static class Body {
        public String tradeModel;
    }
}
