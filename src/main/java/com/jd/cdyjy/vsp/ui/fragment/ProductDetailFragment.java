/*
 * Shows one product's detail page inside a two-page PullToSwitchLayout. It reads the sku, a
 * fallback name and prices, source and area from the host activity's intent, sends a detail
 * request and renders the reply. Request callbacks do not touch views: they post the parsed
 * entity, or a Bundle holding the IOException, to EventBus, and the main-thread subscribers fill
 * in images, name, prices, address, stock, sale state, gifts and promotion text. The cart and
 * buy-now buttons belong to ProductDetailActivity and are enabled or greyed from here, and picking
 * a new address rebuilds the area string, stores it and runs the request again.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.AddCartRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.BuyNowRequest;
import com.jd.cdyjy.vsp.http.request.GetCartBriefRequest;
import com.jd.cdyjy.vsp.http.request.ProductDetailRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.ui.activity.AddressSelectPopupWindow;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.GiftAppendixActivity;
import com.jd.cdyjy.vsp.ui.activity.ProductDetailActivity;
import com.jd.cdyjy.vsp.ui.adapter.ProductDetailImageAdapter;
import com.jd.cdyjy.vsp.ui.widget.CountControlLayout;
import com.jd.cdyjy.vsp.ui.widget.ObservableScrollView;
import com.jd.cdyjy.vsp.ui.widget.PullToSwitchLayout;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener for the address row and the gift list, and ValueChangedListener so
 * the quantity counter's value reaches the host activity. It casts getActivity() to both
 * ProductDetailActivity and BaseActivity, so it only works inside a host that is both.
 */
public class ProductDetailFragment extends Fragment implements View.OnClickListener, CountControlLayout.ValueChangedListener {

    private static final String TAG = ProductDetailFragment.class.getSimpleName();
    //product detail view
    private PullToSwitchLayout mSwitchLayout;
    private ObservableScrollView mScrollView;
    private TextView mProductNameView;
    private TextView mPagerIndicatorCount;
    private TextView mpagerIndicatorPosition;
    private TextView mAddressView;
    private View mAddressLine;
    private TextView mAddressPrefixView;
    private LinearLayout mRealPriceLayout;
    private TextView mRealPricePrefixView;
    private TextView mRealPriceView;
    private LinearLayout mOriginalPriceLayout;
    private TextView mOriginalPricePrefixView;
    private TextView mOriginalPriceView;
    private TextView mNoticeView;
    private LinearLayout mStockLayout;
    private TextView mStockDescription;
    private ImageView mStockImageView;
    private TextView mHasStockView;
    private LinearLayout mNoticeLayout;
    private LinearLayout mCountLayout;
    private LinearLayout mPromptLayout;
    private LinearLayout mPromptDescriptionLayout;
    private ImageView mLocationImageView;
    private TextView mPromotionInfo;
    private LinearLayout mPagerIndicatorView;


    private ViewPager mImagePagerView;
    private ProductDetailImageAdapter mImagePagerAdapter;
    /**
     * Quantity counter whose limits setCountControl sets from the stock data; this fragment is
     * registered as its listener and unregistered in onDestroy.
     */
    private CountControlLayout mCountControlLayout;
    private TextView mStockIndicator;

    private ImageView mRuleIndicator;

    /**
     * Quantity chosen in the counter, starting at 1; onValueChanged overwrites it and forwards it
     * to the host activity through setNum.
     */
    private int mSelectNum = 1;

    /**
     * sku id
     */
    private String mSkuId;

    /**
     * sku name
     */
    private String mSkuName;

    /**
     * real price
     */
    private String mRealPrice;

    /**
     * original price
     */
    private String mOriginalPrice;

    /**
     * 渠道
     */
    private String mSourceType;

    /**
     * 渠道参数
     */
    private String mSourceValue;

    /**
     * Gift entries from the last reply that had a gift list; kept so a tap on the gift rows can
     * pass the whole list to GiftAppendixActivity.
     */
    private ArrayList<EntityProductDetail.ProductInfo.GiftInfo> mGiftInfoList;

    /**
     * Area string sent in every detail request; it starts from the intent's "area" extra and is
     * rebuilt as underscore-joined ids in onActivityResult.
     */
    private String mArea;

    /**
     * Address from the last reply, used only to prefill the address picker's extras; the address
     * row does nothing while this is null.
     */
    private EntityProductDetail.ProductInfo.DefaultAddr mDefaultAddr;

    /**
     * Told 1 or 0 when the switch layout changes page; page switches are ignored entirely until it
     * has been set.
     */
    private SwithPagerListener onSwithPagerListner;

    /**
     * Takes no arguments: every input comes from the host activity's intent in onCreate.
     */
    public static ProductDetailFragment newInstance() {
        ProductDetailFragment fragment = new ProductDetailFragment();
        return fragment;
    }

    public ProductDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate so the response to initData, which is started from onViewCreated,
        // can be received.
        EventBus.getDefault().register(this);
        // Intent extras are read once here; a missing extra leaves the field null, which the
        // fallback update methods treat as empty and skip.
        mSkuId = getActivity().getIntent().getStringExtra("skuId");
        mSkuName = getActivity().getIntent().getStringExtra("skuName");
        mRealPrice = getActivity().getIntent().getStringExtra("realPrice");
        mOriginalPrice = getActivity().getIntent().getStringExtra("originalPrice");
        mSourceType = getActivity().getIntent().getStringExtra("sourceType");
        mSourceValue = getActivity().getIntent().getStringExtra("sourceValue");

        // The address picker can replace mArea later, so this value is only the starting area.
        mArea = getActivity().getIntent().getStringExtra("area");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_product_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //product detail view initialization
        mSwitchLayout = (PullToSwitchLayout) view.findViewById(R.id.switchLayout);
        // Position 1 is the second page: the host is told 1 and its toolbar gets a click handler
        // that scrolls back to page 0. Any other position tells the host 0 and gives the toolbar a
        // handler that runs the activity's back press.
        mSwitchLayout.setSwitchListener(new PullToSwitchLayout.SwitchListener() {
            @Override
            public void layoutSwitched(int position) {

                // Until a SwithPagerListener is set, neither the listener call nor the toolbar
                // switch happens.
                if (null != mSwitchLayout && null != onSwithPagerListner) {
                    if (position == 1) {
                        onSwithPagerListner.onSwithPagerListener(1);
                        ((ProductDetailActivity) getActivity()).switchToolBar(false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSwitchLayout.scrollToPosition(0, true);
                            }
                        });
                    } else {
                        onSwithPagerListner.onSwithPagerListener(0);
                        ((ProductDetailActivity) getActivity()).switchToolBar(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().onBackPressed();
                            }
                        });
                    }
                }
            }
        });
        mScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        mPagerIndicatorView = (LinearLayout) view.findViewById(R.id.page_indicator);
        mPagerIndicatorCount = (TextView) view.findViewById(R.id.page_indicator_count);
        mpagerIndicatorPosition = (TextView) view.findViewById(R.id.page_indicator_position);
        mImagePagerView = (ViewPager) view.findViewById(R.id.product_pager);
        mImagePagerAdapter = new ProductDetailImageAdapter(getContext());
        mImagePagerView.setAdapter(mImagePagerAdapter);
        mImagePagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.d("notifyPageChanged is " + position);
                // ViewPager positions are zero-based while the indicator shows one-based numbers,
                // so page 0 displays 1.
                setImagePagerIndicator(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mProductNameView = (TextView) view.findViewById(R.id.product_name);
        mRealPriceLayout = (LinearLayout) view.findViewById(R.id.real_price_layout);
        mRealPricePrefixView = (TextView) view.findViewById(R.id.real_price_prefix);
        mRealPriceView = (TextView) view.findViewById(R.id.real_price);
        mOriginalPriceLayout = (LinearLayout) view.findViewById(R.id.original_price_layout);
        mOriginalPricePrefixView = (TextView) view.findViewById(R.id.original_price_prefix);
        mOriginalPriceView = (TextView) view.findViewById(R.id.original_price);
        mAddressLine = view.findViewById(R.id.address_line);
        mAddressLine.setOnClickListener(this);
        mAddressPrefixView = (TextView) view.findViewById(R.id.address_prefix);
        mAddressView = (TextView) view.findViewById(R.id.address);
        mLocationImageView = (ImageView) view.findViewById(R.id.action_choose_address);
        mStockLayout = (LinearLayout) view.findViewById(R.id.stock_layout);
        mStockImageView = (ImageView) view.findViewById(R.id.stock_image);
        mHasStockView = (TextView) view.findViewById(R.id.has_stock);
        mStockDescription = (TextView) view.findViewById(R.id.stock_description);
        mCountLayout = (LinearLayout) view.findViewById(R.id.count_layout);
        mCountControlLayout = (CountControlLayout) view.findViewById(R.id.count_control);
        mCountControlLayout.registListener(this);
        mPromptLayout = (LinearLayout) view.findViewById(R.id.prompt_layout);
        mPromptDescriptionLayout = (LinearLayout) view.findViewById(R.id.prompt_description_layout);
        mPromptDescriptionLayout.setOnClickListener(this);
        mRuleIndicator = (ImageView) view.findViewById(R.id.rule_indicator);
        mNoticeLayout = (LinearLayout) view.findViewById(R.id.notice_layout);
        mNoticeView = (TextView) view.findViewById(R.id.notice_text);
        mStockIndicator = (TextView) view.findViewById(R.id.stock_indicator);
        mPromotionInfo = (TextView) view.findViewById(R.id.product_detail_promotion);
        mPromotionInfo.setVisibility(View.GONE);
        // The detail request is started here only when READ_PHONE_STATE is already granted;
        // otherwise this method sends nothing and the views keep their layout defaults.
        if (PermissionUtils.instance().hasPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            initData();
        }
    }

    /**
     * Writes "/N" from the adapter's current count into one view and the position into another, so
     * five images with the second selected show 2 and /5. The count is read on each call, so it
     * follows the latest setList.
     */
    private void setImagePagerIndicator(int position) {
        StringBuilder indicator = new StringBuilder();
        indicator.append("/");
        indicator.append(mImagePagerAdapter.getCount());
        mPagerIndicatorCount.setText(indicator.toString());
        mpagerIndicatorPosition.setText(String.valueOf(position));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the body from the sku, source type and value and the current mArea, serialises it to
     * JSON with the shared Gson, sends it, then shows the progress dialog that one of the
     * subscribers dismisses. Calling it again, as onActivityResult does, repeats the whole load
     * with the new area.
     */
    public void initData() {
        final ProductDetailRequest productDetailRequest = new ProductDetailRequest(new BaseRequest.Callback<EntityProductDetail>() {
            @Override
            public void onFailure(Call call, IOException ioExcetion) {
                // Failures are posted as a Bundle keyed by this request's simple class name, the
                // same key onExceptionEvent looks up; nothing is posted once the fragment is
                // detached.
                if (!isDetached()) {
                    LogUtils.e(TAG, ioExcetion);
                    Bundle data = new Bundle();
                    data.putSerializable(ProductDetailRequest.class.getSimpleName(), ioExcetion);
                    EventBus.getDefault().post(data);
                }
            }

            @Override
            public void onResponse(Call call, EntityProductDetail response) {
                if (!isDetached()) {
                    // A null reply is replaced by an entity with success false, so the subscriber
                    // still runs its error branch and dismisses the dialog.
                    if (response == null) {
                        response = new EntityProductDetail();
                        response.success = false;
                    }
                    EventBus.getDefault().post(response);
                }
            }
        });
        ProductDetailRequest.Body body = new ProductDetailRequest.Body();
        body.skuId = mSkuId;
        body.sourceType = mSourceType;
        body.sourceValue = mSourceValue;
        body.area = mArea;
        productDetailRequest.body = JGson.instance().gson().toJson(body);
        productDetailRequest.cookie = UserInfo.getInstance().getUser().a2;
        productDetailRequest.execute();
        ((BaseActivity) getActivity()).mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * Runs on the main thread for each EntityProductDetail posted on the default bus, first
     * dismissing the progress dialog. On a successful reply with productInfo, each section is
     * updated on its own, so a missing part is logged and skipped without blocking the rest. On a
     * null, failed or empty reply it shows an error message, falls back to the intent's name and
     * prices, and greys out both buttons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductDetailEvent(EntityProductDetail response) {
        ((BaseActivity) getActivity()).mProgressDialogProxy.dismissProgressDialog();
        if (null != response) {
            if (response.success) {
                if (null != response.productInfo) {
                    // Images are replaced only when the list is non-empty; otherwise the pager and
                    // its indicator keep what they showed before.
                    if (null != response.productInfo.wareImage) {
                        if (response.productInfo.wareImage.size() > 0) {
                            updateWareImage(response.productInfo.wareImage);
                        } else {
                            Log.e(TAG, "wareImage is empty");
                        }
                    } else {
                        Log.e(TAG, "wareImage is null");
                    }
                    // An empty name from the server falls back to the intent's skuName.
                    if (!TextUtils.isEmpty(response.productInfo.skuName)) {
                        updateProductName(response.productInfo.skuName);
                    } else {
                        LogUtils.e(TAG, "skuName is null or empty");
                        updateProductName();
                    }
                    // The server price is shown only when present, non-empty and flagged display.
                    // Every other case uses the intent's realPrice, which still shows the no-price
                    // text when it is "-1" or not a decimal.
                    if (null != response.productInfo.price) {
                        if (!TextUtils.isEmpty(response.productInfo.price.value)) {
                            if (response.productInfo.price.display) {
                                updateProductRealPrice(response.productInfo.price.value);
                            } else {
                                updateProductRealPrice();
                            }
                        } else {
                            LogUtils.e(TAG, "price` value is null or empty");
                            updateProductRealPrice();
                        }
                    } else {
                        LogUtils.e(TAG, "price is null");
                        updateProductRealPrice();
                    }
                    // Same rule as the real price, with jdPrice and the intent's originalPrice
                    // filling the original price row.
                    if (null != response.productInfo.jdPrice) {
                        if (!TextUtils.isEmpty(response.productInfo.jdPrice.value)) {
                            if (response.productInfo.jdPrice.display) {
                                updateProductOriginalPrice(response.productInfo.jdPrice.value);
                            } else {
                                updateProductOriginalPrice();
                            }
                        } else {
                            LogUtils.e(TAG, "original price` is null or empty");
                            updateProductOriginalPrice();
                        }
                    } else {
                        LogUtils.e(TAG, "jdPrice is null");
                        updateProductOriginalPrice();
                    }
                    // The address is stored before it is displayed so the address row can later
                    // open the picker prefilled; without it the row stays inert.
                    if (null != response.productInfo.defaultAddr) {
                        mDefaultAddr = response.productInfo.defaultAddr;
                        updateAddress(response.productInfo.defaultAddr);
                    } else {
                        LogUtils.e(TAG, "address is null");
                    }
                    // stockStatus picks one of five handlings. 255 only hides the notice; 33, 39
                    // and 40 set the counter and enable both buttons; 34 greys the buttons and
                    // shows the out_stock_notice string; 36 enables them with a 100000 limit; any
                    // other value greys them and shows the out_stock string.
                    if (response.productInfo.stockStatus == 255) {
                        LogUtils.e(TAG, "no stock status");
                        mNoticeLayout.setVisibility(View.GONE);
                    } else if (response.productInfo.stockStatus == 33
                            || response.productInfo.stockStatus == 39
                            || response.productInfo.stockStatus == 40) {
                        // A stockNum from 1 to 50 becomes the counter's maximum and is shown in
                        // the stock indicator, but only when stockDesc is non-empty. A stockNum of
                        // -1 gets a limit of 100000 and hides the indicator. Any other stockNum,
                        // such as 0 or 80, leaves the counter as it was while the buttons are
                        // still enabled.
                        if (response.productInfo.stockNum > 0 && response.productInfo.stockNum < 51) {
                            setCountControl(1, response.productInfo.stockNum);
                            if (!TextUtils.isEmpty(response.productInfo.stockDesc)) {
                                updateStock(response.productInfo.stockDesc);
                                mStockIndicator.setText(String.format(getString(R.string.tips_stock_number), String.valueOf(response.productInfo.stockNum)));
                                mStockIndicator.setVisibility(View.VISIBLE);
                            }
                        } else if (response.productInfo.stockNum == -1) {
                            setCountControl(1, 100000);
                            if (!TextUtils.isEmpty(response.productInfo.stockDesc)) {
                                updateStock(response.productInfo.stockDesc);
                            }
                            mStockIndicator.setVisibility(View.GONE);
                        }
                        buttonEnable();
                        mNoticeLayout.setVisibility(View.GONE);
                    } else if (response.productInfo.stockStatus == 34) {
                        if (!TextUtils.isEmpty(response.productInfo.stockDesc)) {
                            updateStock(response.productInfo.stockDesc);
                        }
                        mStockIndicator.setVisibility(View.GONE);
                        buttonDisableAndBackgroundGray();
                        setNotice(getResources().getString(R.string.out_stock_notice));
                    } else if (response.productInfo.stockStatus == 36) {
                        if (!TextUtils.isEmpty(response.productInfo.stockDesc)) {
                            updateStock(response.productInfo.stockDesc);
                        }
                        mStockIndicator.setVisibility(View.GONE);
                        setCountControl(1, 100000);
                        buttonEnable();
                    } else {
                        LogUtils.e(TAG, "invalid stock status: " + response.productInfo.stockStatus);
                        mStockIndicator.setVisibility(View.GONE);
                        buttonDisableAndBackgroundGray();
                        updateStock(getString(R.string.out_stock));
                        setNotice(getResources().getString(R.string.out_stock_notice));
                    }
                    // Sale state is handled after stock, so it can grey buttons that the stock
                    // branch just enabled. saleState 0 greys them, hides the counter and shows a
                    // reason; saleState 1 changes nothing; any other value shows the cannot-sale
                    // string and greys the buttons but keeps the counter.
                    if (response.productInfo.saleStateInfo != null) {
                        if (response.productInfo.saleStateInfo.saleState == 0) {
                            if (response.productInfo.saleStateInfo.notAllow != null &&
                                    response.productInfo.saleStateInfo.notAllow.size() > 0) {
                                // Only the first non-empty reason is used; if every reason is
                                // empty, the notice layout is shown with empty text. A null or
                                // empty notAllow list shows the cannot-sale string instead.
                                StringBuilder builder = new StringBuilder();
                                for (EntityProductDetail.ProductInfo.SaleStateInfo.NotAllow notAllow : response.productInfo.saleStateInfo.notAllow) {
                                    if (!TextUtils.isEmpty(notAllow.reason)) {
                                        builder.append(notAllow.reason);
                                        break;
                                    }
                                }
                                setNotice(builder.toString());
                            } else {
                                setNotice(getString(R.string.product_detail_cannot_sale));
                            }
                            buttonDisableAndBackgroundGray();
                            mCountLayout.setVisibility(View.GONE);
                        } else if (response.productInfo.saleStateInfo.saleState != 1) {
                            setNotice(getString(R.string.product_detail_cannot_sale));
                            buttonDisableAndBackgroundGray();
                            LogUtils.e(TAG, "invalid sale state");
                        }
                    } else {
                        LogUtils.e(TAG, "sale state info is null");
                    }
                    // A null gift list keeps the previous list and rows; an empty list clears the
                    // rows in initPromptLayout but leaves the prompt layout's visibility as it
                    // was.
                    if (response.productInfo.giftInfo != null) {
                        mGiftInfoList = response.productInfo.giftInfo;
                        initPromptLayout(response.productInfo.giftInfo);
                    } else {
                        LogUtils.d(TAG, "no gift info");
                    }
                    // Promotion text needs both the isShowPromotion flag and a non-empty
                    // description; otherwise the text is cleared and the view hidden.
                    if (response.productInfo.isShowPromotion && !TextUtils.isEmpty(response.productInfo.promotionInfoDesc)) {
                        mPromotionInfo.setText(response.productInfo.promotionInfoDesc);
                        mPromotionInfo.setVisibility(View.VISIBLE);
                    } else {
                        mPromotionInfo.setText("");
                        mPromotionInfo.setVisibility(View.GONE);
                    }
                } else {
                    // A successful reply without productInfo shows the empty-content message
                    // rather than the generic error, then applies the same fallbacks and greys
                    // both buttons.
                    Log.e(TAG, "productInfo is null");
                    ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_response_content_null);
                    updateProductName();
                    updateProductRealPrice();
                    updateProductOriginalPrice();
                    buttonDisableAndBackgroundGray();
                }
            } else {
                // A reply with success false, including the substitute built for a null reply in
                // initData, ends up here.
                Log.e(TAG, "response failed for product info");
                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_response_error);
                updateProductName();
                updateProductRealPrice();
                updateProductOriginalPrice();
                buttonDisableAndBackgroundGray();
            }
        } else {
            Log.e(TAG, "response is null");
            ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_response_error);
            updateProductName();
            updateProductRealPrice();
            updateProductOriginalPrice();
            buttonDisableAndBackgroundGray();
        }
    }

    /**
     * Receives every Bundle posted on the default bus. Only a Bundle holding an exception under
     * the ProductDetailRequest key dismisses the dialog, shows the intent fallbacks and greys the
     * buttons; that key must match the one used in initData's onFailure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle data) {
        Exception productDetailException = (Exception) data.get(ProductDetailRequest.class.getSimpleName());
        if (null != productDetailException) {
            ((BaseActivity) getActivity()).mProgressDialogProxy.dismissProgressDialog();
            updateProductName();
            updateProductRealPrice();
            updateProductOriginalPrice();
            buttonDisableAndBackgroundGray();
        } else {
            Exception buyNowException = (Exception) data.get(BuyNowRequest.class.getSimpleName());
            if (null == buyNowException) {
                Exception addCartException = (Exception) data.get(AddCartRequest.class.getSimpleName());
                if (null == addCartException) {
                    Exception getCartBriefException = (Exception) data.get(GetCartBriefRequest.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Hands the images to the adapter, shows the indicator and sets it to position 1 of the new
     * count.
     */
    private void updateWareImage(ArrayList<EntityProductDetail.ProductInfo.WareImage> wareImage) {
        mImagePagerAdapter.setList(wareImage);
        mPagerIndicatorView.setVisibility(View.VISIBLE);
        setImagePagerIndicator(1);
    }

    /**
     * Fallback used when the server gives no name: shows the intent's skuName, or leaves the name
     * view untouched when that is empty too.
     */
    private void updateProductName() {
        if (!TextUtils.isEmpty(mSkuName)) {
            updateProductName(mSkuName);
        } else {
            LogUtils.e(TAG, "skuName from product list is null or empty");
        }
    }

    private void updateProductName(String name) {
        mProductNameView.setText(name);
        mProductNameView.setVisibility(View.VISIBLE);
    }

    /**
     * Fallback from the intent's realPrice: "-1" and non-decimal values are both passed on as
     * "-1", so the overload shows the no-price text; an empty value leaves the row unchanged.
     */
    private void updateProductRealPrice() {
        if (!TextUtils.isEmpty(mRealPrice)) {
            if (mRealPrice.equals("-1") || !StringUtils.isDecimal(mRealPrice)) {
                updateProductRealPrice("-1");
            } else {
                updateProductRealPrice(mRealPrice);
            }
        } else {
            LogUtils.e(TAG, "realPrice from product list is null or empty");
        }
    }

    /**
     * A "-1" or non-decimal value shows the no_price string in light black; otherwise the value is
     * formatted with symbol_money in medium orange, with size spans only when symbol_dot occurs in
     * it. The row is made visible in both cases.
     */
    private void updateProductRealPrice(String realPrice) {
        if (realPrice.equals("-1") || !StringUtils.isDecimal(realPrice)) {
            mRealPriceView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
            mRealPriceView.setText(R.string.no_price);
        } else {
            SpannableStringBuilder sp = new SpannableStringBuilder(String.format(getResources().getString(R.string.symbol_money), realPrice));
            // dot_location is an index into the raw value, and the span offsets treat the
            // formatted text as one leading character followed by that value.
            int dot_location = realPrice.indexOf(getResources().getString(R.string.symbol_dot));
            if (dot_location != -1) {
                // With symbol_dot at index 2 of the value, the spans are 0..1 at 13sp, 1..3 bold
                // at 18sp and 3..end at 13sp, so the two characters before the dot are large and
                // bold and the rest is small.
                sp.setSpan(new AbsoluteSizeSpan(13, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(18, true), 1, dot_location + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 1, dot_location + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new AbsoluteSizeSpan(13, true), dot_location + 1, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mRealPriceView.setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
            mRealPriceView.setText(sp);
        }
        mRealPriceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same fallback rule as updateProductRealPrice(), using the intent's originalPrice.
     */
    private void updateProductOriginalPrice() {
        if (!TextUtils.isEmpty(mOriginalPrice)) {
            if (mOriginalPrice.equals("-1") || !StringUtils.isDecimal(mOriginalPrice)) {
                updateProductOriginalPrice("-1");
            } else {
                updateProductOriginalPrice(mOriginalPrice);
            }
        } else {
            LogUtils.e(TAG, "originalPrice from product list is null or empty");
        }
    }

    /**
     * Like the real price but without size spans: a valid value is formatted with symbol_money in
     * dark black, anything else shows no_price.
     */
    private void updateProductOriginalPrice(String originalPrice) {
        if (originalPrice.equals("-1") || !StringUtils.isDecimal(originalPrice)) {
            mOriginalPriceView.setTextColor(getResources().getColor(R.color.colorTextLightBlack));
            mOriginalPriceView.setText(R.string.no_price);
        } else {
            mOriginalPriceView.setTextColor(getResources().getColor(R.color.colorTextDarkBlack));
            mOriginalPriceView.setText(String.format(getContext().getString(R.string.symbol_money), originalPrice));
        }
        mOriginalPriceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the non-empty names in province, city, county, town order with a space after each of
     * the first three, so province P, no city and county C give "P C ". The view and location icon
     * are shown even when every name is empty.
     */
    private void updateAddress(EntityProductDetail.ProductInfo.DefaultAddr defaultAddr) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(defaultAddr.provinceName)) {
            builder.append(defaultAddr.provinceName).append(" ");
        }
        if (!TextUtils.isEmpty(defaultAddr.cityName)) {
            builder.append(defaultAddr.cityName).append(" ");
        }
        if (!TextUtils.isEmpty(defaultAddr.countyName)) {
            builder.append(defaultAddr.countyName).append(" ");
        }
        if (!TextUtils.isEmpty(defaultAddr.townName)) {
            builder.append(defaultAddr.townName);
        }
        mAddressView.setText(builder.toString());
        mAddressView.setVisibility(View.VISIBLE);
        mLocationImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the given text in orange and makes the stock row visible; callers pass stockDesc or
     * the out_stock string.
     */
    private void updateStock(String stockDesc) {
        mHasStockView.setTextColor(getResources().getColor(R.color.colorTextMediumOrange));
        mHasStockView.setText(stockDesc);
        mStockLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Callers always pass 1 as the minimum. A maximum below 100001 is used as given and anything
     * larger is capped at 100001, so both 50 and 100000 pass through unchanged. The counter is set
     * back to 1 each time, so every reply resets the chosen quantity.
     */
    private void setCountControl(int minLimit, int maxLimit) {
        mCountControlLayout.setMinLimit(minLimit);
        if (maxLimit < 100001) {
            mCountControlLayout.setMaxLimit(maxLimit);
        } else {
            mCountControlLayout.setMaxLimit(100001);
        }
        mCountControlLayout.setValue(1);
        mCountLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier notice and shows the notice layout; hiding it again is left to the
     * stock branches.
     */
    private void setNotice(String notice) {
        mNoticeView.setText(notice);
        mNoticeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the gift rows from scratch in two passes: first each entry with type "1" and a
     * non-empty skuName under the appendix_tip label, then each such type "2" entry under the
     * gift_tip label. Entries of other types or with no skuName get no row.
     */
    private void initPromptLayout(ArrayList<EntityProductDetail.ProductInfo.GiftInfo> giftInfo) {
        StringBuilder builder = new StringBuilder();
        mPromptDescriptionLayout.removeAllViews();
        EntityProductDetail.ProductInfo.GiftInfo entity;
        LinearLayout itemView;
        TextView promptTypeView;
        TextView promptView;
        boolean isFirstGifts = true;
        boolean isFirstAppendix = true;
        for (int i = 0; i < giftInfo.size(); i++) {
            // The shared builder is cleared for each entry so row texts do not pile up.
            builder.delete(0, builder.length());
            entity = giftInfo.get(i);
            if (!TextUtils.isEmpty(entity.skuName) && entity.type.equals("1")) {
                // Only the very first row in the container, whichever pass adds it, uses the
                // item_first layout.
                if (mPromptDescriptionLayout.getChildCount() == 0) {
                    itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_first_product_detail_gift_appendix, mPromptDescriptionLayout, false);
                } else {
                    itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_product_detail_gift_appendix, mPromptDescriptionLayout, false);
                }
                promptTypeView = (TextView) itemView.findViewById(R.id.type_name);
                promptTypeView.setText(getString(R.string.product_detail_activity_appendix_tip));
                // The type label is shown only on the first row of each pass, so consecutive rows
                // of one type read as one group.
                if (isFirstGifts) {
                    promptTypeView.setVisibility(View.VISIBLE);
                    isFirstGifts = false;
                } else {
                    promptTypeView.setVisibility(View.GONE);
                }
                promptView = (TextView) itemView.findViewById(R.id.prompt);
                // Row text is skuName, then " (condition) " when a condition exists, then "x" and
                // the count when num is above 0: name B, condition c and num 2 give "B (c) x2",
                // while num 0 gives "B (c) ".
                builder.append(entity.skuName);
                if (!TextUtils.isEmpty(entity.condition)) {
                    builder.append(" (").append(entity.condition).append(") ");
                }
                if (entity.num > 0) {
                    builder.append("x").append(entity.num);
                }
                promptView.setText(builder);
                mPromptDescriptionLayout.addView(itemView);
            }
        }
        for (int i = 0; i < giftInfo.size(); i++) {
            builder.delete(0, builder.length());
            entity = giftInfo.get(i);
            // Second pass for type "2", built the same way; because it runs after the first pass,
            // these rows always follow every type "1" row.
            if (!TextUtils.isEmpty(entity.skuName) && entity.type.equals("2")) {
                if (mPromptDescriptionLayout.getChildCount() == 0) {
                    itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_first_product_detail_gift_appendix, mPromptDescriptionLayout, false);
                } else {
                    itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_product_detail_gift_appendix, mPromptDescriptionLayout, false);
                }
                promptTypeView = (TextView) itemView.findViewById(R.id.type_name);
                promptTypeView.setText(getString(R.string.product_detail_activity_gift_tip));
                if (isFirstAppendix) {
                    promptTypeView.setVisibility(View.VISIBLE);
                    isFirstAppendix = false;
                } else {
                    promptTypeView.setVisibility(View.GONE);
                }
                promptView = (TextView) itemView.findViewById(R.id.prompt);
                builder.append(entity.skuName);
                if (!TextUtils.isEmpty(entity.condition)) {
                    builder.append(" (").append(entity.condition).append(") ");
                }
                if (entity.num > 0) {
                    builder.append("x").append(entity.num);
                }
                promptView.setText(builder);
                mPromptDescriptionLayout.addView(itemView);
            }
        }
        // The prompt layout is only ever made visible here, never hidden by this class.
        if (mPromptDescriptionLayout.getChildCount() > 0) {
            mPromptLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Makes both activity buttons unclickable and gives both the grey background.
     */
    private void buttonDisableAndBackgroundGray() {
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setClickable(false);
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setBackgroundResource(R.drawable.background_gray_out_gray_in_without_corner);
        ((ProductDetailActivity) getActivity()).buyNowView().setClickable(false);
        ((ProductDetailActivity) getActivity()).buyNowView().setBackgroundResource(R.drawable.background_gray_out_gray_in_without_corner);
    }

    private void buttonAddShoppingCartDisableAndBackgroundGray() {
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setClickable(false);
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setBackgroundResource(R.drawable.background_gray_out_gray_in_without_corner);
    }

    private void buttonBuyNowDisableAndBackgroundGray() {
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setClickable(true);
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setBackgroundResource(R.drawable.selector_orange_button);
        ((ProductDetailActivity) getActivity()).buyNowView().setClickable(false);
        ((ProductDetailActivity) getActivity()).buyNowView().setBackgroundResource(R.drawable.background_gray_out_gray_in_without_corner);
    }

    private void buttonDisable() {
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setClickable(false);
        ((ProductDetailActivity) getActivity()).buyNowView().setClickable(false);
    }

    private void buttonEnableAnd() {
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setClickable(true);
        ((ProductDetailActivity) getActivity()).buyNowView().setClickable(true);
    }

    /**
     * Makes both buttons clickable again, with the orange background for the cart button and the
     * purple one for buy-now.
     */
    private void buttonEnable() {
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setClickable(true);
        ((ProductDetailActivity) getActivity()).addShoppingCartView().setBackgroundResource(R.drawable.selector_orange_button);
        ((ProductDetailActivity) getActivity()).buyNowView().setClickable(true);
        ((ProductDetailActivity) getActivity()).buyNowView().setBackgroundResource(R.drawable.selector_purple_button);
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
        switch (v.getId()) {
            case R.id.address_line:
                // The picker opens only after a reply has supplied a default address. Ids go as
                // strings, and county values travel under the "countryId" and "countryName" keys
                // that onActivityResult reads back.
                if (mDefaultAddr != null) {
                    Intent intent_address = new Intent(getActivity(), AddressSelectPopupWindow.class);
                    intent_address.putExtra("provinceId", String.valueOf(mDefaultAddr.provinceId));
                    intent_address.putExtra("provinceName", mDefaultAddr.provinceName);
                    intent_address.putExtra("cityId", String.valueOf(mDefaultAddr.cityId));
                    intent_address.putExtra("cityName", mDefaultAddr.cityName);
                    intent_address.putExtra("countryId", String.valueOf(mDefaultAddr.countyId));
                    intent_address.putExtra("countryName", mDefaultAddr.countyName);
                    intent_address.putExtra("townId", String.valueOf(mDefaultAddr.townId));
                    intent_address.putExtra("townName", mDefaultAddr.townName);
                    // Started with request code 1000; onActivityResult checks only the result
                    // code.
                    startActivityForResult(intent_address, 1000);
                    getActivity().overridePendingTransition(R.anim.slide_down_in, R.anim.stay);
                }
                break;
            case R.id.prompt_description_layout:
                // Gift details open only when the last reply had at least one gift entry, and the
                // whole list is passed, including entries that got no row.
                if (mGiftInfoList != null && mGiftInfoList.size() > 0) {
                    Intent intent = new Intent(getContext(), GiftAppendixActivity.class);
                    intent.putExtra("giftList", mGiftInfoList);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_down_in, R.anim.stay);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered only here, so a product detail response posted while stopped still
        // arrives and dismisses its progress dialog.
        EventBus.getDefault().unregister(this);
        // Cancels any detail request still in flight by its class's simple name, then detaches the
        // counter listener so later value changes do not reach this fragment.
        BaseRequest.cancel(ProductDetailRequest.class.getSimpleName());
        mCountControlLayout.unRegistListener();
        super.onDestroy();
    }

    /**
     * Handles the address picker's reply. Result code 1002 with data rebuilds an address from the
     * extras, shows it, rebuilds mArea and reloads; any other result leaves everything unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1002 == resultCode && data != null) {
            EntityProductDetail.ProductInfo.DefaultAddr defaultAddr = new EntityProductDetail.ProductInfo.DefaultAddr();
            defaultAddr.provinceId = data.getStringExtra("provinceId");
            defaultAddr.provinceName = data.getStringExtra("provinceName");
            defaultAddr.cityId = data.getStringExtra("cityId");
            defaultAddr.cityName = data.getStringExtra("cityName");
            defaultAddr.countyId = data.getStringExtra("countryId");
            defaultAddr.countyName = data.getStringExtra("countryName");
            defaultAddr.townId = data.getStringExtra("townId");
            defaultAddr.townName = data.getStringExtra("townName");
            updateAddress(defaultAddr);
            // mArea becomes provinceId_cityId_countyId_townId, with each level from the first
            // empty one downward written as 0, so province 1, city 2 and an empty county give
            // "1_2_0_0". Without a province id, mArea keeps its old value and nothing is stored.
            if (!TextUtils.isEmpty(defaultAddr.provinceId)) {
                mArea = defaultAddr.provinceId;
                if (!TextUtils.isEmpty(defaultAddr.cityId)) {
                    mArea = mArea + "_" + defaultAddr.cityId;
                    if (!TextUtils.isEmpty(defaultAddr.countyId)) {
                        mArea = mArea + "_" + defaultAddr.countyId;
                        if (!TextUtils.isEmpty(defaultAddr.townId)) {
                            mArea = mArea + "_" + defaultAddr.townId;
                        } else {
                            mArea = mArea + "_" + "0";
                        }
                    } else {
                        mArea = mArea + "_" + "0" + "_" + "0";
                    }
                } else {
                    mArea = mArea + "_" + "0" + "_" + "0" + "_" + "0";
                }
                // The new area is stored under the "address" key in shared preferences.
                SharePreferenceUtil.getInstance().putString("address", mArea);
            }
            // The detail request runs again even when no province id came back, in which case it
            // uses the previous area.
            initData();
        }
    }

    /**
     * Called by the counter on each change; the host activity receives the same number through
     * setNum.
     */
    @Override
    public void onValueChanged(View view, int value) {
        mSelectNum = value;
        ((ProductDetailActivity) getActivity()).setNum(mSelectNum);
    }

    /**
     * Returns true when it handled back by scrolling from the second page to the first; on the
     * first page, or before the view exists, it returns false so the caller can go on with its own
     * handling.
     */
    public boolean onBackPressed() {
        if (mSwitchLayout != null) {
            int pagePosition = mSwitchLayout.getCurrentPosition();
            if (pagePosition == 1) {
                mSwitchLayout.scrollToPosition(0, true);
                return true;
            }
        }
        return false;
    }

    public void setOnSwithPagerListner(SwithPagerListener onSwithPagerListner) {
        this.onSwithPagerListner = onSwithPagerListner;
    }

    /**
     * Receives 1 when the switch layout moves to its second page and 0 for any other position.
     */
    public interface SwithPagerListener {
        void onSwithPagerListener(int pagePosition);
    }
}
