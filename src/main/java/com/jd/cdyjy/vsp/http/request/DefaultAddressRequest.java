/*
 * POSTs to address/setDefault and parses the reply into EntityBase; Body gives the new default
 * address id.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 设置默认收货地址
 */
public class DefaultAddressRequest extends BaseRequest<EntityBase> {
    public DefaultAddressRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "address/setDefault";
    }

    public static class Body {
        public long consigneeAddressId;
        /**
         * A Long, so it can be null and is then left out of the JSON.
         */
        public Long formerDefaultAddressId;
    }
}
