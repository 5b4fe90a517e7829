package com.jd.cdyjy.vsp.http.request;

import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.json.JGson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST of a JSON body to the server's base URL plus {@link #getUrl()}, signed in with the
 * user's a2 token as the cookie; the answer is parsed into T (null when it can't be parsed)
 * and handed to the callback on OkHttp's thread.
 */
public abstract class BaseRequest<T> {

    public interface Callback<T> {
        void onFailure(Call call, IOException e);

        void onResponse(Call call, T response);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Raw JSON text. A null body is sent as "{}".
     */
    public String body;
    /**
     * Holds only the a2 token, sent as "Cookie: a2=<value>". No header is sent when it is null.
     */
    public String cookie;
    protected final Callback<T> mCallback;
    /**
     * Holds only the latest call. Executing again replaces it, so cancel() reaches just that one.
     */
    private Call mCall;

    public BaseRequest(Callback<T> callback) {
        mCallback = callback;
    }

    /** The path under the base URL, such as "cart/get". */
    protected abstract String getUrl();

    /** The type the answer is parsed into: T of the subclass by default. */
    protected Type getEntityType() {
        // This works only when the direct superclass is BaseRequest with a concrete type, as in
        // AddCartRequest. A deeper or generic subclass fails here and must override it.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected Request.Builder buildRequest() {
        Request.Builder builder = new Request.Builder()
                .url(OkHttpUtils.getBaseUrl() + getUrl())
                .post(RequestBody.create(JSON, body == null ? "{}" : body));
        if (cookie != null) {
            builder.header("Cookie", "a2=" + cookie);
        }
        return builder;
    }

    public void execute() {
        // The tag is the simple class name, so cancel("GetCartRequest") stops every call made
        // through this overload by that class.
        execute(getClass().getSimpleName());
    }

    public void execute(Object tag) {
        mCall = OkHttpUtils.getInstance().getClient().newCall(buildRequest().tag(tag).build());
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mCallback != null) {
                    mCallback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                T entity;
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status goes to onFailure, the same as a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    entity = parse(response.body().string());
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    // Closed before the callback runs, so callbacks never get the response.
                    response.close();
                }
                if (mCallback != null) {
                    // entity is null when the body couldn't be parsed into the type. This runs on
                    // OkHttp's thread, not the main thread.
                    mCallback.onResponse(call, entity);
                }
            }
        });
    }

    protected T parse(String json) {
        try {
            return JGson.instance().gson().fromJson(json, getEntityType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }

    public static void cancel(Object tag) {
        OkHttpUtils.getInstance().cancel(tag);
    }
}
