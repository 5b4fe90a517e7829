/*
 * Holds one product's detail: name, images, a price and a JD price, the default delivery address
 * and stock. It also holds the sale state with the reasons the product can't be sold, its gifts
 * and attachments, and the promotion text.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品详情
 */
public class EntityProductDetail extends EntityBase {
    public ProductInfo productInfo;

    public static class ProductInfo {
        public String skuName;
        public ArrayList<WareImage> wareImage;
        /**
         * price and jdPrice each carry their own display flag, so either one can be shown or
         * hidden on its own.
         */
        public Price price;
        public Price jdPrice;
        public DefaultAddr defaultAddr;
        public int stockStatus;
        public int stockNum;
        public String stockDesc;
        public SaleStateInfo saleStateInfo;
        public ArrayList<GiftInfo> giftInfo;
        public boolean isShowPromotion;
        public String promotionInfoDesc;

        /**
         * WareImage and GiftInfo are Serializable with a fixed serialVersionUID. Lists of them can
         * go through Java serialization, and the fixed id keeps earlier serialized forms readable
         * after compatible field changes.
         */
        public static class WareImage implements Serializable {
            private static final long serialVersionUID = 1L;
            public String imageUrl;
        }

        public static class Price {
            public String value;
            public boolean display;
        }

        /**
         * The region ids are strings here, while EntitySettlement.OrderInfo.Address keeps them as
         * longs.
         */
        public static class DefaultAddr {
            public String provinceId;
            public String provinceName;
            public String cityId;
            public String cityName;
            public String countyId;
            public String countyName;
            public String townId;
            public String townName;
        }

        public static class SaleStateInfo {
            /** 1 可售，0 不可售 */
            public int saleState;
            /**
             * One entry for each reason the product can't be sold.
             */
            public ArrayList<NotAllow> notAllow;

            public static class NotAllow {
                public String reason;
            }
        }

        /** 附件（type 为 "1"）或赠品（type 为 "2"） */
        public static class GiftInfo implements Serializable {
            private static final long serialVersionUID = 1L;
            public String skuId;
            public String skuName;
            public String type;
            public String condition;
            public int num;
        }
    }
}
