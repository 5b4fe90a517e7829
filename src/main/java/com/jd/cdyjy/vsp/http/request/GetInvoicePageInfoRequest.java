/*
 * Requests the invoice page data, answered as EntityGetInvoicePageInfo.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetInvoicePageInfo;

/**
 * 获取发票页信息
 */
public class GetInvoicePageInfoRequest extends BaseRequest<EntityGetInvoicePageInfo> {
    public GetInvoicePageInfoRequest(Callback<EntityGetInvoicePageInfo> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "invoice/pageInfo";
    }

    /**
     * Body selects the saved invoice to load; a primitive int, so it reads 0 until set.
     */
    public static class Body {
        /** -1 为没有已保存的发票 */
        public int invoiceId;
    }
}
