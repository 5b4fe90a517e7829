/*
 * Loads a bitmap into an ImageView. A hit in the memory LRU cache is shown at once; otherwise the
 * default image is shown and an OkHttp request is queued. The response body is decoded on the
 * network thread, optionally cached, then posted to the main thread. The URL stored as a view tag
 * under R.id.image_loader_url ties each request to its view, so a late response for a view that
 * has since been given another URL is dropped.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片加载：先显示默认图，再用应用的 OkHttpClient 在后台下载，下载完成后在主线程显示.
 * 地址不带协议时按服务器地址的相对路径处理.
 */
public class ImageLoaderUtils {

    private static final String TAG = ImageLoaderUtils.class.getSimpleName();

    /**
     * Capped at 4 MiB of bitmap bytes, because sizeOf returns each bitmap's byte count. A 500x500
     * ARGB_8888 image takes 1,000,000 bytes, so about four such images fit.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Bound to the main looper so that setImageBitmap, which has to run on the UI thread, can be
     * reached from OkHttp's callback thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void displayImage(Context context, String url, ImageView imageView, int defaultResId) {
        displayImage(context, url, imageView, defaultResId, true, null);
    }

    /**
     * @param cacheInMemory 是否把图片留在内存缓存中
     * @param onLoaded      图片显示后在主线程执行，可为 null
     */
    public static void displayImage(Context context, final String url, final ImageView imageView, int defaultResId,
                                    final boolean cacheInMemory, final Runnable onLoaded) {
        if (imageView == null) {
            return;
        }
        // The tag is set before any early return. Even a cache hit or an unloadable URL therefore
        // replaces the tag of an earlier pending request, and that response is ignored.
        imageView.setTag(R.id.image_loader_url, url);
        // Empty URLs skip the lookup, since LruCache.get throws on a null key.
        Bitmap cached = TextUtils.isEmpty(url) ? null : sCache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            if (onLoaded != null) {
                onLoaded.run();
            }
            return;
        }
        // A defaultResId of 0 or below leaves the previous image in place until the download
        // finishes.
        if (defaultResId > 0) {
            imageView.setImageResource(defaultResId);
        }
        HttpUrl httpUrl = toHttpUrl(url);
        // Empty or unresolvable URLs stop here with just the default image; no request is made and
        // onLoaded is not called.
        if (httpUrl == null) {
            return;
        }
        Request request = new Request.Builder().url(httpUrl).get().build();
        OkHttpUtils.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "load " + url, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap;
                try {
                    // Non-2xx responses are not decoded, and decodeStream gives null for bytes
                    // that are not an image. The response is closed in finally so the connection
                    // is released even when decoding throws.
                    bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                } finally {
                    response.close();
                }
                if (bitmap == null) {
                    LogUtils.e(TAG, "no image at " + url);
                    return;
                }
                if (cacheInMemory) {
                    // The key is the URL string as passed, so a relative form and an absolute form
                    // of the same address are separate entries.
                    sCache.put(url, bitmap);
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been reused for another image meanwhile
                        if (url.equals(imageView.getTag(R.id.image_loader_url))) {
                            imageView.setImageBitmap(bitmap);
                            if (onLoaded != null) {
                                onLoaded.run();
                            }
                        }
                    }
                });
            }
        });
    }

    private static HttpUrl toHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // HttpUrl.parse gives null for text without an http or https scheme, such as "img/a.png".
        // That path is then resolved against the base URL: with a base ending in /api/ it becomes
        // .../api/img/a.png, while a leading slash would replace the base path.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            String base = OkHttpUtils.getBaseUrl();
            HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
            httpUrl = baseUrl == null ? null : baseUrl.resolve(url);
        }
        return httpUrl;
    }
}
