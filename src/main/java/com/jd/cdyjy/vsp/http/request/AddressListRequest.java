/*
 * POSTs to address/list and parses the reply into EntityAddressList; Body has no fields, and with
 * no body set BaseRequest sends {}.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityAddressList;

/**
 * 获取收货地址列表
 */
public class AddressListRequest extends BaseRequest<EntityAddressList> {
    public AddressListRequest(Callback<EntityAddressList> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "address/list";
    }

    public static class Body {
    }
}
