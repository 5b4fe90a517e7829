/*
 * Asks for the user's credit account figures, answered as EntityGetJinCaiAccountInfo.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetJinCaiAccountInfo;

/**
 * 京彩账户信息 of the signed-in user.
 */
public class GetJinCaiAccountInfoRequest extends BaseRequest<EntityGetJinCaiAccountInfo> {

    public GetJinCaiAccountInfoRequest(Callback<EntityGetJinCaiAccountInfo> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "account/jincaiInfo";
    }

    /**
     * Body declares no fields, so this request carries no parameters of its own.
     */
    public static class Body {
    }
}
