/*
 * Shows an order checkout screen: it loads a settlement for the trade model passed in the intent,
 * renders the receiver address, products, payment, invoice, purchase fields and totals from it,
 * and submits the order. Network callbacks never touch views; they post the parsed entity, or a
 * Bundle holding the IOException, to EventBus, and the @Subscribe handlers apply them on the main
 * thread. The latest successful settlement is held in mEntitySettlement, which both the click
 * handlers and submitOrder read. Tapping a section opens an editor screen for a result, and
 * onActivityResult reloads the settlement so edits come back through the server rather than
 * through local state.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.SettlementRequest;
import com.jd.cdyjy.vsp.http.request.SubmitOrderRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityBillingSuccess;
import com.jd.cdyjy.vsp.json.entity.EntitySettlement;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.DisplayUtils;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves every tappable section, dispatching on view id; gift and appendix rows built
 * at runtime all share the id R.id.gift and carry their data in the view tag.
 */
public class BillingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Log tag, also used when reporting missing price or product data from the settlement.
     */
    private static final String TAG = BillingActivity.class.getSimpleName();

    /**
     * Request code for the address screen; onActivityResult reloads the settlement only when it
     * returns RESULT_OK or result code 3001.
     */
    public static final int REQUEST_CODE_ADDRESS = 1;

    /**
     * Request code for the payment screen; onActivityResult reloads the settlement whatever result
     * code comes back.
     */
    public static final int REQUEST_CODE_PAYMENT = 2;

    /**
     * Request code for the invoice screen; onActivityResult reloads the settlement only on
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_INVOICE = 3;

    /**
     * Request code for the purchase-info screen; onActivityResult reloads the settlement whatever
     * result code comes back.
     */
    public static final int REQUEST_CODE_EXTEND = 4;

    /**
     * Whole address block; it is the click target that opens the address screen, while the two
     * child layouts below switch between filled and empty states.
     */
    private FrameLayout mBillingAddressLayout;

    /**
     * Shown when the settlement has a default address, hidden together with the opposite toggle of
     * mBillingAddressUnSelectLayout.
     */
    private FrameLayout mBillingAddressSelectedLayout;

    private TextView mAddressUsernameView;

    private TextView mAddressUserPhoneView;

    private TextView mAddressUserTelephoneView;

    private TextView mDefaultAddressIndicatorView;

    private TextView mAddressEmailView;

    private ImageView mAddressIndicatorView;

    private TextView mAddressDetailView;

    /**
     * Shown when the settlement carries no default address; visibility is always set opposite to
     * mBillingAddressSelectedLayout.
     */
    private FrameLayout mBillingAddressUnSelectLayout;

    private TextView mNoAddressIndicatorView;

    /**
     * Product block used when the settlement has exactly one SKU; it is hidden whenever
     * mProductMultiLayout is shown and vice versa.
     */
    private LinearLayout mProductSingleLayout;

    private LinearLayout mProductSingleContainer;

    private ImageView mProductSingleImage;

    private TextView mProductSingleNameView;

    private TextView mProductSingleStockTipsView;

    private TextView mProductSinglePriceView;

    private TextView mProudctSingleNumView;

    /**
     * Container rebuilt on each load with rows for giftInfo entries of type "2".
     */
    private LinearLayout mGiftLayoutView;

    /**
     * Container rebuilt on each load with rows for giftInfo entries of type "1".
     */
    private LinearLayout mAppendixLayoutView;

    /**
     * Product block used when the settlement has two or more SKUs, showing a thumbnail strip and a
     * summed quantity.
     */
    private LinearLayout mProductMultiLayout;

    private LinearLayout mMultiProductContainerView;

    private TextView mMultiProductCountView;

    private LinearLayout mBillingPayLayout;

    private TextView mPayMethodView;

    /**
     * Total credit row, shown only when the selected payment carries a non-empty
     * balanceInfo.total.
     */
    private LinearLayout mTotalCreditLayout;

    private TextView mTotalCreditView;

    /**
     * Available credit row, shown only when the selected payment carries a non-empty
     * balanceInfo.balance.
     */
    private LinearLayout mAvailableCreditLayout;

    private TextView mAvailableCreditView;

    //--------------------------------发票-------------------------------//
    private LinearLayout mBillingInvoiceLayout;

    private TextView mInvoiceMethodView;

    /**
     * Made visible when the built invoice detail text is non-empty; no branch hides it again.
     */
    private LinearLayout mInvoiceDetailLayout;

    private TextView mInvoiceDetailView;

    //--------------------------------采购信息-------------------------------//
    private LinearLayout mPurchaseLayout;

    /**
     * Holds one TextView per extendInfo entry; cleared before every rebuild so reloads do not
     * stack duplicates.
     */
    private LinearLayout mPurchaseContainer;

    //--------------------------------订单备注-------------------------------//
    private EditText mInputCommentView;

    private LinearLayout mBottomBarView;

    private TextView mTotalAmountView;

    private TextView mShipmentView;

    /**
     * Submit button; its click goes through the user-type check in onClick before submitOrder
     * runs.
     */
    private FrameLayout mOrderSubmitBtn;

    //--------------------------------- 数据提交需要-----------------------------//
    private SubmitOrderRequest.Body mSubmitOrderRequestBody = new SubmitOrderRequest.Body();

    /**
     * Latest settlement whose success flag was true; null until the first one arrives. onClick
     * dereferences it for product taps and submitOrder builds the request from it.
     */
    private EntitySettlement mEntitySettlement;

    /**
     * Held in a field so the anonymous button listener can dismiss the dialog it belongs to.
     */
    private Dialog mSubmitBillingDialg;

    /**
     * SKU list from the latest settlement, forwarded to the payment screen; it is assigned
     * whenever skuList is non-null, even when empty.
     */
    private ArrayList<EntitySettlement.OrderInfo.Sku> mSkus;
    /**
     * Shared by both user-type notice dialogs so their listeners can dismiss whichever one is
     * open.
     */
    private Dialog mDialog;

    /**
     * Trade model read from the launching intent; sent in every settlement request and forwarded
     * to each editor screen. Null when the extra is absent.
     */
    private String mTradeModel;

    /**
     * Payment id as a string, set only when paymentInfo is present and selected, cleared to null
     * when paymentInfo is missing, and otherwise left as it was.
     */
    private String mPaymentId;

    /**
     * Receiver id of the default address, stored as a string with String.valueOf.
     */
    private String mReceiverId;

    /**
     * Invoice id from the default invoice; passed to the invoice screen only when non-null.
     */
    private String mInvoiceId;

    /**
     * Server-supplied leave-confirmation text; onBackPressed uses it when non-empty and falls back
     * to a resource string otherwise.
     */
    private String mBackMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registration with EventBus happens before any request is made, so the handler methods
        // can receive the events that getSettlement posts.
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "------ onCreate() ------");
        setContainer(R.layout.activity_billing);

        // EventBus Register
        EventBus.getDefault().register(this);

        //init request body
        mSubmitOrderRequestBody.orderInfo = new SubmitOrderRequest.Body.OrderInfo();
        // The nested objects of the request body are created before initView runs, because
        // initView writes orderInfo.tradeModel and onSettlementEvent writes into orderInfo,
        // addressInfo and invoiceInfo; without them those assignments would throw.
        mSubmitOrderRequestBody.invoiceInfo = new SubmitOrderRequest.Body.InvoiceInfo();
        mSubmitOrderRequestBody.invoiceInfo.vatInfo = new SubmitOrderRequest.Body.InvoiceInfo.VatInfo();
        mSubmitOrderRequestBody.addressInfo = new SubmitOrderRequest.Body.AddressInfo();
        mSubmitOrderRequestBody.extAttr = new HashMap<>();

        // The toolbar is set up before initView because initView may start the settlement request
        // immediately.
        initToolbar();
        initView();
    }

    /**
     * The suppression covers removeGlobalOnLayoutListener, the deprecated call used inside the
     * layout listener below.
     */
    @SuppressWarnings("deprecation")
    public void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon routes to onBackPressed, so the back arrow shows the same
        // leave-confirmation dialog as the hardware back key.
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        // The custom title layout is inflated directly into the toolbar (attachToRoot true), so it
        // becomes a toolbar child that can be found by id later.
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        //repair the position of title
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        // The title's left offset is only known after layout, so the margin fix waits for a global
        // layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View titleView = toolbar.findViewById(R.id.title_layout);
                // The title's left edge is the space taken by the navigation icon; copying it into
                // the right margin balances the title. For example, if the icon pushes the title
                // to x=56px, the right margin becomes 56px as well.
                int actionMargin = titleView.getLeft();
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) titleView.getLayoutParams();
                lp.rightMargin = actionMargin;
                TextView title = (TextView) findViewById(R.id.title);
                // The title text is set here, after layout, together with the margin fix.
                title.setText(R.string.title_activity_billing);
                ViewTreeObserver obs = toolbar.getViewTreeObserver();
                // The listener removes itself so the margin is applied once rather than on every
                // later layout pass.
                obs.removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView()
    {
        // The trade model is copied both into the field used by later requests and into the
        // prepared submit body.
        Intent intent = getIntent();
        if (intent != null)
        {
            mTradeModel = intent.getStringExtra("tradeModel");
            mSubmitOrderRequestBody.orderInfo.tradeModel = mTradeModel;
        }

        mBillingAddressLayout = (FrameLayout) findViewById(R.id.billing_address);
        // Each clickable section registers this activity as its listener; onClick tells them apart
        // by view id.
        mBillingAddressLayout.setOnClickListener(this);
        mBillingAddressSelectedLayout = (FrameLayout) findViewById(R.id.billing_address_selected);
        mAddressUsernameView = (TextView) findViewById(R.id.user_name);
        mAddressUserPhoneView = (TextView) findViewById(R.id.user_phone);
        mAddressUserTelephoneView = (TextView) findViewById(R.id.telephone);
        mDefaultAddressIndicatorView = (TextView) findViewById(R.id.default_address_indicator);
        mAddressEmailView = (TextView) findViewById(R.id.email);
        mAddressIndicatorView = (ImageView) findViewById(R.id.address_indicator);
        mAddressDetailView = (TextView) findViewById(R.id.address_detail);
        mBillingAddressUnSelectLayout = (FrameLayout) findViewById(R.id.billing_address_not_select);
        mNoAddressIndicatorView = (TextView) findViewById(R.id.no_address_indicator);

        mProductSingleLayout = (LinearLayout) findViewById(R.id.billing_product_single);
        mProductSingleContainer = (LinearLayout) findViewById(R.id.billing_product_single_container);
        mProductSingleContainer.setOnClickListener(this);
        mProductSingleImage = (ImageView) findViewById(R.id.product_pic);
        mProductSingleNameView = (TextView) findViewById(R.id.product_name);
        mProductSingleStockTipsView = (TextView) findViewById(R.id.product_stock_tips);
        mProductSinglePriceView = (TextView) findViewById(R.id.product_price);
        mProudctSingleNumView = (TextView) findViewById(R.id.product_num);
        mGiftLayoutView = (LinearLayout) findViewById(R.id.gift_layout);
        mAppendixLayoutView = (LinearLayout) findViewById(R.id.appendix_layout);
        mProductMultiLayout = (LinearLayout) findViewById(R.id.billing_product_multi);
        mProductMultiLayout.setOnClickListener(this);
        mMultiProductContainerView = (LinearLayout) findViewById(R.id.multi_product_container);
        mMultiProductContainerView.setOnClickListener(this);
        mMultiProductCountView = (TextView) findViewById(R.id.product_count);
        mBillingPayLayout = (LinearLayout) findViewById(R.id.billing_pay);
        mBillingPayLayout.setOnClickListener(this);
        mPayMethodView = (TextView) findViewById(R.id.pay_method);
        mTotalCreditLayout = (LinearLayout) findViewById(R.id.total_credit_layout);
        mTotalCreditView = (TextView) findViewById(R.id.total_credit);
        mAvailableCreditLayout = (LinearLayout) findViewById(R.id.available_credit_layout);
        mAvailableCreditView = (TextView) findViewById(R.id.available_credit);
        mBillingInvoiceLayout = (LinearLayout) findViewById(R.id.billing_invoice_layout);
        mBillingInvoiceLayout.setOnClickListener(this);
        mInvoiceMethodView = (TextView) findViewById(R.id.invoice_method);
        mInvoiceDetailLayout = (LinearLayout) findViewById(R.id.invoice_detail_layout);
        mInvoiceDetailView = (TextView) findViewById(R.id.invoice_detail);
        mPurchaseLayout = (LinearLayout) findViewById(R.id.purchase_layout);
        mPurchaseLayout.setOnClickListener(this);
        mPurchaseContainer = (LinearLayout) findViewById(R.id.purchase_container);
        mInputCommentView = (EditText) findViewById(R.id.input_comments);
        mBottomBarView = (LinearLayout) findViewById(R.id.bottom_bar);
        mTotalAmountView = (TextView) findViewById(R.id.total_amount);
        mShipmentView = (TextView) findViewById(R.id.shipment);
        mOrderSubmitBtn = (FrameLayout) findViewById(R.id.action_submit);
        mOrderSubmitBtn.setOnClickListener(this);

        // The settlement is fetched only when READ_PHONE_STATE is already granted; without it the
        // screen keeps its layout defaults until an activity result triggers getSettlement, which
        // does not repeat this check.
        if (PermissionUtils.instance().hasPermission(this, "android.permission.READ_PHONE_STATE"))
        {
            getSettlement();
        }
    }

    /**
     * Sends the settlement request for the current trade model and shows a progress dialog; the
     * result arrives in onSettlementEvent or onExceptionEvent, which both dismiss that dialog.
     */
    private void getSettlement()
    {
        SettlementRequest settlementRequest = new SettlementRequest(new BaseRequest.Callback<EntitySettlement>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // The IOException is wrapped in a Bundle keyed by the request's simple class name,
                // so onExceptionEvent can tell a settlement failure from a submit failure on the
                // same event type.
                Bundle bundle = new Bundle();
                bundle.putSerializable(SettlementRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntitySettlement object)
            {
                // A null parsed result is replaced by a failed entity with the json_parse_error
                // message and code "0xef", so the handler still runs and shows the failure view
                // instead of leaving the progress dialog up.
                if (object == null)
                {
                    object = new EntitySettlement();
                    object.success = false;
                    object.message = getString(R.string.json_parse_error);
                    object.code = "0xef";
                    object.requestType = SettlementRequest.class.getSimpleName();
                }
                else
                {
                    // requestType is stamped on every result so onSettlementEvent can ignore
                    // EntitySettlement events that did not come from this request.
                    object.requestType = SettlementRequest.class.getSimpleName();
                }
                EventBus.getDefault().post(object);
            }
        });
        SettlementRequest.Body body = new SettlementRequest.Body();
        body.tradeModel = mTradeModel;
        // The cookie is the a2 value of the current user from UserInfo, sent along with the
        // serialized body.
        settlementRequest.cookie = UserInfo.getInstance().getUser().a2;
        settlementRequest.body = JGson.instance().gson().toJson(body, SettlementRequest.Body.class);
        // The request is executed under the class simple name as a tag; onDestroy cancels by that
        // same tag.
        settlementRequest.execute(SettlementRequest.class.getSimpleName());
        // The progress dialog appears after dispatch; whichever subscriber receives the outcome
        // dismisses it.
        mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * Applies a settlement on the main thread. Rendering proceeds only through a chain of guards:
     * success, orderInfo, priceInfo, a non-empty totalFreight and a non-empty payTotalPrice; any
     * missing link shows the no-data view with the settlement-failed text instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettlementEvent(EntitySettlement entitySettlement)
    {
        // The progress dialog is dismissed first so it closes on every outcome, including events
        // filtered out below.
        mProgressDialogProxy.dismissProgressDialog();
        if (entitySettlement.requestType.equals(SettlementRequest.class.getSimpleName()))
        {
            if (entitySettlement.success)
            {
                // The entity is stored as soon as success is true, before the price checks, so
                // submitOrder may use a settlement whose rendering stopped at a missing price.
                mEntitySettlement = entitySettlement;
                if (entitySettlement.orderInfo != null)
                {
                    // The back-confirmation text is refreshed from each successful load.
                    mBackMessage = entitySettlement.orderInfo.backMessage;
                    // A no-data view left by an earlier failed load is removed before rendering.
                    if (mNoDataViewProxy.isViewShow())
                    {
                        mNoDataViewProxy.dismissNoDataView();
                    }
                    if (entitySettlement.orderInfo.priceInfo != null)
                    {
                        if (entitySettlement.orderInfo.priceInfo.totalFreight != null && !TextUtils.isEmpty(entitySettlement.orderInfo.priceInfo.totalFreight.value))
                        {
                            LogUtils.d(TAG, "freight value is " + entitySettlement.orderInfo.priceInfo.totalFreight.value);
                            // Freight is formatted through the symbol_money resource, so a value
                            // of "12.00" is shown with the currency format around it, and also
                            // copied into the prepared submit body.
                            mShipmentView.setText(String.format(getString(R.string.symbol_money), entitySettlement.orderInfo.priceInfo.totalFreight.value));
                            mSubmitOrderRequestBody.orderInfo.baseFreight = entitySettlement.orderInfo.priceInfo.totalFreight.value;
                            if (entitySettlement.orderInfo.priceInfo.payTotalPrice != null && !TextUtils.isEmpty(entitySettlement.orderInfo.priceInfo.payTotalPrice.value))
                            {
                                LogUtils.d(TAG, "payTotalPrice is " + entitySettlement.orderInfo.priceInfo.payTotalPrice.value);
                                // Only decimal totals are displayed; anything else shows the
                                // no_price text, yet the raw value is still copied into the
                                // prepared submit body below.
                                if (StringUtils.isDecimal(entitySettlement.orderInfo.priceInfo.payTotalPrice.value))
                                    mTotalAmountView.setText(String.format(getString(R.string.symbol_money), entitySettlement.orderInfo.priceInfo.payTotalPrice.value));
                                else
                                    mTotalAmountView.setText(R.string.no_price);
                                mSubmitOrderRequestBody.orderInfo.totalPrice = entitySettlement.orderInfo.priceInfo.payTotalPrice.value;
                                // skuTotalPrice is only logged here; submitOrder later reads it
                                // directly from the stored settlement.
                                if (entitySettlement.orderInfo.priceInfo.skuTotalPrice != null && !TextUtils.isEmpty(entitySettlement.orderInfo.priceInfo.skuTotalPrice.value))
                                {
                                    LogUtils.d(TAG, "skuTotalPrice is " + entitySettlement.orderInfo.priceInfo.skuTotalPrice.value);
                                }
                                else
                                {
                                    LogUtils.e(TAG, "no skuTotalPrice");
                                }
                                if (entitySettlement.orderInfo.defaultAddress != null)
                                {
                                    // The area key joins the four region ids with underscores,
                                    // e.g. province 1, city 72, county 2799, town 0 gives
                                    // "1_72_2799_0"; it is saved under "address" and later sent as
                                    // the area extra when a product is opened.
                                    String area = entitySettlement.orderInfo.defaultAddress.provinceId + "_"
                                            + entitySettlement.orderInfo.defaultAddress.cityId + "_"
                                            + entitySettlement.orderInfo.defaultAddress.countyId + "_"
                                            + entitySettlement.orderInfo.defaultAddress.townId;
                                    SharePreferenceUtil.getInstance().putString("address", area);
                                    mBillingAddressUnSelectLayout.setVisibility(View.GONE);
                                    mBillingAddressSelectedLayout.setVisibility(View.VISIBLE);
                                    mAddressUsernameView.setText(entitySettlement.orderInfo.defaultAddress.receiverName);
                                    mAddressUserPhoneView.setText(entitySettlement.orderInfo.defaultAddress.receiverPhoneNo);
                                    // The default-address badge follows isDefault on every load,
                                    // so switching addresses also hides it.
                                    if (entitySettlement.orderInfo.defaultAddress.isDefault)
                                        mDefaultAddressIndicatorView.setVisibility(View.VISIBLE);
                                    else
                                        mDefaultAddressIndicatorView.setVisibility(View.GONE);
                                    // Email and telephone rows are hidden when empty so no blank
                                    // rows remain.
                                    if (TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.receiverEmail))
                                    {
                                        mAddressEmailView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        mAddressEmailView.setText(entitySettlement.orderInfo.defaultAddress.receiverEmail);
                                        mAddressEmailView.setVisibility(View.VISIBLE);
                                    }
                                    if (TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.receiverTelNo))
                                    {
                                        mAddressUserTelephoneView.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        mAddressUserTelephoneView.setText(entitySettlement.orderInfo.defaultAddress.receiverTelNo);
                                        mAddressUserTelephoneView.setVisibility(View.VISIBLE);
                                    }
                                    // The address line concatenates the non-empty region names and
                                    // detail with no separators, e.g. "A" + "B" + "C" gives "ABC".
                                    StringBuilder address = new StringBuilder();
                                    if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.provinceName))
                                    {
                                        address.append(entitySettlement.orderInfo.defaultAddress.provinceName);
                                    }
                                    if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.cityName))
                                    {
                                        address.append(entitySettlement.orderInfo.defaultAddress.cityName);
                                    }
                                    if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.countyName))
                                    {
                                        address.append(entitySettlement.orderInfo.defaultAddress.countyName);
                                    }
                                    if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.townName))
                                    {
                                        address.append(entitySettlement.orderInfo.defaultAddress.townName);
                                    }
                                    if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultAddress.addressDetail))
                                    {
                                        address.append(entitySettlement.orderInfo.defaultAddress.addressDetail);
                                    }
                                    mAddressDetailView.setText(address);
                                    // The indicator icon is shown only when at least one address
                                    // part produced text.
                                    if (!TextUtils.isEmpty(mAddressDetailView.getText().toString()))
                                    {
                                        mAddressIndicatorView.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        mAddressIndicatorView.setVisibility(View.GONE);
                                    }
                                    // The receiver id is kept both as a string field and in the
                                    // prepared body.
                                    mReceiverId = String.valueOf(entitySettlement.orderInfo.defaultAddress.receiverId);
                                    mSubmitOrderRequestBody.addressInfo.receiverId = entitySettlement.orderInfo.defaultAddress.receiverId;
                                }
                                else
                                {
                                    // With no default address the empty-state layout is shown;
                                    // submitOrder will then refuse to submit with the
                                    // address-needed message.
                                    mBillingAddressUnSelectLayout.setVisibility(View.VISIBLE);
                                    mBillingAddressSelectedLayout.setVisibility(View.GONE);
                                }
                                if (entitySettlement.orderInfo.skuList != null)
                                {
                                    // The SKU list is kept even when empty so the payment screen
                                    // receives what the server returned.
                                    mSkus = entitySettlement.orderInfo.skuList;
                                    if (entitySettlement.orderInfo.skuList.size() > 0)
                                    {
                                        // Exactly one SKU uses the detailed single-product layout;
                                        // two or more use the thumbnail strip.
                                        if (entitySettlement.orderInfo.skuList.size() == 1)
                                        {
                                            //single
                                            EntitySettlement.OrderInfo.Sku sku = entitySettlement.orderInfo.skuList.get(0);
                                            mProductMultiLayout.setVisibility(View.GONE);
                                            mProductSingleLayout.setVisibility(View.VISIBLE);
                                            mProductSingleNameView.setText(sku.skuName);
                                            // Quantity shows as "x" plus the count, e.g. num 3
                                            // gives "x3".
                                            mProudctSingleNumView.setText("x" + sku.num);
                                            // An empty price shows the no_price text rather than a
                                            // formatted empty amount.
                                            if (TextUtils.isEmpty(sku.price))
                                            {
                                                mProductSinglePriceView.setText(R.string.no_price);
                                            }
                                            else
                                            {
                                                mProductSinglePriceView.setText(String.format(getString(R.string.symbol_money), sku.price));
                                            }
                                            mProductSingleStockTipsView.setText(sku.stockDesc);
                                            ImageLoaderUtils.displayImage(this, sku.wareImage, mProductSingleImage, R.drawable.default_image);
                                            // The appendix container is cleared before the branch;
                                            // when there is no giftInfo the else branch only hides
                                            // both containers.
                                            mAppendixLayoutView.removeAllViews();
                                            if (sku.giftInfo != null && sku.giftInfo.size() > 0)
                                            {
                                                // Both containers are emptied before the two passes
                                                // so a reload does not add duplicate rows.
                                                mGiftLayoutView.removeAllViews();
                                                mAppendixLayoutView.removeAllViews();
                                                // gift
                                                for (EntitySettlement.OrderInfo.Sku.Info info : sku.giftInfo)
                                                {
                                                    // Only entries of type "2" go to the gift container;
                                                    // entries with any other or empty type are skipped
                                                    // in this pass.
                                                    if (!TextUtils.isEmpty(info.type) && info.type.equals("2"))
                                                    {
                                                        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_gift, mGiftLayoutView, false);
                                                        // Each row gets the shared id R.id.gift so onClick
                                                        // opens product detail, with the Info object in the
                                                        // tag supplying skuId and skuName.
                                                        layout.setId(R.id.gift);
                                                        layout.setTag(info);
                                                        layout.setOnClickListener(this);
                                                        TextView giftName = (TextView) layout.findViewById(R.id.gift_name);
                                                        TextView giftNum = (TextView) layout.findViewById(R.id.gift_num);
                                                        giftName.setText("[" + getString(R.string.product_detail_activity_gift_tip) + "]" + info.skuName);
                                                        giftNum.setText("x" + info.num);
                                                        mGiftLayoutView.addView(layout);
                                                    }
                                                }
                                                // appendix
                                                for (EntitySettlement.OrderInfo.Sku.Info info : sku.giftInfo)
                                                {
                                                    // The second pass over the same list picks entries
                                                    // of type "1" for the appendix container, reusing
                                                    // the gift row layout with a different prefix.
                                                    if (!TextUtils.isEmpty(info.type) && info.type.equals("1"))
                                                    {
                                                        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_gift, mAppendixLayoutView, false);
                                                        layout.setId(R.id.gift);
                                                        layout.setTag(info);
                                                        layout.setOnClickListener(this);
                                                        TextView giftName = (TextView) layout.findViewById(R.id.gift_name);
                                                        TextView giftNum = (TextView) layout.findViewById(R.id.gift_num);
                                                        giftName.setText("[" + getString(R.string.product_detail_activity_appendix_tip) + "]" + info.skuName);
                                                        giftNum.setText("x" + info.num);
                                                        mAppendixLayoutView.addView(layout);
                                                    }
                                                }
                                                // Visibility follows the rows actually added; e.g. a
                                                // giftInfo list with only type "1" entries hides the
                                                // gift container and shows the appendix container.
                                                if (mGiftLayoutView.getChildCount() > 0)
                                                {
                                                    mGiftLayoutView.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    mGiftLayoutView.setVisibility(View.GONE);
                                                }
                                                if (mAppendixLayoutView.getChildCount() > 0)
                                                {
                                                    mAppendixLayoutView.setVisibility(View.VISIBLE);
                                                }
                                                else
                                                {
                                                    mAppendixLayoutView.setVisibility(View.GONE);
                                                }
                                            }
                                            else
                                            {
                                                // No giftInfo at all hides both containers, leaving
                                                // any earlier gift rows hidden rather than removed.
                                                mAppendixLayoutView.setVisibility(View.GONE);
                                                mGiftLayoutView.setVisibility(View.GONE);
                                            }
                                        }
                                        else
                                        {
                                            //multi
                                            mProductMultiLayout.setVisibility(View.VISIBLE);
                                            // Multi-SKU mode; the strip is rebuilt from scratch
                                            // each load because the container is cleared just
                                            // below.
                                            mProductSingleLayout.setVisibility(View.GONE);
                                            // remove all children
                                            int num = 0;
                                            // Previous thumbnails are removed so a reload does not
                                            // append a second strip.
                                            mMultiProductContainerView.removeAllViews();
                                            for (int i = 0; i < entitySettlement.orderInfo.skuList.size(); i++)
                                            {
                                                EntitySettlement.OrderInfo.Sku sku = entitySettlement.orderInfo.skuList.get(i);
                                                // The count sums quantities rather than SKUs: two
                                                // SKUs with num 2 and 3 show 5.
                                                num += sku.num;
                                                ImageView imageView = new ImageView(this);
                                                // The view is added before its params are read
                                                // because addView gives it default
                                                // LinearLayout.LayoutParams; before that
                                                // getLayoutParams would be null and the cast and
                                                // width assignment would fail.
                                                mMultiProductContainerView.addView(imageView);
                                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                                                // Thumbnails are 80dp squares converted to pixels,
                                                // with a 5dp left gap on every image except the
                                                // first.
                                                lp.width = DisplayUtils.dip2px(80);
                                                lp.height = DisplayUtils.dip2px(80);
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                                if (i != 0)
                                                {
                                                    lp.leftMargin = DisplayUtils.dip2px(5);
                                                }
                                                imageView.setLayoutParams(lp);
                                                // Any exception from the image loader is swallowed
                                                // so one failing image does not stop the rest of the
                                                // strip from being built.
                                                try
                                                {
                                                    ImageLoaderUtils.displayImage(this, sku.wareImage, imageView, R.drawable.default_image, false, null);
                                                }
                                                catch (Exception e)
                                                {

                                                }
                                            }
                                            // The summed quantity is inserted into the
                                            // billing_product_count format string.
                                            mMultiProductCountView.setText(String.format(getString(R.string.billing_product_count), num));
                                        }
                                    }
                                    else
                                    {
                                        // An empty or null SKU list hides both product layouts
                                        // while the rest of the settlement still renders.
                                        LogUtils.e(TAG, "skuList size is 0");
                                        mProductSingleLayout.setVisibility(View.GONE);
                                        mProductMultiLayout.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    LogUtils.e(TAG, "skuList size is null");
                                    mProductSingleLayout.setVisibility(View.GONE);
                                    mProductMultiLayout.setVisibility(View.GONE);
                                }
                                if (entitySettlement.orderInfo.paymentInfo != null)
                                {
                                    // When paymentInfo exists but is not marked selected, nothing
                                    // here changes, so the payment text and mPaymentId keep their
                                    // earlier values.
                                    if (entitySettlement.orderInfo.paymentInfo.selected)
                                    {
                                        // The payment id is stored as a string and later sent to
                                        // the payment screen as the current choice.
                                        mPaymentId = String.valueOf(entitySettlement.orderInfo.paymentInfo.id);
                                        mPayMethodView.setText(entitySettlement.orderInfo.paymentInfo.name);
                                        if (entitySettlement.orderInfo.paymentInfo.balanceInfo != null)
                                        {
                                            // Total and available credit are handled
                                            // independently, so either row may show alone.
                                            if (!TextUtils.isEmpty(entitySettlement.orderInfo.paymentInfo.balanceInfo.total))
                                            {
                                                mTotalCreditView.setText(String.format(getString(R.string.symbol_money), entitySettlement.orderInfo.paymentInfo.balanceInfo.total));
                                                mTotalCreditLayout.setVisibility(View.VISIBLE);
                                            }
                                            else
                                            {
                                                mTotalCreditLayout.setVisibility(View.GONE);
                                            }
                                            if (!TextUtils.isEmpty(entitySettlement.orderInfo.paymentInfo.balanceInfo.balance))
                                            {
                                                mAvailableCreditView.setText(String.format(getString(R.string.symbol_money), entitySettlement.orderInfo.paymentInfo.balanceInfo.balance));
                                                mAvailableCreditLayout.setVisibility(View.VISIBLE);
                                            }
                                            else
                                            {
                                                mAvailableCreditLayout.setVisibility(View.GONE);
                                            }
                                        }
                                        else
                                        {
                                            mTotalCreditLayout.setVisibility(View.GONE);
                                            mAvailableCreditLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                else
                                {
                                    // Without paymentInfo the payment text resets to unselected
                                    // and both credit rows are cleared and hidden; submitOrder
                                    // then stops with the payment-needed message.
                                    mPaymentId = null;
                                    mPayMethodView.setText(R.string.billing_unselected);
                                    mTotalCreditView.setText("");
                                    mTotalCreditLayout.setVisibility(View.GONE);
                                    mAvailableCreditView.setText("");
                                    mAvailableCreditLayout.setVisibility(View.GONE);
                                }
                                // The invoice section is updated only when a default invoice with
                                // a method name exists; otherwise the invoice views keep whatever
                                // they showed before.
                                if (entitySettlement.orderInfo.defaultInvoice != null && !TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceMethodName))
                                {
                                    mInvoiceMethodView.setText(entitySettlement.orderInfo.defaultInvoice.invoiceMethodName);
                                    mSubmitOrderRequestBody.invoiceInfo.invoiceMethod = entitySettlement.orderInfo.defaultInvoice.invoiceMethod;
                                    // The invoice id is stringified and kept in mInvoiceId so the
                                    // invoice screen can open on the current invoice.
                                    mSubmitOrderRequestBody.orderInfo.invoiceId = String.valueOf(entitySettlement.orderInfo.defaultInvoice.invoiceId);
                                    mInvoiceId = mSubmitOrderRequestBody.orderInfo.invoiceId;
                                    StringBuilder invoiceDetail = new StringBuilder();
                                    if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceTypeName))
                                    {
                                        invoiceDetail.append(entitySettlement.orderInfo.defaultInvoice.invoiceTypeName);
                                        mSubmitOrderRequestBody.invoiceInfo.invoiceType = entitySettlement.orderInfo.defaultInvoice.invoiceType;
                                    }
                                    // Title and content are added to the detail text only when
                                    // invoiceType is 0; other types show just the type name.
                                    if (entitySettlement.orderInfo.defaultInvoice.invoiceType == 0)
                                    {
                                        if (entitySettlement.orderInfo.defaultInvoice.invoiceTitle != null)
                                        {
                                            if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceTitle.title))
                                            {
                                                if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceTypeName))
                                                {
                                                    // Separators go in only between present parts: type
                                                    // "T", title "X", content "C" gives "T, X, C"; with
                                                    // no type name it gives "X, C"; content alone gives
                                                    // "C".
                                                    invoiceDetail.append(", ");
                                                }
                                                invoiceDetail.append(entitySettlement.orderInfo.defaultInvoice.invoiceTitle.title);
                                                mSubmitOrderRequestBody.invoiceInfo.companyName = entitySettlement.orderInfo.defaultInvoice.invoiceTitle.title;
                                                mSubmitOrderRequestBody.invoiceInfo.titleType = entitySettlement.orderInfo.defaultInvoice.invoiceTitle.titleType;
                                            }
                                        }
                                        if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceContentName))
                                        {
                                            if (!TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceTypeName)
                                                    || (entitySettlement.orderInfo.defaultInvoice.invoiceTitle != null && !TextUtils.isEmpty(entitySettlement.orderInfo.defaultInvoice.invoiceTitle.title)))
                                            {
                                                invoiceDetail.append(", ");
                                            }
                                            invoiceDetail.append(entitySettlement.orderInfo.defaultInvoice.invoiceContentName);
                                            mSubmitOrderRequestBody.invoiceInfo.invoiceContent = entitySettlement.orderInfo.defaultInvoice.invoiceContent;
                                        }
                                    }
                                    // The detail row is shown only for non-empty text; an empty
                                    // result leaves the row as it was.
                                    if (invoiceDetail.length() > 0)
                                    {
                                        mInvoiceDetailView.setText(invoiceDetail.toString());
                                        mInvoiceDetailLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                                // purchase info
                                mPurchaseContainer.removeAllViews();
                                // Each extendInfo entry becomes one single-line, end-ellipsized
                                // row reading "key: value", or "key: " plus the unselected text
                                // when defValue is empty.
                                if (entitySettlement.orderInfo.extendInfo != null)
                                {
                                    if (entitySettlement.orderInfo.extendInfo.size() > 0)
                                    {
                                        for (int i = 0; i < entitySettlement.orderInfo.extendInfo.size(); i++)
                                        {
                                            EntitySettlement.OrderInfo.ExtendInfo extendInfo = entitySettlement.orderInfo.extendInfo.get(i);
                                            TextView infoView = new TextView(this);
                                            // getColor(int) is the deprecated Resources call,
                                            // covered by no suppression here.
                                            infoView.setTextColor(getResources().getColor(R.color.colorTextDarkBlack));
                                            if (TextUtils.isEmpty(extendInfo.defValue))
                                            {
                                                infoView.setText(extendInfo.key + ": " + getString(R.string.billing_unselected));
                                            }
                                            else
                                            {
                                                infoView.setText(extendInfo.key + ": " + extendInfo.defValue);
                                            }
                                            infoView.setLines(1);
                                            infoView.setEllipsize(TextUtils.TruncateAt.END);
                                            mPurchaseContainer.addView(infoView);
                                        }
                                        // The purchase section shows only when at least one
                                        // extendInfo row was added; null or empty lists hide it.
                                        mPurchaseLayout.setVisibility(View.VISIBLE);
                                    }
                                    else
                                    {
                                        mPurchaseLayout.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    mPurchaseLayout.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                // A missing payTotalPrice stops rendering after freight was shown,
                                // and the failure view covers the screen.
                                LogUtils.e(TAG, "no payTotalPrice");
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.billing_get_settlement_failed);
                            }
                        }
                        else
                        {
                            // A missing or empty freight value stops rendering before anything
                            // else is shown.
                            LogUtils.e(TAG, "no freight info");
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.billing_get_settlement_failed);
                        }
                    }
                    else
                    {
                        // A null priceInfo stops rendering; mEntitySettlement has already been
                        // replaced by this entity.
                        LogUtils.e(TAG, "price info is null");
                        mNoDataViewProxy.showNoDataView();
                        mNoDataViewProxy.setText(R.string.billing_get_settlement_failed);
                    }
                }
                else
                {
                    // Success with no orderInfo still stores the entity, and submitOrder later
                    // stops on the null orderInfo.
                    mNoDataViewProxy.showNoDataView();
                    mNoDataViewProxy.setText(R.string.billing_get_settlement_failed);
                }
            }
            else
            {
                // success false covers server failures and the placeholder built for an unparsable
                // response; the stored settlement is left unchanged.
                mNoDataViewProxy.showNoDataView();
                mNoDataViewProxy.setText(R.string.billing_get_settlement_failed);
            }
        }
    }

    /**
     * Receives the Bundles posted by both failure callbacks; the key present tells which request
     * failed. A Bundle carrying neither key only dismisses the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle)
    {
        mProgressDialogProxy.dismissProgressDialog();
        // A settlement failure replaces the screen with the no-data view, since there is no
        // settlement to render.
        Exception exception = (Exception) bundle.get(SettlementRequest.class.getSimpleName());
        if (exception != null)
        {
            mNoDataViewProxy.showNoDataView();
            mNoDataViewProxy.setText(R.string.billing_get_settlement_failed);
        }
        else
        {
            // A submit failure only shows a failure message, leaving the rendered settlement in
            // place so the user can retry.
            Exception exception1 = (Exception) bundle.getSerializable(SubmitOrderRequest.class.getSimpleName());
            if (exception1 != null)
            {
                mMessageProxy.showMessage(false, R.string.billing_submit_failed);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each case opens a screen or runs the submit; editor screens are started for a result so
        // onActivityResult can reload the settlement.
        switch (v.getId())
        {
            case R.id.billing_address:
            {
                // The address screen gets the trade model so it can work with the same settlement
                // context.
                Intent intent = new Intent(this, AddressManageActivity.class);
                intent.putExtra("tradeModel", mTradeModel);
                startActivityForResult(intent, REQUEST_CODE_ADDRESS);
            }
            break;
            case R.id.billing_product_single_container:
            {
                Intent intent = new Intent(this, ProductDetailActivity.class);
                // This container is visible only in single-SKU mode, so index 0 is the one shown
                // product; it relies on mEntitySettlement having been set by a load.
                intent.putExtra("skuId", mEntitySettlement.orderInfo.skuList.get(0).skuId);
                intent.putExtra("skuName", mEntitySettlement.orderInfo.skuList.get(0).skuName);
                // Prices go as empty strings; the product screen receives only the identity,
                // source markers and the saved area key.
                intent.putExtra("realPrice", "");
                intent.putExtra("originalPrice", "");
                intent.putExtra("sourceType", "billingActivity");
                intent.putExtra("sourceValue", "android");
                // The area extra is the underscore-joined region id string written during the last
                // settlement that had a default address.
                intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
                startActivity(intent);
            }
            break;
            case R.id.gift:
            {
                Intent intent = new Intent(this, ProductDetailActivity.class);
                // Gift and appendix rows carry their Info in the tag, set when the rows were
                // built.
                EntitySettlement.OrderInfo.Sku.Info info = (EntitySettlement.OrderInfo.Sku.Info) v.getTag();
                intent.putExtra("skuId", info.skuId);
                intent.putExtra("skuName", info.skuName);
                intent.putExtra("realPrice", "");
                intent.putExtra("originalPrice", "");
                intent.putExtra("sourceType", "billingActivity");
                intent.putExtra("sourceValue", "android");
                intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
                startActivity(intent);
            }
            break;
            case R.id.billing_product_multi:
            case R.id.multi_product_container:
            {
                Intent intent = new Intent(this, BillingProductListActivity.class);
                // Both the outer multi layout and the thumbnail strip open the full SKU list from
                // the stored settlement.
                intent.putExtra("skuList", mEntitySettlement.orderInfo.skuList);
                startActivity(intent);
            }
            break;
            case R.id.billing_pay:
            {
                // The payment screen receives the current payment id, which may be null, and the
                // SKU list so it can offer choices for these items.
                Intent intent = new Intent(this, PaymentMethodActivity.class);
                intent.putExtra("tradeModel", mTradeModel);
                intent.putExtra("paymentId", mPaymentId);
                intent.putExtra("skus", mSkus);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
            break;
            case R.id.billing_invoice_layout:
            {
                Intent intent = new Intent(this, InvoiceActivity.class);
                intent.putExtra("tradeModel", mTradeModel);
                // The invoice id extra is added only after a settlement supplied a default
                // invoice.
                if (mInvoiceId != null)
                {
                    intent.putExtra("invoiceId", mInvoiceId);
                }
                startActivityForResult(intent, REQUEST_CODE_INVOICE);
            }
            break;
            case R.id.purchase_layout:
            {
                Intent intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("tradeModel", mTradeModel);
                startActivityForResult(intent, REQUEST_CODE_EXTEND);
            }
            break;
            case R.id.action_submit:
            {
                // userType 4 and 6 get a notice dialog and return without submitting; every other
                // type goes straight to submitOrder.
                switch (AuthInfo.getInstance().getAuth().userType)
                {
                    case 4:
                        mDialog = DialogFactory.showPromotionDialogWithoutTitle(this, "当前账号为管理员账号，若要下单请联系贵公司采购员", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The dialog is reached through the field because the listener is
                                // created before showPromotionDialogWithoutTitle returns it.
                                mDialog.dismiss();
                            }
                        }, "确定");
                        return;

                    case 6:
                        mDialog = DialogFactory.showPromotionDialogWithoutTitle(this, "当前账号为审批账号，若要下单请联系贵公司采购员", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                mDialog.dismiss();
                            }
                        }, "确定");
                        return;
                    default:
                        submitOrder();
                        return;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from payment or purchase info always reloads; address reloads on RESULT_OK or
        // 3001, invoice only on RESULT_OK. The reload replaces mEntitySettlement, which is how
        // editor choices reach submitOrder.
        if (requestCode == REQUEST_CODE_PAYMENT)
        {
            getSettlement();
        }
        else if (requestCode == REQUEST_CODE_ADDRESS)
        {
            if (resultCode == RESULT_OK)
            {
                getSettlement();
            }
            else if (resultCode == 3001)
            {
                getSettlement();
            }
        }
        else if (requestCode == REQUEST_CODE_INVOICE)
        {
            if (resultCode == RESULT_OK)
            {
                getSettlement();
            }
        }
        else if (requestCode == REQUEST_CODE_EXTEND)
        {
            getSettlement();
        }
    }

    /**
     * submit an order
     */
    private void submitOrder()
    {
        // Validates the stored settlement and sends the order. Checks run in a fixed order
        // (settlement, address, payment, required purchase fields, invoice) and the first failure
        // shows its message and returns without sending. Results come back through
        // onEntityBaseEvent or onExceptionEvent.
        SubmitOrderRequest submitOrderRequest = new SubmitOrderRequest(new BaseRequest.Callback<EntityBillingSuccess>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Same Bundle scheme as the settlement request, keyed by the submit request's
                // simple class name.
                Bundle bundle = new Bundle();
                bundle.putSerializable(SubmitOrderRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBillingSuccess object)
            {
                // A null parsed result becomes a failed entity with code "0xef", so
                // onEntityBaseEvent shows a failure message instead of silently dropping it.
                if (object == null)
                {
                    object = new EntityBillingSuccess();
                    object.success = false;
                    object.message = getString(R.string.json_parse_error);
                    object.code = "0xef";
                    object.requestType = SubmitOrderRequest.class.getSimpleName();
                }
                else
                {
                    object.requestType = SubmitOrderRequest.class.getSimpleName();
                }
                EventBus.getDefault().post(object);
            }
        });
        // set body
        SubmitOrderRequest.Body body = new SubmitOrderRequest.Body();
        // A fresh body is built on every submit from mEntitySettlement; its sub-objects are
        // created up front so the assignments below cannot hit null.
        body.addressInfo = new SubmitOrderRequest.Body.AddressInfo();
        body.orderInfo = new SubmitOrderRequest.Body.OrderInfo();
        body.invoiceInfo = new SubmitOrderRequest.Body.InvoiceInfo();
        body.extAttr = new HashMap<>();

        // Without a loaded settlement or its orderInfo, the user is told to complete the form and
        // nothing is sent.
        if (mEntitySettlement == null || mEntitySettlement.orderInfo == null)
        {
            mMessageProxy.showMessage(R.string.billing_complete_nes);
        }
        else
        {
            if (mEntitySettlement.orderInfo.priceInfo != null && mEntitySettlement.orderInfo.priceInfo.skuTotalPrice != null)
            {
                // skuTotalPrice is copied only when both priceInfo and skuTotalPrice exist;
                // otherwise it stays null in the body.
                body.orderInfo.skuTotalPrice = mEntitySettlement.orderInfo.priceInfo.skuTotalPrice.value;
            }
            body.orderInfo.tradeModel = mTradeModel;
            if (mEntitySettlement.orderInfo.defaultAddress == null)
            {
                mMessageProxy.showMessage(R.string.billing_address_nes);
            }
            else
            {
                // The receiver id comes from the settlement's default address, so an address
                // chosen in the address screen counts only after the reload returned it.
                body.addressInfo.receiverId = mEntitySettlement.orderInfo.defaultAddress.receiverId;
                if (mEntitySettlement.orderInfo.paymentInfo != null)
                {
                    // paymentType is the payment id as a string, taken whatever the selected flag
                    // says.
                    body.orderInfo.paymentType = String.valueOf(mEntitySettlement.orderInfo.paymentInfo.id);
                    if (mEntitySettlement.orderInfo.priceInfo != null)
                    {
                        // Each price component is copied only when present; absent ones stay null
                        // in the body.
                        if (mEntitySettlement.orderInfo.priceInfo.baseFreight != null)
                        {
                            body.orderInfo.baseFreight = mEntitySettlement.orderInfo.priceInfo.baseFreight.value;
                        }
                        if (mEntitySettlement.orderInfo.priceInfo.totalFreight != null)
                        {
                            body.orderInfo.totalFreight = mEntitySettlement.orderInfo.priceInfo.totalFreight.value;
                        }
                        if (mEntitySettlement.orderInfo.priceInfo.payTotalPrice != null)
                        {
                            body.orderInfo.totalPrice = mEntitySettlement.orderInfo.priceInfo.payTotalPrice.value;
                        }
                    }
                    if (mEntitySettlement.orderInfo.extendInfo != null)
                    {
                        // An empty defValue aborts only when the field is marked must; an empty
                        // optional field is still put into extAttr with its empty or null value.
                        for (EntitySettlement.OrderInfo.ExtendInfo extendInfo : mEntitySettlement.orderInfo.extendInfo)
                        {
                            if (TextUtils.isEmpty(extendInfo.defValue))
                            {
                                if (extendInfo.must)
                                {
                                    mMessageProxy.showMessage(R.string.billing_ext_nes);
                                    return;
                                }
                            }
                            // With duplicate keys the later entry replaces the earlier one, as in
                            // any HashMap.
                            body.extAttr.put(extendInfo.key, extendInfo.defValue);
                        }
                    }
                    // A default invoice is required; without one the invoice-needed message is
                    // shown and nothing is sent.
                    if (mEntitySettlement.orderInfo.defaultInvoice != null)
                    {
                        if (mEntitySettlement.orderInfo.defaultInvoice.invoiceTitle != null)
                        {
                            if (!TextUtils.isEmpty(mEntitySettlement.orderInfo.defaultInvoice.invoiceTitle.title))
                            {
                                // companyName is set only for a non-empty title, while titleType
                                // is copied whenever an invoiceTitle exists.
                                body.invoiceInfo.companyName = mEntitySettlement.orderInfo.defaultInvoice.invoiceTitle.title;
                            }
                            body.invoiceInfo.titleType = mEntitySettlement.orderInfo.defaultInvoice.invoiceTitle.titleType;
                        }
                        body.invoiceInfo.invoiceType = mEntitySettlement.orderInfo.defaultInvoice.invoiceType;
                        body.invoiceInfo.invoiceMethod = mEntitySettlement.orderInfo.defaultInvoice.invoiceMethod;
                        body.invoiceInfo.invoiceContent = mEntitySettlement.orderInfo.defaultInvoice.invoiceContent;
                        // The remark is read from the input at submit time, so text typed after
                        // the last reload is included.
                        body.orderInfo.remark = mInputCommentView.getText().toString();
                        // The body is serialized with the shared Gson instance and sent with the
                        // user's a2 value as the cookie.
                        submitOrderRequest.body = JGson.instance().gson().toJson(body);
                        submitOrderRequest.cookie = UserInfo.getInstance().getUser().a2;
                        // The request is tagged with its class name; onDestroy cancels only the
                        // settlement tag, so a submit in flight is not cancelled there.
                        submitOrderRequest.execute(SubmitOrderRequest.class.getSimpleName());
                    }
                    else
                    {
                        mMessageProxy.showMessage(R.string.billing_invoice_nes);
                    }
                }
                else
                {
                    mMessageProxy.showMessage(R.string.billing_payment_nes);
                }
            }
        }
    }

    /**
     * Handles submit results on the main thread; the requestType check ignores
     * EntityBillingSuccess events from other requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEntityBaseEvent(EntityBillingSuccess response)
    {
        if (response.requestType.equals(SubmitOrderRequest.class.getSimpleName()))
        {
            // On success the pay total from the stored settlement is reported for statistics, a
            // success message shows, and the success screen opens with the response; this activity
            // itself stays open.
            if (response.success)
            {
                // 发送统计信息
                JDReportUtil.getInstance().sendClick_BillingSubmit(this, mEntitySettlement.orderInfo.priceInfo.payTotalPrice.value);
                mMessageProxy.showMessage(true, R.string.billing_submit_success);
                Intent intent = new Intent(this, BillingSuccessActivity.class);
                intent.putExtra("data", response);
                startActivity(intent);
            }
            else
            {
                //系统的自定义提示文案
                if ((!TextUtils.isEmpty(response.code)) && ("3056".equalsIgnoreCase(response.code)) && (!TextUtils.isEmpty(response.message)))
                {
                    // For code "3056" with a message, the server text is shown in a dialog whose
                    // button dismisses it and finishes this activity.
                    mSubmitBillingDialg = DialogFactory.showPromotionDialogWithoutTitle(this, response.message, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            mSubmitBillingDialg.dismiss();
                            finish();
                        }
                    }, getResources().getString(R.string.promotion_dialog_cancel_btn));

                }
                else
                {
                    // Other failures show the server message when present, or the generic
                    // submit-failed text.
                    if (TextUtils.isEmpty(response.message))
                    {
                        mMessageProxy.showMessage(false, R.string.billing_submit_failed);
                    }
                    else
                    {
                        mMessageProxy.showMessage(false, response.message);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly: a confirmation dialog opens, using the server backMessage
        // when set or the default text.
        String message;
        if (TextUtils.isEmpty(mBackMessage))
        {
            message = getString(R.string.billing_back_message);
        }
        else
        {
            message = mBackMessage;
        }
        // The confirm listener dismisses the dialog, read from the clicked view's tag, and
        // finishes the activity; the cancel listener only dismisses it.
        DialogFactory.showNormalDialog(this, "", message, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Dialog) v.getTag()).dismiss();
                finish();
            }
        }, getString(R.string.dialog_confirm), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((Dialog) v.getTag()).dismiss();
            }
        }, getString(R.string.dialog_cancel));
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering stops events reaching a destroyed activity, and cancelling the settlement
        // tag drops an in-flight load.
        EventBus.getDefault().unregister(this);
        BaseRequest.cancel(SettlementRequest.class.getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        // The page view is reported on every resume, but only while READ_PHONE_STATE is granted,
        // matching the check that gates the first load.
        super.onResume();
        //PV
        if (PermissionUtils.instance().hasPermission(this, "android.permission.READ_PHONE_STATE"))
        {
            JDReportUtil.getInstance().sendPV(this, "BillingActivity");
        }
    }
}
