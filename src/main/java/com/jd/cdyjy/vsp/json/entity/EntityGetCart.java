/*
 * Cart answer returned after each cart change, so a screen can redraw from it alone; all amounts
 * stay strings throughout.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 购物车信息：商品项列表和已选商品的合计。购物车的各个请求都返回整个购物车。
 * CartInfo.Sku 也用作订单中的商品项。
 */
public class EntityGetCart extends EntityBase {
    public CartInfo cartInfo;

    /**
     * CartInfo is Serializable but EntityGetCart is not, so pass CartInfo on its own when Java
     * serialization is needed.
     */
    public static class CartInfo implements Serializable {
        /** 已选商品件数 */
        public int selectedProductNum;
        /** 全部商品总价 */
        public String totalPrice;
        /** 已选商品应付金额 */
        public String actualAmount;
        /** 已选商品合计 */
        public String selectedPrice;
        /**
         * skuList holds every line, selected or not, while selectedProductNum, actualAmount and
         * selectedPrice count only selected lines.
         */
        public ArrayList<Sku> skuList;

        public static class Sku implements Serializable {
            public String skuId;
            public String skuName;
            public String price;
            /**
             * num is an int here, while SetSkuNumRequest sends the quantity as a string.
             */
            public int num;
            public String wareImage;
            public boolean selected;
            /** 库存状态：33/39/40 有货，34 无货，36 预订 */
            public int stockStatus;
            /**
             * stockNum is the count beside stockStatus, whose codes 33, 39 and 40 all count as in
             * stock.
             */
            public int stockNum;
            /** 0 为限售 */
            public int saleState;
            public boolean isShowPromotion;
            /** 赠品(type "2")和配件(type "1") */
            public ArrayList<Info> giftInfo;

            /**
             * type is a string, so compare it with "1" or "2", not with numbers.
             */
            public static class Info implements Serializable {
                public String type;
                public String skuId;
                public String skuName;
                public int num;
            }
        }
    }
}
