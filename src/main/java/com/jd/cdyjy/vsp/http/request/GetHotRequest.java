/*
 * Request for the search hot words; it defines no Body of its own and is answered as
 * EntityHotSearch.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityHotSearch;

/**
 * 搜索热词
 */
public class GetHotRequest extends BaseRequest<EntityHotSearch> {

    public GetHotRequest(Callback<EntityHotSearch> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "search/hotWords";
    }
}
