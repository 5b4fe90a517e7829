/*
 * Holds what the settlement screen needs before an order is placed: the price lines, the default
 * receiver address and the chosen skus with their gifts. It also holds the payment method with its
 * balance, the default invoice and the extra fields the user must or may fill in.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 结算信息：已选商品、价格、默认收货地址、支付方式、发票和采购信息。
 */
public class EntitySettlement extends EntityBase {
    public OrderInfo orderInfo;

    public static class OrderInfo {
        /** 返回时的提示文字，空则用默认文字 */
        public String backMessage;
        public PriceInfo priceInfo;
        public Address defaultAddress;
        public ArrayList<Sku> skuList;
        public PaymentInfo paymentInfo;
        public Invoice defaultInvoice;
        public ArrayList<ExtendInfo> extendInfo;

        public static class PriceInfo {
            /**
             * All four prices are text wrapped in Price. Nothing here computes them; the payable
             * total comes ready from the server.
             */
            public Price skuTotalPrice;
            public Price baseFreight;
            public Price totalFreight;
            public Price payTotalPrice;

            public static class Price {
                public String value;
            }
        }

        public static class Address {
            /**
             * Region ids are longs here, unlike the string ids of EntityProductDetail's
             * DefaultAddr.
             */
            public long receiverId;
            public String receiverName;
            public String receiverPhoneNo;
            public String receiverTelNo;
            public String receiverEmail;
            public boolean isDefault;
            public long provinceId;
            public String provinceName;
            public long cityId;
            public String cityName;
            public long countyId;
            public String countyName;
            public long townId;
            public String townName;
            public String addressDetail;
        }

        /**
         * Sku and its gift Info are Serializable, so a sku list can be written with Java
         * serialization. Neither declares a serialVersionUID, so changing their fields changes the
         * generated one.
         */
        public static class Sku implements Serializable {
            public String skuId;
            public String skuName;
            public String price;
            public int num;
            public String wareImage;
            /**
             * Stock status is text here, while the search and product detail entities hold it as
             * an int.
             */
            public String stockStatus;
            public String stockDesc;
            public ArrayList<Info> giftInfo;

            public static class Info implements Serializable {
                public String type;
                public String skuId;
                public String skuName;
                public int num;
            }
        }

        public static class PaymentInfo {
            public int id;
            public String name;
            public boolean selected;
            public BalanceInfo balanceInfo;

            /**
             * Both the total and the balance are text, as given by the server.
             */
            public static class BalanceInfo {
                public String total;
                public String balance;
            }
        }

        /**
         * Holds the invoice the settlement starts with: its type, method, content and title, each
         * as a code with a display name where one is given.
         */
        public static class Invoice {
            public long invoiceId;
            public int invoiceType;
            public String invoiceTypeName;
            public int invoiceMethod;
            public String invoiceMethodName;
            public int invoiceContent;
            public String invoiceContentName;
            public InvoiceTitle invoiceTitle;

            public static class InvoiceTitle {
                public int titleType;
                public String title;
            }
        }

        /**
         * Each extra purchase field has a key and a default value, and must tells whether the user
         * has to fill it in.
         */
        public static class ExtendInfo {
            public String key;
            public String defValue;
            public boolean must;
        }
    }
}
