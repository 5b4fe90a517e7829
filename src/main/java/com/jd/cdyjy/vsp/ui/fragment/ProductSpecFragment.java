/*
 * Shows a product's web pages in a WebView under three tabs: detail, spec and after-sale. Each tab
 * loads a different page path for the same product id. The id is the skuId extra of the host
 * activity's intent, read in onCreate. View setup configures the WebView and wires up the tabs,
 * and onActivityCreated loads the detail page to match the detail tab, which starts highlighted. A
 * tab click recolours the labels so that only the chosen one is orange, then loads that tab's
 * page.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.utils.CustomWebViewClient;

public class ProductSpecFragment extends Fragment implements View.OnClickListener {

    private WebView mWebView;
    private TextView mDetailView, mSpecView, mAfterSaleView;

    /**
     * Null when the host intent has no skuId; String.format then puts the text "null" into the
     * page path.
     */
    private String mWareId;

    public static ProductSpecFragment newInstance() {
        ProductSpecFragment productSpecFragment = new ProductSpecFragment();
        return productSpecFragment;
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the activity's intent rather than fragment arguments, so newInstance takes no
        // parameters.
        mWareId = getActivity().getIntent().getStringExtra("skuId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_spec, container, false);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up whenever the view is new, so the fields always hold the widgets of the current
        // view.
        if (mWebView != view.findViewById(R.id.fragment_web)) {
            mWebView = (WebView) view.findViewById(R.id.fragment_web);
            WebSettings webSettings = mWebView.getSettings();
            if (null != webSettings) {
                // With JavaScript on and caching off, every tab switch fetches its page again.
                // Wide viewport together with overview mode fits the page width to the screen.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }
            mWebView.setWebViewClient(new WebViewClient(mWebView));
            mDetailView = (TextView) view.findViewById(R.id.product_web_detail);
            // The detail tab starts highlighted to match the page loaded in onActivityCreated.
            mDetailView.setTextColor(ProductSpecFragment.this.getResources().getColor(R.color.colorTextMediumOrange));
            mSpecView = (TextView) view.findViewById(R.id.product_web_spec);
            mAfterSaleView = (TextView) view.findViewById(R.id.product_web_after_sale);
            mDetailView.setOnClickListener(this);
            mSpecView.setOnClickListener(this);
            mAfterSaleView.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after each view creation, so a recreated view starts on the detail page whatever
        // tab was chosen before.
        mWebView.loadUrl(String.format("https://m.shop.example/product/jieshao/%s.html", mWareId));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Each case sets the chosen label orange and the other two light black before loading, so
        // exactly one tab is highlighted.
        switch (v.getId()) {
            case R.id.product_web_detail:
                mDetailView.setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
                mSpecView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                mAfterSaleView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                mWebView.loadUrl(String.format("https://m.shop.example/product/jieshao/%s.html", mWareId));
                break;
            case R.id.product_web_spec:
                mDetailView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                mSpecView.setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
                mAfterSaleView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                mWebView.loadUrl(String.format("https://m.shop.example/product/guige/%s.html", mWareId));
                break;
            case R.id.product_web_after_sale:
                mDetailView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                mSpecView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
                mAfterSaleView.setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
                mWebView.loadUrl(String.format("https://m.shop.example/product/combine/%s.html", mWareId));
                break;
        }
    }

    /**
     * Adds nothing to CustomWebViewClient beyond passing the WebView to its constructor. Inside
     * this class the name hides android.webkit.WebViewClient.
     */
    private class WebViewClient extends CustomWebViewClient {
        public WebViewClient(WebView webview) {
            super(webview);
        }
    }
}
