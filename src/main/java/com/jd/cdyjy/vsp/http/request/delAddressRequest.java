/*
 * Deletes one delivery address; only the EntityBase head comes back.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 删除收货地址
 */
public class delAddressRequest extends BaseRequest<EntityBase> {
    public delAddressRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "address/delete";
    }

    public static class Body {
        /**
         * The id as given in EntityAddressList.ConsigneeAddress.consigneeAddressId.
         */
        public long consigneeAddressId;
    }
}
