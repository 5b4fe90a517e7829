/*
 * WebView client that forwards page, resource, title and progress events to one optional
 * OnWebViewLoadListener. Once a load error is reported, it hides the failed page and suppresses
 * page-start, page-finish and title events and link navigation until reset() clears the error
 * flag. The constructor installs the inner chrome client on the given WebView so title and
 * progress events reach the same listener, but it does not install this client there. Resource and
 * progress events are forwarded even after an error.
 */
package com.jd.cdyjy.vsp.utils;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
    protected final String TAG = CustomWebChromeClient.class.getSimpleName();
    protected OnWebViewLoadListener mListener;
    protected String mLastUrl;
    /**
     * Set by onReceivedError and cleared only by the constructor and reset().
     */
    protected boolean mLoadError;

    public CustomWebViewClient(WebView webview) {
        webview.setWebChromeClient(new CustomWebChromeClient());
        mLoadError = false;
    }

    public final void setOnWebViewLoadListener(
            OnWebViewLoadListener listener) {
        mListener = listener;
    }

    public final void reset() {//重新开始
        mLoadError = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the link itself; this client loads it
        // instead, and drops it while an error is flagged.
        if (!mLoadError) {
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        if (mListener != null && !mLoadError) {
            mListener.onPageStarted(webview, url, favicon);
        }
    }

    @Override
    public void onLoadResource(WebView webview, String url) {
        if (mListener != null) {
            mListener.onLoadResource(webview, url);
        }
    }

    @Override
    public final void onReceivedError(WebView webview, int errorCode,
                                      String description, String failingUrl) {
        mLoadError = true;

        // Stop the failing load and clear the shown content before telling the listener.
        webview.stopLoading();
        webview.clearView();
        if (mListener != null) {
            LogUtils.e(TAG,"onReceivedError");
            mListener.onReceivedError(webview, errorCode, description,
                    failingUrl);
        }
    }

    @Override
    public void onPageFinished(WebView webview, String url) {
        if (mListener != null && !mLoadError) {
            LogUtils.e(TAG,"onPageFinished() >>> "+url);
            mListener.onPageFinished(webview, url);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView webview, String title) {
            if (mListener != null && !mLoadError) {
                mListener.onReceivedTitle(webview, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mListener != null)
                mListener.onProgressChanged(view, newProgress);
        }
    }

    public interface OnWebViewLoadListener {
        void onPageStarted(WebView webview, String url, Bitmap favicon);

        void onReceivedTitle(WebView webview, String title);

        void onLoadResource(WebView webview, String url);

        void onPageFinished(WebView webview, String url);

        void onReceivedError(WebView webview, int errorCode,
                             String description, String failingUrl);

        void onProgressChanged(WebView webview, int newProgress);
    }
}
