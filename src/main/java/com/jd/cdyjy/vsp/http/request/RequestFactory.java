/*
 * Builds the message center requests, each given the current user's a2 as its cookie. Most go
 * through get(), which hands callback, path, answer class and body to BaseRequestGet and then sets
 * the cookie; the list request uses BaseRequestGetPage with a page number and sets body and cookie
 * itself. typeBody builds the shared type body used by list, mark read and clear. Every factory
 * returns a raw BaseRequest.
 */
package com.jd.cdyjy.vsp.http.request;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.json.entity.EntityMessageDetail;
import com.jd.cdyjy.vsp.json.entity.EntityMessageGroup;
import com.jd.cdyjy.vsp.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Builds the message requests, each signed in with the current user's a2.
 */
public class RequestFactory {

    /** 各分类未读数及最新一条消息 */
    public static BaseRequest requestMessagePreviewList(BaseRequest.Callback<EntityBase> callback) {
        // The class argument names the concrete answer type, while the callback is typed only as
        // EntityBase.
        return get(callback, "message/previewList", EntityMessageGroup.Page.class, null);
    }

    /** 某一分类的消息列表，分页 */
    public static BaseRequest requestMessageList(BaseRequest.Callback<EntityBase> callback, int pageNow, int type) {
        BaseRequestGetPage<EntityBase> request = new BaseRequestGetPage<>(callback, "message/list",
                EntityMessage.Page.class, pageNow);
        // Set after construction, unlike the get() path, which passes the body through body().
        request.body = typeBody(type);
        // The cookie is read at build time, so a later change of user does not reach this request
        // object.
        request.cookie = UserInfo.getInstance().getUser().a2;
        return request;
    }

    /** 删除消息; the ids go into the body ("msgIdList") before each send */
    public static BaseRequest requestMessageDel(BaseRequest.Callback<EntityBase> callback) {
        return get(callback, "message/delete", EntityBase.class, null);
    }

    /** 某一分类全部标为已读 */
    public static BaseRequest requestMessageMarkRead(BaseRequest.Callback<EntityBase> callback, int type) {
        return get(callback, "message/markRead", EntityBase.class, typeBody(type));
    }

    /** 清空某一分类的消息 */
    public static BaseRequest requestMessageClear(BaseRequest.Callback<EntityBase> callback, int type) {
        return get(callback, "message/clear", EntityBase.class, typeBody(type));
    }

    public static BaseRequest requestMessageDetail(BaseRequest.Callback<EntityBase> callback, String msgId) {
        JsonObject body = new JsonObject();
        body.addProperty("msgId", msgId);
        // For msgId "42" the body is {"msgId":"42"}.
        return get(callback, "message/detail", EntityMessageDetail.class, body.toString());
    }

    /** 标为已读 */
    public static BaseRequest requestMessageRead(BaseRequest.Callback<EntityBase> callback, List<String> msgIdList) {
        // StringUtils turns the list into the body under the key msgIdList.
        return get(callback, "message/read", EntityBase.class, StringUtils.appendListToKeyAsJson(msgIdList, "msgIdList"));
    }

    private static BaseRequestGet<EntityBase> get(BaseRequest.Callback<EntityBase> callback, String url, Type type, String body) {
        BaseRequestGet<EntityBase> request = new BaseRequestGet<>(callback, url, type).body(body);
        // a2 is read once, when the request is built, not when it is sent.
        request.cookie = UserInfo.getInstance().getUser().a2;
        return request;
    }

    /**
     * For type 3 this returns {"type":3}; the number goes out as a JSON number, not a string.
     */
    private static String typeBody(int type) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        return body.toString();
    }
}
