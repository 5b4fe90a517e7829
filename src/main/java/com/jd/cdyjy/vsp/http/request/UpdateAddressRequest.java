/*
 * Saves changes to one delivery address, answered with just the EntityBase head.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 修改收货地址，请求体为 EntityAddressList.ConsigneeAddress
 */
public class UpdateAddressRequest extends BaseRequest<EntityBase> {
    public UpdateAddressRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "address/update";
    }
}
