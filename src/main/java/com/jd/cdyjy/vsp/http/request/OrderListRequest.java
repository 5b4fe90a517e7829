/*
 * Pages through the user's own orders, answered as EntityOrderList.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityOrderList;

/**
 * 我的订单列表（分页，可按订单状态、审核状态过滤）
 */
public class OrderListRequest extends BaseRequest<EntityOrderList> {

    public OrderListRequest(Callback<EntityOrderList> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/list";
    }

    public static class Body {
        /** 审核状态，不传表示全部 */
        public Integer auditStatus;
        /** 订单状态，不传表示全部 */
        public Integer jdOrderState;
        /**
         * pageNow and pageSize are primitives holding 0 until set, while the two Integer filters
         * above stay null, which means all.
         */
        public int pageNow;
        public int pageSize;
    }
}
