/*
 * Shows one order's details and lets the user reject it with a typed reason. onCreate reads the
 * order id and pin from the Intent, builds the toolbar and views, then initData fetches the detail
 * with one of two requests, chosen by the logged-in userType. No network callback touches the UI
 * directly: each tags its response with a request-type string and posts it, or posts a Bundle
 * holding the exception, on the default EventBus. The main-thread subscribers then filter by tag,
 * render through fillData, or finish with a result. Submitting runs in this order: commit button,
 * confirmation dialog, turnDownOrder, then either approvalTask or OrderAuditNotPassRequest,
 * depending on the same userType test.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.http.request.ApprovalTask;
import com.jd.cdyjy.vsp.http.request.AuditOrderDetailRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.OrderAuditNotPassRequest;
import com.jd.cdyjy.vsp.http.request.OrderDetailRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.json.entity.EntityGetWaitingApprovalTaskList;
import com.jd.cdyjy.vsp.json.entity.EntityOrderDetail;
import com.jd.cdyjy.vsp.utils.DateUtils;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;
import com.weltetia.jdpush.util.NetWorkUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jd.wjlogin_sdk.util.AES128;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is registered on the default EventBus from onStart until onDestroy, and it
 * implements OnClickListener only to handle the commit button.
 */
public class OrderRebutActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * The reason text is read by both submit paths: approvalTask sends it as body.reason and
     * turnDownOrder sends it as body.comments. showTurnDownDialog refuses to continue while it is
     * empty.
     */
    private EditText mEdt;
    /**
     * Built lazily on the first valid submit and reused afterwards; its confirm listener is what
     * finally calls turnDownOrder.
     */
    private Dialog mTurnDownDialog;

    private TextView mOrderIdView, mOrderType, mOrderStatus, mOrderAuditStatus, mOrderDate, mOrderDate2, mOrderPrice, mOrderLeftTime;

    private ImageView mProductImg;
    private TextView mProductName, mProductCount;
    private View mOrderAct;
    private TextView mOrderActName;

    private LinearLayout mProductsLine;
    private LinearLayout mProductScrollLine;
    private LinearLayout mProductLine;
    private View mOrderCompanyLine;
    private TextView mOrderCompanyName;

    /**
     * Defaults to 0 when the Intent has no "jdOrderId" extra, and is sent as-is in both detail
     * request bodies.
     */
    private long mJdOrderId;

    private TextView mOrderRebut;

    /**
     * Stays null until a successful detail event arrives. fillData reads its orderInfo, and the
     * non-6 submit path in turnDownOrder refuses to submit while it is still null.
     */
    private EntityOrderDetail mOrderDetail;
    /**
     * May be null. It is copied into the OrderDetailRequest body only when non-empty, and in the
     * userType 6 case fillData shows it as the company name.
     */
    private String mOrderPin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_order_rebut);
        if (getIntent() != null)
        {
            // A missing extra gives 0 here; approvalTask reads the same extra again straight from
            // the Intent rather than using this field.
            mJdOrderId = getIntent().getLongExtra("jdOrderId", 0);
            mOrderPin = getIntent().getStringExtra("orderPin");
        }
        initToolbar();
        // initView must run before initData, because the detail response can reach fillData, which
        // writes into these view fields.
        initView();
        initData();
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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
        // Inflating the title layout into the toolbar provides the R.id.title and
        // R.id.title_turn_down views that the layout listener below looks up.
        LayoutInflater.from(this).inflate(R.layout.layout_audit_order_title, toolbar, true);

        // The title is filled in from a global layout callback that removes itself after its first
        // run, so the text and the hidden turn-down button are set once, after the inflated title
        // is laid out.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Toolbar toolbar = (Toolbar) OrderRebutActivity.this.findViewById(R.id.toolbar);
                TextView title = ((TextView) findViewById(R.id.title));
                title.setText(R.string.order_rebut_title);
                findViewById(R.id.title_turn_down).setVisibility(View.GONE);

                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView()
    {
        mEdt = (EditText) findViewById(R.id.order_rebut_edt);
        mOrderIdView = (TextView) findViewById(R.id.item_order_id);
        mOrderType = (TextView) findViewById(R.id.item_order_type);
        mOrderStatus = (TextView) findViewById(R.id.item_order_status);
        mOrderCompanyLine = findViewById(R.id.order_company_line);
        mOrderCompanyName = (TextView) findViewById(R.id.order_company);

        mProductsLine = (LinearLayout) findViewById(R.id.item_products_line);
        mProductScrollLine = (LinearLayout) findViewById(R.id.item_product_img_line);

        mProductCount = (TextView) findViewById(R.id.item_order_product_count);
        mProductLine = (LinearLayout) findViewById(R.id.item_order_product);
        mProductImg = (ImageView) findViewById(R.id.item_order_product_img);
        mProductName = (TextView) findViewById(R.id.item_order_product_name);

        mOrderRebut = (TextView) findViewById(R.id.order_rebut_commit);
        // This is the only view wired to the activity's onClick, and the switch there handles only
        // this id.
        mOrderRebut.setOnClickListener(this);
        mOrderAuditStatus = (TextView) findViewById(R.id.item_order_examine_result);
        mOrderDate = (TextView) findViewById(R.id.item_order_date);
        mOrderDate2 = (TextView) findViewById(R.id.item_order_date2);
        mOrderPrice = (TextView) findViewById(R.id.item_order_price);

        // The order layout is shared, so the approval and sign sections it contains are hidden on
        // this screen.
        findViewById(R.id.order_approval).setVisibility(View.GONE);
        findViewById(R.id.order_sigln).setVisibility(View.GONE);

        mOrderLeftTime = (TextView) findViewById(R.id.item_order_left_time);
    }

    /**
     * Inflates one product thumbnail with only an image and no click handling; the Sku overloads
     * below also attach a click listener.
     */
    private void addProduct(LinearLayout layout, String img)
    {
        View productLine = LayoutInflater.from(this).inflate(R.layout.item_order_product, layout, false);
        ImageView productImg = (ImageView) productLine.findViewById(R.id.item_order_product_img);
        ImageLoaderUtils.displayImage(this, img, productImg, R.drawable.default_image);
        layout.addView(productLine);
    }

    /**
     * Nothing is requested, and no progress is shown, when the auth object is null. The userType 6
     * branch sends jdOrderId plus an optional orderPin through OrderDetailRequest, while other
     * users send only jdOrderId through AuditOrderDetailRequest. Both callbacks come back through
     * onOrderDetailEvent or onExceptionEvent.
     */
    private void initData()
    {
        if (AuthInfo.getInstance().getAuth() != null)
        {
            if (AuthInfo.getInstance().getAuth().userType == 6)
            {
                OrderDetailRequest request = new OrderDetailRequest(new BaseRequest.Callback<EntityOrderDetail>()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        // This key is the second one onExceptionEvent looks up, and that handler
                        // dismisses the progress dialog and shows the error toast.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AuditorderDetail", e);
                        EventBus.getDefault().post(bundle);
                    }

                    @Override
                    public void onResponse(Call call, EntityOrderDetail response)
                    {
                        // A null body is replaced by a failed entity, so the subscriber still
                        // dismisses the progress dialog and shows the fallback message instead of
                        // receiving nothing.
                        if (response == null)
                        {
                            response = new EntityOrderDetail();
                            response.success = false;
                        }
                        // onOrderDetailEvent routes on this exact tag, so changing the string here
                        // without changing it there would stop the detail from ever being shown.
                        response.requestType = "https://gw-ka.jd.com/client?functionId=getOrderDetail";
                        EventBus.getDefault().post(response);
                    }
                });
                OrderDetailRequest.Body body = new OrderDetailRequest.Body();
                body.jdOrderId = mJdOrderId;
                // An empty or null pin is left out of the body, so the request then carries only
                // the order id.
                if (mOrderPin != null && mOrderPin.length() > 0)
                    body.orderPin = String.valueOf(mOrderPin);
                request.body = JGson.instance().gson().toJson(body).toString();
                request.cookie = UserInfo.getInstance().getUser().a2;
                // The progress dialog only appears when the network looks available, but the
                // request is executed either way, so an offline failure still arrives through
                // onFailure.
                if (NetUtils.isNetworkAvailable())
                    mProgressDialogProxy.showProgressDialog(true);
                request.execute();
            }
            else
            {
                AuditOrderDetailRequest request = new AuditOrderDetailRequest(new BaseRequest.Callback<EntityOrderDetail>()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AuditorderDetail", e);
                        EventBus.getDefault().post(bundle);
                    }

                    @Override
                    public void onResponse(Call call, EntityOrderDetail response)
                    {
                        if (response == null)
                        {
                            response = new EntityOrderDetail();
                            response.success = false;
                        }
                        // This is the second tag accepted by onOrderDetailEvent; it sends the
                        // non-6 detail response down the same rendering path.
                        response.requestType = "https://gw-ka.jd.com/client?functionId=getAuditOrderDetail";
                        EventBus.getDefault().post(response);
                    }
                });
                AuditOrderDetailRequest.Body body = new AuditOrderDetailRequest.Body();
                body.jdOrderId = mJdOrderId;
                request.body = JGson.instance().gson().toJson(body).toString();
                request.cookie = UserInfo.getInstance().getUser().a2;
                if (NetUtils.isNetworkAvailable())
                    mProgressDialogProxy.showProgressDialog(true);
                request.execute();
            }
        }
    }

    /**
     * Requires mOrderDetail and its orderInfo to be non-null, which onOrderDetailEvent checks
     * before calling it. The company line is always shown: it holds the Intent pin for userType 6
     * and orderInfo.pin otherwise.
     */
    private void fillData()
    {
        mOrderCompanyLine.setVisibility(View.VISIBLE);
        if (AuthInfo.getInstance().getAuth().userType == 6)
        {
            mOrderCompanyName.setText(mOrderPin);
        }
        else
        {
            mOrderCompanyName.setText(mOrderDetail.orderInfo.pin);
        }
        mOrderIdView.setText(String.valueOf(mOrderDetail.orderInfo.jdOrderId));
        setOrderType(mOrderDetail);
        setOrderStatus(mOrderDetail);
        setOrderProduct(mOrderDetail);
        // The audit status text is still set, but the view is kept INVISIBLE, so it keeps its
        // space in the layout while showing nothing.
        mOrderAuditStatus.setVisibility(View.INVISIBLE);
        mOrderAuditStatus.setText(mOrderDetail.orderInfo.auditStatusName);
        mOrderDate.setVisibility(View.GONE);
        // DecimalFormat "##0.00" always gives at least one integer digit and exactly two decimals,
        // e.g. payMoney 5 becomes "5.00" and 0.456 becomes "0.46". The result is then inserted
        // into the symbol_money format string.
        mOrderPrice.setText(String.format(getString(R.string.symbol_money), new DecimalFormat("##0.00").format(mOrderDetail.orderInfo.payMoney)));
        mOrderDate2.setVisibility(View.GONE);
        mOrderLeftTime.setVisibility(View.VISIBLE);
        // timeLeft goes through DateUtils.formatLongToString, and the result fills the
        // audit_order_end_time format string; this line is made visible while both date lines stay
        // hidden.
        long time = mOrderDetail.orderInfo.timeLeft;
        mOrderLeftTime.setText(String.format(getString(R.string.audit_order_end_time),
                DateUtils.formatLongToString(time)));
    }

    /**
     * Only acts when this activity is on top and the tag matches one of the two detail tags, so
     * detail events posted for other screens are ignored. Success needs both the success flag and
     * a non-null orderInfo; otherwise the server message is shown, or get_orderDetail_data_fail
     * when the message is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderDetailEvent(EntityOrderDetail entity)
    {
        if (TelephoneUtils.getTopActivityName(this).endsWith("OrderRebutActivity"))
        {
            if (entity != null && !TextUtils.isEmpty(entity.requestType) &&
                    (entity.requestType.equals("https://gw-ka.jd.com/client?functionId=getAuditOrderDetail") || entity.requestType.equals("https://gw-ka.jd.com/client?functionId=getOrderDetail")))
            {
                mProgressDialogProxy.dismissProgressDialog();
                if (entity.success && entity.orderInfo != null)
                {
                    mOrderDetail = entity;
                    fillData();
                }
                else
                {
                    if (!TextUtils.isEmpty(entity.message))
                        mMessageProxy.showMessage(false, entity.message);
                    else
                        mMessageProxy.showMessage(false, getString(R.string.get_orderDetail_data_fail));
                }
            }
        }
    }

    /**
     * Applies the same mapping as setOrderType, but reads the waiting-approval task's
     * orderDetailVo.jdOrderState. A null task or a null orderDetailVo leaves the view untouched.
     */
    private void setWaitingApprovalType(EntityGetWaitingApprovalTaskList.ApprovalTask order)
    {
        if (order != null && order.orderDetailVo != null)
        {
            switch (order.orderDetailVo.jdOrderState)
            {
                // State 0 sets the order_status0 text but keeps the view GONE; state 1 hides it;
                // state 2 shows order_status2. Any other value leaves the view as it was.
                case 0:
                    mOrderType.setVisibility(View.GONE);
                    mOrderType.setText(R.string.order_status0);
                    break;
                case 1:
                    mOrderType.setVisibility(View.GONE);
                    break;
                case 2:
                    mOrderType.setVisibility(View.VISIBLE);
                    mOrderType.setText(R.string.order_status2);
                    break;
            }
        }
    }

    /**
     * States 1, 2, 5, 7–10, 16, 17 and 21 select the status view; only state 19 deselects it; any
     * other value keeps the previous selection. Whether the view is shown depends only on whether
     * jdOrderStateName is empty.
     */
    private void setWaitingApprovalStatus(EntityGetWaitingApprovalTaskList.ApprovalTask order)
    {
        if (order != null && order.orderDetailVo != null)
        {
            switch (order.orderDetailVo.jdOrderState)
            {
                case 1:
                case 2:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                    mOrderStatus.setSelected(true);
                    break;
                case 16:
                case 17:
                case 21:
                    mOrderStatus.setSelected(true);
                    break;
                case 19:
                    mOrderStatus.setSelected(false);
                    break;
            }
            if (TextUtils.isEmpty(order.orderDetailVo.jdOrderStateName))
            {
                mOrderStatus.setVisibility(View.GONE);
            }
            else
            {
                mOrderStatus.setVisibility(View.VISIBLE);
                mOrderStatus.setText(order.orderDetailVo.jdOrderStateName);
            }
        }
    }

    /**
     * More than one sku gives a cleared and refilled thumbnail strip plus a count; exactly one
     * gives the single-product row, whose click listener is empty. A null or empty list changes
     * nothing.
     */
    private void setWaitingApprovalProduct(EntityGetWaitingApprovalTaskList.ApprovalTask order)
    {
        if (order != null && order.orderDetailVo != null && order.orderDetailVo.skuList != null)
        {
            if (!order.orderDetailVo.skuList.isEmpty())
            {
                if (order.orderDetailVo.skuList.size() > 1)
                {
                    mProductsLine.setVisibility(View.VISIBLE);
                    mProductLine.setVisibility(View.GONE);
                    mProductScrollLine.removeAllViews();
                    for (EntityGetWaitingApprovalTaskList.ApprovalTask.OrderDetailVo.Sku sku : order.orderDetailVo.skuList)
                    {
                        addProduct(mProductScrollLine, sku);

                    }
                    // order_product_count is filled with the list size, e.g. three skus format it
                    // with 3.
                    mProductCount.setText(String.format(getString(R.string.order_product_count), order.orderDetailVo.skuList.size()));
                }
                else
                {
                    final EntityGetWaitingApprovalTaskList.ApprovalTask.OrderDetailVo.Sku sku = order.orderDetailVo.skuList.get(0);
                    mProductsLine.setVisibility(View.GONE);
                    mProductLine.setVisibility(View.VISIBLE);
                    mProductLine.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    ImageLoaderUtils.displayImage(this, sku.wareImage, mProductImg, R.drawable.default_image);
                    mProductName.setText(order.orderDetailVo.skuList.get(0).skuName);
                }
            }
        }
    }

    /**
     * Unlike setOrderStatus, this reads orderInfo.orderState. Value 0 stores the order_status0
     * text on a view that stays GONE, and values other than 0–2 leave the view exactly as it was.
     */
    private void setOrderType(EntityOrderDetail orderDetail)
    {
        switch (orderDetail.orderInfo.orderState)
        {
            case 0:
                mOrderType.setVisibility(View.GONE);
                mOrderType.setText(R.string.order_status0);
                break;
            case 1:
                mOrderType.setVisibility(View.GONE);
                break;
            case 2:
                mOrderType.setVisibility(View.VISIBLE);
                mOrderType.setText(R.string.order_status2);
                break;
        }
    }

    /**
     * Same selection rule as setWaitingApprovalStatus, but on orderInfo.jdOrderState: e.g. 19
     * deselects the view, 7 selects it, and 3 leaves its selection unchanged. The text is hidden
     * whenever jdOrderStateName is empty.
     */
    private void setOrderStatus(EntityOrderDetail orderDetail)
    {
        switch (orderDetail.orderInfo.jdOrderState)
        {
            case 1:
            case 2:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
                mOrderStatus.setSelected(true);
                break;
            case 16:
            case 17:
            case 21:
                mOrderStatus.setSelected(true);
                break;
            case 19:
                mOrderStatus.setSelected(false);
                break;
        }
        if (TextUtils.isEmpty(orderDetail.orderInfo.jdOrderStateName))
        {
            mOrderStatus.setVisibility(View.GONE);
        }
        else
        {
            mOrderStatus.setVisibility(View.VISIBLE);
            mOrderStatus.setText(orderDetail.orderInfo.jdOrderStateName);
        }
    }

    /**
     * Chooses between the multi-product strip and the single-product row by skuList size. A null
     * or empty list leaves both views as the layout defines them. In the single-product row, a
     * click opens that product's detail page.
     */
    private void setOrderProduct(EntityOrderDetail orderDetail)
    {
        if (orderDetail.orderInfo.skuList != null)
        {
            if (!orderDetail.orderInfo.skuList.isEmpty())
            {
                if (orderDetail.orderInfo.skuList.size() > 1)
                {
                    mProductsLine.setVisibility(View.VISIBLE);
                    mProductLine.setVisibility(View.GONE);
                    // Clearing first keeps a repeated detail event from appending a second set of
                    // thumbnails to the strip.
                    mProductScrollLine.removeAllViews();
                    for (EntityGetCart.CartInfo.Sku sku : orderDetail.orderInfo.skuList)
                    {
                        addProduct(mProductScrollLine, sku);
                    }
                    // The count label is only updated in the multi-sku case, because the
                    // single-product row shows a name instead.
                    mProductCount.setText(String.format(getString(R.string.order_product_count), orderDetail.orderInfo.skuList.size()));
                }
                else
                {
                    // Declared final because the click listener below captures it to pass skuId,
                    // skuName and price to goProductDetail.
                    final EntityGetCart.CartInfo.Sku sku = orderDetail.orderInfo.skuList.get(0);
                    mProductsLine.setVisibility(View.GONE);
                    mProductLine.setVisibility(View.VISIBLE);
                    mProductLine.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            goProductDetail(sku.skuId, sku.skuName, sku.price);
                        }
                    });
                    ImageLoaderUtils.displayImage(this, sku.wareImage, mProductImg, R.drawable.default_image);
                    mProductName.setText(orderDetail.orderInfo.skuList.get(0).skuName);
                }
            }
        }
    }

    /**
     * Adds one thumbnail to the given layout; tapping its image opens that sku's detail page
     * through goProductDetail.
     */
    private void addProduct(LinearLayout layout, final EntityGetCart.CartInfo.Sku sku)
    {
        View productLine = LayoutInflater.from(this).inflate(R.layout.item_order_product, layout, false);
        ImageView productImg = (ImageView) productLine.findViewById(R.id.item_order_product_img);
        productImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goProductDetail(sku.skuId, sku.skuName, sku.price);
            }
        });
        ImageLoaderUtils.displayImage(this, sku.wareImage, productImg, R.drawable.default_image);
        layout.addView(productLine);
    }

    /**
     * Adds one thumbnail for a waiting-approval sku; its click listener is empty, so tapping the
     * image does nothing.
     */
    private void addProduct(LinearLayout layout, final EntityGetWaitingApprovalTaskList.ApprovalTask.OrderDetailVo.Sku sku)
    {
        View productLine = LayoutInflater.from(this).inflate(R.layout.item_order_product, layout, false);
        ImageView productImg = (ImageView) productLine.findViewById(R.id.item_order_product_img);
        productImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        ImageLoaderUtils.displayImage(this, sku.wareImage, productImg, R.drawable.default_image);
        layout.addView(productLine);
    }

    /**
     * Opens ProductDetailActivity with the sku's id, name and price as "realPrice", an empty
     * "originalPrice", and fixed source and area extras.
     */
    private void goProductDetail(String skuId, String skuName, String skuPrice)
    {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("skuId", skuId);
        intent.putExtra("skuName", skuName);
        intent.putExtra("realPrice", skuPrice);
        intent.putExtra("originalPrice", "");
        intent.putExtra("sourceType", "orderList");
        intent.putExtra("sourceValue", "android");
        intent.putExtra("area", "1_72_2799_0");
        startActivity(intent);
    }

    /***
     * 顯示不通過對話框
     */
    private void showTurnDownDialog()
    {
        // An empty reason only shows order_rebut_content_null, so neither the dialog nor a request
        // happens.
        if (TextUtils.isEmpty(mEdt.getText()))
        {
            mMessageProxy.showMessage(getString(R.string.order_rebut_content_null));
        }
        else
        {
            // Built only on the first call; the listeners read the mTurnDownDialog field, which is
            // already assigned by the time either button can be tapped.
            if (mTurnDownDialog == null)
                mTurnDownDialog = DialogFactory.showNormalDialog(this, "", getString(R.string.order_rebut_dialog_content),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                mTurnDownDialog.dismiss();
                                // The dialog is dismissed before the submit starts, so only the
                                // progress dialog stays on screen during the request.
                                turnDownOrder();
                            }
                        }, getString(R.string.dialog_confirm), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                mTurnDownDialog.dismiss();
                            }
                        }, getString(R.string.dialog_cancel));
            mTurnDownDialog.show();
        }
    }

    /*
    * 审批任务
    * */
    private void approvalTask()
    {
        // Builds the body from the Intent extras jdOrderId, orderPin and processTaskId rather than
        // from mOrderDetail, so it does not depend on the detail having loaded. The pin comes from
        // the stored User after AES128.decrypt. The reply is tagged approvalTask, and a failure
        // posts a Bundle under "order_audit_not_pass".
        ApprovalTask request = new ApprovalTask(new BaseRequest.Callback<EntityApprovalTask>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_audit_not_pass", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityApprovalTask response)
            {
                if (response == null)
                {
                    response = new EntityApprovalTask();
                    response.success = false;
                }
                response.requestType = "https://gw-ka.jd.com/client?functionId=approvalTask";
                EventBus.getDefault().post(response);
            }
        });

        ApprovalTask.Body body = new ApprovalTask.Body();
        body.jdOrderId = getIntent().getLongExtra("jdOrderId", 0);
        body.orderPin = getIntent().getStringExtra("orderPin");
        User user = UserDao.getInstance().findUser();
        body.pin = AES128.decrypt(user.pin);

        // approvalStatus=3 代表审批不通过
        body.approvalStatus = 3;

        body.processTaskId = getIntent().getStringExtra("processTaskId");

        String reason = mEdt.getText().toString();
        // The reason is only attached when non-empty; coming through showTurnDownDialog it is
        // always non-empty, so it is always set on that path.
        if (!TextUtils.isEmpty(reason))
        {
            body.reason = reason;
        }
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;

        // Unlike the other requests in this activity, the progress dialog here is shown without a
        // network check.
        mProgressDialogProxy.showProgressDialog(true);

        request.execute();

        // The report is sent right after execute, before any response, so it is logged whether the
        // approval succeeds or fails.
        JDReportUtil.getInstance().sendClick_AuditOrder(this, "event_vsp_android_auditOrderList_audit_pass", "AuditOrderListActivity", String.valueOf(body.jdOrderId));

    }

    /**
     * 提交审核不通过订单
     */
    private void turnDownOrder()
    {
        // Does nothing when the auth object is null. userType 6 goes through approvalTask. Other
        // users need the loaded detail, and send OrderAuditNotPassRequest with the typed text as
        // comments.
        if (AuthInfo.getInstance().getAuth() != null)
        {
            if (AuthInfo.getInstance().getAuth().userType == 6)
            {
                approvalTask();
            }
            else
            {
                // Without a loaded detail there is no order id to send, so this path shows the
                // detail-failure message and stops.
                if (mOrderDetail == null)
                {
                    mMessageProxy.showMessage(false, getString(R.string.get_orderDetail_data_fail));
                    return;
                }
                OrderAuditNotPassRequest request = new OrderAuditNotPassRequest(new BaseRequest.Callback<EntityBase>()
                {
                    @Override
                    public void onFailure(Call call, IOException e)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_audit_not_pass", e);
                        EventBus.getDefault().post(bundle);
                    }

                    @Override
                    public void onResponse(Call call, EntityBase response)
                    {
                        if (response == null)
                        {
                            response = new EntityBase();
                            response.success = false;
                        }
                        response.requestType = "https://gw-ka.jd.com/client?functionId=orderAuditNotPass";
                        EventBus.getDefault().post(response);
                    }
                });
                OrderAuditNotPassRequest.Body body = new OrderAuditNotPassRequest.Body();

                // The request takes a list of ids, and here it always holds exactly one: the id
                // from the loaded detail rather than the Intent extra.
                body.orderIds = new ArrayList<Long>();
                body.orderIds.add(mOrderDetail.orderInfo.jdOrderId);

                body.comments = mEdt.getText().toString();
                request.body = JGson.instance().gson().toJson(body).toString();
                request.cookie = UserInfo.getInstance().getUser().a2;

                // As with the detail requests, the progress dialog depends on the network check
                // while the request itself always runs.
                if (NetWorkUtil.isNetworkAvailable(this))
                {
                    mProgressDialogProxy.showProgressDialog(true);
                }

                request.execute();

                // As in approvalTask, the click report is sent immediately after dispatch, without
                // waiting for the outcome.
                JDReportUtil.getInstance().sendClick_AuditOrder(this, "event_vsp_android_orderRebut_notPass", "OrderRebutActivity",
                        String.valueOf(mOrderDetail.orderInfo.jdOrderId));
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle)
    {
        // Only a Bundle carrying an exception under "order_audit_not_pass" or "AuditorderDetail"
        // shows the error message; other Bundles pass through.
        Exception exception = (Exception) bundle.get("order_audit_not_pass");
        if (exception == null)
            exception = (Exception) bundle.get("AuditorderDetail");
        // Both keys lead to the same handling, dismissing progress and showing
        // tips_response_error; a Bundle with neither key is ignored.
        if (exception != null)
        {
            mProgressDialogProxy.dismissProgressDialog();
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
    }

    /**
     * Handles the reply from approvalTask, but only when the tag matches and this activity is on
     * top. On success it shows oeder_rebut_success, returns result code 2001 with "result" set to
     * true, and finishes. On failure it shows the server message, or order_rebut_confirm_fail when
     * the message is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuditOrderNotPassEvent(EntityApprovalTask entity)
    {
        if (entity != null && !TextUtils.isEmpty(entity.requestType) &&
                entity.requestType.equals("https://gw-ka.jd.com/client?functionId=approvalTask")
                && TelephoneUtils.getTopActivityName(this).endsWith("OrderRebutActivity"))
        {
            mProgressDialogProxy.dismissProgressDialog();
            if (entity.success)
            {
                mMessageProxy.showMessage(true, R.string.oeder_rebut_success);
                Intent intent = new Intent();
                intent.putExtra("result", true);
                // The starting activity receives code 2001 with the extra "result" set to true
                // through its activity result.
                setResult(2001, intent);
                finish();
            }
            else
            {
                if (!TextUtils.isEmpty(entity.message))
                    mMessageProxy.showMessage(false, entity.message);
                else
                    mMessageProxy.showMessage(false, getString(R.string.order_rebut_confirm_fail));
            }
        }
    }

    /**
     * Accepts either the orderAuditNotPass tag or the approvalTask tag, and unlike the
     * EntityApprovalTask handler it does not check whether this activity is on top. Success and
     * failure are handled in the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuditOrderNotPassEvent(EntityBase entity)
    {
        if (entity != null && !TextUtils.isEmpty(entity.requestType) &&
                (entity.requestType.equals("https://gw-ka.jd.com/client?functionId=orderAuditNotPass") || entity.requestType.equals("https://gw-ka.jd.com/client?functionId=approvalTask")))
        {
            mProgressDialogProxy.dismissProgressDialog();
            if (entity.success)
            {
                mMessageProxy.showMessage(true, R.string.oeder_rebut_success);
                Intent intent = new Intent();
                intent.putExtra("result", true);
                setResult(2001, intent);
                finish();
            }
            else
            {
                if (!TextUtils.isEmpty(entity.message))
                    mMessageProxy.showMessage(false, entity.message);
                else
                    mMessageProxy.showMessage(false, getString(R.string.order_rebut_confirm_fail));
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs again after each restart while unregistering happens only in onDestroy, and
        // EventBus throws if the same subscriber is registered twice, so this check is required.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering only at destroy means responses that arrive while the screen is stopped
        // are still delivered, so the progress dialog and result are updated for them.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the commit button is routed here; clicks from any other view are ignored.
        switch (v.getId())
        {
            case R.id.order_rebut_commit:
                showTurnDownDialog();
                break;
        }
    }
}
