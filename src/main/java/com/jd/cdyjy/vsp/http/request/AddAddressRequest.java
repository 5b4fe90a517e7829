/*
 * POSTs the JSON body set by the caller to address/add under the base URL; the reply is parsed
 * into EntityAddAddress.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityAddAddress;

/**
 * 新增收货地址，请求体为 EntityAddressList.ConsigneeAddress
 */
public class AddAddressRequest extends BaseRequest<EntityAddAddress> {
    public AddAddressRequest(Callback<EntityAddAddress> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "address/add";
    }
}
