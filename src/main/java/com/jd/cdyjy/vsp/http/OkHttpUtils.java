package com.jd.cdyjy.vsp.http;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.utils.ManifestUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttpClient, with a disk cache, and the server's base URL, read from the
 * manifest meta-data "server_url".
 */
public class OkHttpUtils {
    private static OkHttpUtils sInstance;
    private final OkHttpClient mClient;

    private OkHttpUtils() {
        File cacheDir = new File(BaseApplication.getInstance().getCacheDir(), "http");
        mClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 10 * 1024 * 1024))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(toReportServer(chain.request())))
                .build();
    }

    /**
     * The crash report posts to its own fixed host; calls to the host named by the meta-data
     * "crash_report_host" go to the server of "server_url" instead (here the back-end stand-in).
     */
    private static Request toReportServer(Request request) {
        // The meta-data is read again on every call. Only a request to exactly that host is
        // changed.
        if (!request.url().host().equals(ManifestUtil.getStringMetaValue(BaseApplication.getInstance(), "crash_report_host"))) {
            return request;
        }
        HttpUrl server = HttpUrl.parse(getBaseUrl());
        // Only host and port are replaced. Scheme, path, query, headers and body stay as sent.
        // port() of a URL without one gives the scheme's default.
        return request.newBuilder().url(request.url().newBuilder().host(server.host()).port(server.port()).build()).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    public static String getBaseUrl() {
        return ManifestUtil.getStringMetaValue(BaseApplication.getInstance(), "server_url");
    }

    /** Cancels every queued or running call whose tag equals the given one. */
    public void cancel(Object tag) {
        // tag must not be null. Calls that have no tag, or a different one, are left alone.
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
