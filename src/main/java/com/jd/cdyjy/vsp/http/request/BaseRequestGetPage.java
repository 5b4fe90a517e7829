package com.jd.cdyjy.vsp.http.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.cdyjy.vsp.json.entity.EntityBasePage;

import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A paged BaseRequestGet: the page asked for goes into the JSON body as "pageNow" (from 1), with
 * "pageSize", so the server pages; the answer (an {@link EntityBasePage}) tells the total number
 * of pages in its pageInfo.
 * <p>
 * Before each send {@link #notifyPageChanged(boolean)} moves to the first page (refresh) or the
 * next one; after a page has been shown {@link #resetPageNowAndPageTotal(int, int)} records it as
 * the last success, and after a failure {@link #resetPageToLastSuccess()} goes back to it, so the
 * next try asks for the same page again.
 */
public class BaseRequestGetPage<T> extends BaseRequestGet<T> {

    /**
     * Pages count from 1, so a request made with pageNow 0 moves to page 1 first.
     */
    public static final int FIRST_PAGE = 1;
    public static final int PAGE_SIZE = 20;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private volatile int mPageNow;
    /**
     * Written by parse on OkHttp's thread and read on the caller's thread, hence volatile.
     */
    private volatile int mPageTotal;
    private int mSuccessPageNow;
    private int mSuccessPageTotal;

    /**
     * @param pageNow the page taken as already loaded (0: none yet)
     */
    public BaseRequestGetPage(Callback<T> callback, String url, Type entityType, int pageNow) {
        super(callback, url, entityType);
        mPageNow = pageNow;
        // The last-success total starts at 0 until resetPageNowAndPageTotal is called.
        mSuccessPageNow = pageNow;
    }

    /** Moves to the first page when refreshing, else to the page after the current one. */
    public void notifyPageChanged(boolean refresh) {
        if (refresh) {
            mPageNow = FIRST_PAGE;
        } else {
            // Not bounded by the total, so callers compare with getPageTotal first. For example,
            // page 3 becomes 4.
            mPageNow = mPageNow + 1;
        }
    }

    public int getPageNow() {
        return mPageNow;
    }

    public int getPageTotal() {
        return mPageTotal;
    }

    /** Sets the current page and total, and keeps them as the last success. */
    public void resetPageNowAndPageTotal(int pageNow, int pageTotal) {
        mPageNow = pageNow;
        mPageTotal = pageTotal;
        mSuccessPageNow = pageNow;
        mSuccessPageTotal = pageTotal;
    }

    /** Goes back to the page and total of the last success. */
    public void resetPageToLastSuccess() {
        mPageNow = mSuccessPageNow;
        mPageTotal = mSuccessPageTotal;
    }

    @Override
    protected Request.Builder buildRequest() {
        // The body must be a JSON object. An array or a bare value makes getAsJsonObject throw.
        JsonObject json = body == null || body.trim().isEmpty()
                ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        // Overwrites any pageNow or pageSize already in the body: {"type":1} on page 2 is sent as
        // {"type":1,"pageNow":2,"pageSize":20}.
        json.addProperty("pageNow", mPageNow);
        json.addProperty("pageSize", PAGE_SIZE);
        // super supplies the URL and cookie, and this post replaces its body.
        return super.buildRequest().post(RequestBody.create(JSON, json.toString()));
    }

    @Override
    protected T parse(String json) {
        T entity = super.parse(json);
        if (entity instanceof EntityBasePage) {
            EntityBasePage page = (EntityBasePage) entity;
            // A failed answer, or one with no pageInfo, keeps the previous total. The last-success
            // values change only in resetPageNowAndPageTotal.
            if (page.getSuccess() && page.pageInfo != null) {
                mPageTotal = page.pageInfo.totalPage;
            }
        }
        return entity;
    }
}
