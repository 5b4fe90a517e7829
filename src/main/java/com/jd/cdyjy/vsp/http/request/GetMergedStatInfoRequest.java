/*
 * Asks in one call for several home page counters, answered as EntityGetMergedStatInfo.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetMergedStatInfo;

import java.util.ArrayList;

/**
 * 首页合并统计; statInfo names the counters wanted ("cart", "message", "unApprovalOrder",
 * "auditOrder").
 */
public class GetMergedStatInfoRequest extends BaseRequest<EntityGetMergedStatInfo> {

    public GetMergedStatInfoRequest(Callback<EntityGetMergedStatInfo> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "account/getMergedStatInfo";
    }

    public static class Body {
        /**
         * The names appear to pair with the answer's sections, such as cart with cartInfo and
         * message with msgStatInfo.
         */
        public ArrayList<String> statInfo;
    }
}
