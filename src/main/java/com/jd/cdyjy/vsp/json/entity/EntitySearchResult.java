/*
 * Holds one page of product search results, with the paging numbers.
 */
package com.jd.cdyjy.vsp.json.entity;

import java.util.ArrayList;

/**
 * 商品搜索结果：一页商品及分页信息
 */
public class EntitySearchResult extends EntityBase {
    public SearchInfo searchInfo;
    public PageInfo pageInfo;

    public static class SearchInfo {
        public ArrayList<WareInfo> wareInfo;

        public static class WareInfo {
            public String skuId;
            public String skuName;
            /** 实际价格 */
            public String price;
            /** 原价 */
            public String jdPrice;
            public String wareImage;
            public int stockStatus;
            public int stockNum;
            public int saleState;
            public boolean isShowPromotion;
        }
    }

    /**
     * This PageInfo also gives the current page and the total count, unlike
     * EntityOrderList.PageInfo, which has only totalPage.
     */
    public static class PageInfo {
        public int pageNow;
        public int totalPage;
        public int totalCount;
    }
}
