/*
 * Loads the dictionaries behind the order filters, answered as EntityDict.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityDict;

import java.util.ArrayList;

/**
 * 订单过滤用的字典
 */
public class OrderDictRequest extends BaseRequest<EntityDict> {

    public OrderDictRequest(Callback<EntityDict> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/dict";
    }

    /**
     * Each key names a list in EntityDict.DictInfo; a dictionary the answer leaves out keeps that
     * list null.
     */
    public static class Body {
        /** 需要的字典名，如 jdOrderState、approvalStatus */
        public ArrayList<String> keys;
    }
}
