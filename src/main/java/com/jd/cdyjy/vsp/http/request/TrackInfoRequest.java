/*
 * Loads the delivery tracking of one order as EntityTrack.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityTrack;

/**
 * 订单跟踪
 */
public class TrackInfoRequest extends BaseRequest<EntityTrack> {

    public TrackInfoRequest(Callback<EntityTrack> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "order/track";
    }

    public static class Body {
        /**
         * A primitive long, so it reads 0 until set.
         */
        public long jdOrderId;
    }
}
