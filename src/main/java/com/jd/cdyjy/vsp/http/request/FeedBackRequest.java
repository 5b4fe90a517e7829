/*
 * POSTs to client/feedback with the text in Body.content; the reply is parsed into EntityBase.
 */
package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.json.entity.EntityBase;

/**
 * 意见反馈: sends the text the user wrote.
 */
public class FeedBackRequest extends BaseRequest<EntityBase> {

    public FeedBackRequest(Callback<EntityBase> callback) {
        super(callback);
    }

    @Override
    protected String getUrl() {
        return "client/feedback";
    }

    public static class Body {
        public String content;
    }
}
