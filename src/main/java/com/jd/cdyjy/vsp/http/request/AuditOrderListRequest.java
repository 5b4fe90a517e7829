/*
 * POSTs to order/getAuditOrderList and parses the reply into EntityOrderList; Body gives the page
 * and an optional audit status.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityOrderList;

/**
 * 待审核订单列表（采购管理员），按审核状态过滤，分页.
 */
public class AuditOrderListRequest extends BaseRequest<EntityOrderList> {

    public AuditOrderListRequest(Callback<EntityOrderList> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/getAuditOrderList";
    }

    public static class Body {
        /** 审核状态，为空时不过滤. */
        public Integer auditStatus;
        /**
         * Plain ints, so they are sent as 0 when the caller doesn't set them.
         */
        public int pageNow;
        public int pageSize;
    }
}
