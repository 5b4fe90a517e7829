/*
 * Searches products page by page, answered as EntitySearchResult.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntitySearchResult;

/**
 * 商品搜索：按关键字（catType -1）或按类目（catIds 为 一级,二级,三级），分页并排序
 */
public class SearchRequest extends BaseRequest<EntitySearchResult> {

    public SearchRequest(Callback<EntitySearchResult> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "search/search";
    }

    public static class Body {
        public int pageNow;
        public int pageSize;
        public String areaIds;
        public String keyword;
        public String catIds;
        /**
         * A category search sends catIds such as "1,2,3" with the category kind, where
         * EntityGetCategory gives 1 for classic and 2 for custom; a keyword search sends -1.
         */
        public int catType;
        public int sortType;
        public boolean supportFilter;
    }
}
