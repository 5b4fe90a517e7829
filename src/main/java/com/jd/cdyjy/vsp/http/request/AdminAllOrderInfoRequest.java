/*
 * POSTs to order/adminAll and parses the reply into EntityAdminAllOrderInfo; pageNow and pageSize
 * in Body choose the page.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityAdminAllOrderInfo;

/**
 * 管理员查看的全部订单（分页，可按审批状态过滤）
 */
public class AdminAllOrderInfoRequest extends BaseRequest<EntityAdminAllOrderInfo> {

    public AdminAllOrderInfoRequest(Callback<EntityAdminAllOrderInfo> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/adminAll";
    }

    public static class Body {
        /**
         * An Integer, so it can stay null; Gson by default leaves null fields out of the JSON.
         */
        public Integer approvalStatus;
        public String pin;
        public int pageNow;
        public int pageSize;
    }
}
