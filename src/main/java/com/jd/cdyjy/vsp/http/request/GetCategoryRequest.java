/*
 * POSTs to category/get and parses the reply into EntityGetCategory; Body gives catLevel and
 * catId, and catId is used at level 2.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;

/**
 * 查询分类：catLevel 1 为一级分类，2 为 catId 下的二级、三级分类
 */
public class GetCategoryRequest extends BaseRequest<EntityGetCategory> {

    public GetCategoryRequest(Callback<EntityGetCategory> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "category/get";
    }

    public static class Body {
        public int catLevel;
        public String catId;
    }
}
