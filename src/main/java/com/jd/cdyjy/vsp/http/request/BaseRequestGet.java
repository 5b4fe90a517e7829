package com.jd.cdyjy.vsp.http.request;

import java.lang.reflect.Type;

/**
 * A request whose path and answer type are handed to it instead of being fixed by a subclass,
 * so one class serves many simple calls (see RequestFactory). The body is a JSON string set with
 * {@link #body(String)}; like every BaseRequest it is POSTed with the user's a2 cookie.
 */
public class BaseRequestGet<T> extends BaseRequest<T> {

    private final String mUrl;
    /**
     * Passed in directly because erasure hides T in a generic class, and the superclass lookup
     * can't resolve it.
     */
    private final Type mEntityType;

    /**
     * @param url        path under the base URL, such as "message/list"
     * @param entityType class (or type) the answer is parsed into
     */
    public BaseRequestGet(Callback<T> callback, String url, Type entityType) {
        super(callback);
        mUrl = url;
        mEntityType = entityType;
    }

    /** Sets the JSON body sent with the next execute. */
    public BaseRequestGet<T> body(String body) {
        // Replaces any earlier body and keeps it for later executes. Returns this so calls can be
        // chained.
        this.body = body;
        return this;
    }

    @Override
    protected String getUrl() {
        return mUrl;
    }

    @Override
    protected Type getEntityType() {
        return mEntityType;
    }
}
