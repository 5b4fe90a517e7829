/*
 * Submits the order, answered as EntityBillingSuccess for the success page. The body groups the
 * order figures, the invoice, the delivery address and extra attributes, each in its own nested
 * class.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBillingSuccess;

import java.util.HashMap;

/**
 * 提交订单
 */
public class SubmitOrderRequest extends BaseRequest<EntityBillingSuccess> {
    public SubmitOrderRequest(Callback<EntityBillingSuccess> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "settlement/submitOrder";
    }

    public static class Body {
        public OrderInfo orderInfo;
        public InvoiceInfo invoiceInfo;
        public AddressInfo addressInfo;
        public HashMap<String, String> extAttr;

        /**
         * All amounts are strings and no arithmetic happens here; invoiceId is a string too,
         * unlike the int ids of the invoice requests.
         */
        public static class OrderInfo {
            public String tradeModel;
            public String invoiceId;
            public String paymentType;
            public String skuTotalPrice;
            public String baseFreight;
            public String totalFreight;
            public String totalPrice;
            public String remark;
        }

        /**
         * Invoice choices are int codes, while EntityGetInvoicePageInfo lists its options with
         * string types, so screens convert between them.
         */
        public static class InvoiceInfo {
            public int invoiceType;
            public int invoiceMethod;
            public int invoiceContent;
            public int titleType;
            public String companyName;
            /**
             * Here the title is flat, titleType beside companyName, unlike the nested InvoiceTitle
             * of UpdateInvoiceRequest.
             */
            public VatInfo vatInfo;

            public static class VatInfo {
            }
        }

        public static class AddressInfo {
            /**
             * Same shape as StageSettlementInfoRequest.Body.AddressInfo, but a separate class.
             */
            public long receiverId;
        }
    }
}
