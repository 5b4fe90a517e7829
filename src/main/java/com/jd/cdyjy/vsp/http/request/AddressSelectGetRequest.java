/*
 * POSTs to address/regions and parses the reply into EntityAddressSelect. Body.action names which
 * region list is wanted (provinces, cities, counties or towns), and the id fields go along with
 * it.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityAddressSelect;

/**
 * 获取一级地区列表
 */
public class AddressSelectGetRequest extends BaseRequest<EntityAddressSelect> {
    public AddressSelectGetRequest(Callback<EntityAddressSelect> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "address/regions";
    }

    public static class Body {
        /** getProvinces, getCitys, getCountys, getTowns */
        public String action;
        public String provinceId;
        public String cityId;
        public String countyId;
        public String townId;
    }
}
