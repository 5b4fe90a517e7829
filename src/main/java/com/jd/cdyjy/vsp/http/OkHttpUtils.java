package com.jd.cdyjy.vsp.http;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.utils.ManifestUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;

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
                .build();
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
