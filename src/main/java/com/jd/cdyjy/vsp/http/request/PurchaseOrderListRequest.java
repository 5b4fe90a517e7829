/*
 * Pages through the orders seen by purchasing staff, answered as EntityPurchaseOrderList.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityPurchaseOrderList;

/**
 * 采购人员的订单列表（分页，可按订单状态、审批流程、审批状态过滤）
 */
public class PurchaseOrderListRequest extends BaseRequest<EntityPurchaseOrderList> {

    public PurchaseOrderListRequest(Callback<EntityPurchaseOrderList> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/purchaseList";
    }

    public static class Body {
        /**
         * The three Integer filters can stay null, while pageNow and pageSize are primitives that
         * read 0 until set.
         */
        public Integer jdOrderStatus;
        public Integer approvalStatus;
        public Integer passProcess;
        public String pin;
        public int pageNow;
        public int pageSize;
    }
}
