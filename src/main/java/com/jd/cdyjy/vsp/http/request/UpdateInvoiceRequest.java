/*
 * Saves the invoice settings for one trade model; only the EntityBase head comes back.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 修改发票信息
 */
public class UpdateInvoiceRequest extends BaseRequest<EntityBase> {
    public UpdateInvoiceRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "invoice/update";
    }

    public static class Body {
        public String tradeModel;
        public InvoiceInfo invoiceInfo;

        public static class InvoiceInfo {
            /**
             * An int here, where GetInvoicePageInfoRequest uses -1 for no saved invoice and
             * SubmitOrderRequest sends the id as a string.
             */
            public int invoiceId;
            public int invoiceType;
            public int invoiceMethod;
            public int invoiceContent;
            /**
             * The title is nested here, whereas SubmitOrderRequest puts titleType and companyName
             * straight into its InvoiceInfo.
             */
            public InvoiceTitle invoiceTitle;

            public static class InvoiceTitle {
                public int titleType;
                public String title;
            }
        }
    }
}
