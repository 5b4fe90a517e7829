/*
 * Everything the invoice page needs in one answer. The allowed choices come as string type and
 * label pairs, while the saved and past invoices hold the same choices as int codes, so screens
 * match them by converting.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 发票页信息：用户可用的发票类型、领取方式、内容，已保存的发票，历史抬头和增值税资质。
 */
public class EntityGetInvoicePageInfo extends EntityBase {
    public UserInvoiceInfo userInvoiceInfo;
    /**
     * The saved invoice, which GetInvoicePageInfoRequest asks for by id, using -1 when none
     * exists.
     */
    public Invoice invoiceInfo;
    public ArrayList<Invoice> hisInvoiceList;
    public VatInvoiceInfo vatInvoiceInfo;

    public static class UserInvoiceInfo {
        public ArrayList<InvoiceType> invoiceType;
        public ArrayList<InvoiceMethod> invoiceMethod;
        public ArrayList<InvoiceContent> invoiceContent;

        /**
         * The three option classes share the same two fields but are separate types.
         */
        public static class InvoiceType {
            public String type;
            public String desc;
        }

        public static class InvoiceMethod {
            public String type;
            public String desc;
        }

        public static class InvoiceContent {
            public String type;
            public String desc;
        }
    }

    public static class Invoice {
        public int invoiceType;
        public int invoiceMethod;
        public int invoiceContent;
        /**
         * The same nested title shape that UpdateInvoiceRequest sends.
         */
        public InvoiceTitle invoiceTitle;

        public static class InvoiceTitle {
            public int titleType;
            public String title;
        }
    }

    /**
     * VAT company data, the tax id included, all as strings.
     */
    public static class VatInvoiceInfo {
        public String companyName;
        public String taxId;
        public String registerAddr;
        public String registerPhone;
        public String registerBank;
        public String registerAccount;
    }
}
