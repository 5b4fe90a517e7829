package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityCheckUserAuth;

/**
 * 校验用户权限, with the home page rights when indexInfo is asked for.
 */
public class CheckUserAuthRequest extends BaseRequest<EntityCheckUserAuth> {

    public CheckUserAuthRequest(Callback<EntityCheckUserAuth> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "account/checkUserAuth";
    }

    public static class Body {
        /**
         * The account, as in User.pin.
         */
        public String pin;
        public boolean indexInfo;
    }
}
