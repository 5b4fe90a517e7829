/*
 * Shows one order's details to an approver and lets them pass it, turn it down through another
 * screen, or cancel it. onCreate reads the order id from the intent, with an order pin for user
 * type 6 or a serialized order for every other type, then builds the views and, if
 * READ_PHONE_STATE is granted, requests the detail. Each network callback posts its result to the
 * default EventBus, tagged with a request-type string or a Bundle key. The @Subscribe methods pick
 * out their own results by that tag and update the UI on the main thread. The activity is
 * registered as a subscriber in onStart and unregistered in onDestroy, so results are only handled
 * between those calls.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.jd.cdyjy.vsp.http.request.OrderAuditPassRequest;
import com.jd.cdyjy.vsp.http.request.OrderCancleRequest;
import com.jd.cdyjy.vsp.http.request.OrderDetailRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.json.entity.EntityOrderDetail;
import com.jd.cdyjy.vsp.json.entity.EntityOrderList;
import com.jd.cdyjy.vsp.utils.DateUtils;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.OrderUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jd.wjlogin_sdk.util.AES128;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener so a single onClick can dispatch every tappable row, button and
 * product item by view id.
 */
public class AuditOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * How many product rows are visible while the list is collapsed; setDetailData and
     * changeProductsShow both compare row indexes against it.
     */
    final int MAX_PRODUCT = 3;

    /**
     * Arrow on the expand/collapse row; changeProductsShow swaps it between the up and down
     * drawables.
     */
    private ImageView mOrderLeftArrow;

    /**
     * Row that toggles the full product list; setDetailData hides it when there are MAX_PRODUCT
     * items or fewer.
     */
    private View mOrderLeftProcutView;

    /**
     * Text with the number of hidden products, filled from the order_detail_left_count format
     * string.
     */
    private TextView mOrderLeftCount;

    /**
     * Bound to the same view id as mOrderTrajectoryArror; setOrderStatus hides the view through
     * this field.
     */
    private ImageView trajectoryArrow;

    /**
     * Container that receives one inflated row per sku from addOrderProduct; its child index
     * decides which rows stay visible when collapsed.
     */
    private LinearLayout mOrderProducts;

    private TextView mOrderNum;

    private TextView mOrderStatus;

    //商品物流轨迹
    private TextView mOrderTrajectory;

    private TextView mOrderTrajectoryDate;

    private TextView mOrderUserName;

    private TextView mOrderUserPhone;

    private TextView mOrderUserNum;

    private TextView mOrderUserEmail;

    private TextView mOrderAddress;

    private TextView mOrderPrice;

    private TextView mOrderDate;

    private TextView mOrderBtn;

    private LinearLayout mLshowApproval;

    private View mOrderDondong;

    private TextView mOrderShopName;

    /**
     * Whether the product list is expanded; onClick flips it and passes the new value to
     * changeProductsShow.
     */
    private boolean mShowAll = false;

    /**
     * Order passed in the intent by users other than type 6; it stays null for type 6. After a
     * successful detail load it is refreshed and later sent to OrderRebutActivity.
     */
    private EntityOrderList.Order mOrder;

    /**
     * Last loaded order detail; set by setDetailData and read in onClick to pass the payment type
     * name to TrajectoryActivity.
     */
    private EntityOrderDetail.OrderInfo mOrderInfo;

    private TextView mOrderPayType;

    private TextView mOrderTrajectoryDateType;

    //发票信息
    private TextView mOrderInvoice;

    private TextView mOrderInvoiceType;

    private TextView mOrderInvoiceTitle;

    private TextView mOrderInvoiceCompany;

    private TextView mOrderInvoiceContent;

    private TextView mOrderInvoiceNum;

    private TextView mOrderInvoiceAddress;

    private TextView mOrderInvoicePhone;

    private TextView mOrderInvoiceBank;

    private TextView mOrderInvoiceBankNum;

    private View mOrderInvoiceTypeLine;

    private View mOrderInvoiceTitleLine;

    private View mOrderInvoiceCompanyLine;

    private View mOrderInvoiceContentLine;

    private View mOrderInvoiceNumLine;

    private View mOrderInvoiceAddressLine;

    private View mOrderInvoicePhoneLine;

    private View mOrderInvoiceBankLine;

    private View mOrderInvoiceBankNumLine;

    private TextView mOrderRemark;

    private TextView mOrderPriceAll;

    private TextView mOrderPriceTransport;

    private TextView mOrderPriceTransportOther;

    private View mOrderAuditLine;

    private View mOrderAuditTurnDown;

    private View mOrderAuditPass;

    /**
     * Read from the intent only for user type 6; it goes into the detail and cancel request
     * bodies.
     */
    private String mOrderPin;

    /**
     * Order id used by every request and forwarded screen; it stays 0 if the intent has no id and,
     * for users other than type 6, no order either.
     */
    private long mJdOrderId;
    
    /**
     * Read from the "isMaster" extra for users other than type 6.
     */
    private boolean mIsMaster = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContainer is called before any findViewById, so the layout exists when initToolbar
        // and initView look up their views.
        setContainer(R.layout.activity_order_detail);

        // The extras read depend on user type: type 6 gets a bare id and pin, while any other type
        // gets a serialized Order whose jdOrderId becomes mJdOrderId.
        if (getIntent() != null) {
            if (AuthInfo.getInstance().getAuth().userType == 6){
                mJdOrderId = getIntent().getLongExtra("jdOrderId", 0);
                mOrderPin = getIntent().getStringExtra("orderPin");
            }else{
                mIsMaster = getIntent().getBooleanExtra("isMaster", false);
                mOrder = (EntityOrderList.Order)getIntent().getSerializableExtra("order");
                if (mOrder != null) {
                    mJdOrderId = mOrder.jdOrderId;
                }
            }
        }
        initToolbar();
        initView();
        // The detail is only requested when READ_PHONE_STATE is already granted; otherwise the
        // screen keeps its unfilled layout.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            initData();
        }
    }

    /**
     * Adds a back arrow and a custom title view to the toolbar, then centres the title after the
     * first layout pass.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        // Positions are known only after layout, so the centring is done in a global-layout
        // callback rather than directly here.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                // Sets the right margin equal to the title's left offset, so the title has equal
                // space on both sides; for example, a left offset of 72 px gives a right margin of
                // 72 px.
                int x = customView.getLeft();
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
                layoutParams.rightMargin = x;

                TextView tvTitle = (TextView) findViewById(R.id.title);
                // User types 2, 5 and 6 get the audit_order_detial_title_more title text; every
                // other type gets audit_order_detial_title.
                if (AuthInfo.getInstance().getAuth().userType == 2
                        || AuthInfo.getInstance().getAuth().userType == 5
                        || AuthInfo.getInstance().getAuth().userType == 6) {
                    tvTitle.setText(R.string.audit_order_detial_title_more);

                } else {
                    tvTitle.setText(R.string.audit_order_detial_title);
                }
                // Removed after its first run, so later layout passes don't add the margin or
                // reset the title again.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Looks up every view once and wires click listeners. The bottom button, the audit bar and the
     * trajectory arrow start hidden until setDetailData decides what to show.
     */
    private void initView() {
        mOrderNum = (TextView)findViewById(R.id.order_detail_num);
        mOrderStatus = (TextView)findViewById(R.id.order_detail_status);
        mOrderTrajectoryArror = (ImageView)findViewById(R.id.order_detail_trajectory_r_arrow);
        mOrderTrajectoryArror.setVisibility(View.GONE);
        mOrderTrajectory = (TextView)findViewById(R.id.order_detail_trajectory);
        mOrderTrajectoryDate = (TextView)findViewById(R.id.order_detail_trajectory_date);
        mOrderUserName = (TextView)findViewById(R.id.order_detail_username);
        mOrderUserPhone = (TextView)findViewById(R.id.order_detail_userphone);
        mOrderUserNum = (TextView)findViewById(R.id.order_detail_usernumber);
        mOrderUserEmail = (TextView)findViewById(R.id.order_detail_user_email);
        mOrderAddress = (TextView)findViewById(R.id.order_detail_address);

        mOrderShopName = (TextView)findViewById(R.id.order_detail_product_shopname);
        mOrderProducts = (LinearLayout)findViewById(R.id.order_detail_products);
        mOrderLeftProcutView = findViewById(R.id.order_detail_product_left_line);
        mOrderLeftCount = (TextView)findViewById(R.id.order_detail_leftcount);
        mOrderLeftArrow = (ImageView)findViewById(R.id.order_detail_left_arror);
        mOrderPrice = (TextView)findViewById(R.id.order_detail_price);
        mOrderDate = (TextView)findViewById(R.id.order_detail_bottom_date);
        mOrderBtn = (TextView)findViewById(R.id.order_detail_bottom_btn);
        mLshowApproval = (LinearLayout) findViewById(R.id.order_detail_show_approval_line);
        // The approval-process row only gets a listener here; setDetailData makes it visible when
        // the order has showApprovalProcess set.
        mLshowApproval.setOnClickListener(this);

        mOrderDondong = findViewById(R.id.order_detail_dongdong);

        mOrderDondong.setOnClickListener(this);
        mOrderBtn.setOnClickListener(this);
        mOrderBtn.setVisibility(View.GONE);
        // The expand/collapse row shares this activity's onClick, which tells it apart by its id
        // order_detail_product_left_line.
        mOrderLeftProcutView.setOnClickListener(this);

        mOrderPayType = (TextView)findViewById(R.id.order_detail_pay_type);
        mOrderTrajectoryDateType = (TextView)findViewById(R.id.order_detail_trajectory_date_type);

        //发票
        mOrderInvoice = (TextView)findViewById(R.id.order_detail_invoice);
        mOrderInvoiceType = (TextView)findViewById(R.id.order_detail_invoice_type);
        mOrderInvoiceTitle = (TextView)findViewById(R.id.order_detail_invoice_title);
        mOrderInvoiceCompany = (TextView)findViewById(R.id.order_detail_invoice_company);
        mOrderInvoiceContent = (TextView)findViewById(R.id.order_detail_invoice_content);
        mOrderInvoiceNum = (TextView)findViewById(R.id.order_detail_invoice_num);
        mOrderInvoiceAddress = (TextView)findViewById(R.id.order_detail_invoice_address);
        mOrderInvoicePhone = (TextView)findViewById(R.id.order_detail_invoice_phone);
        mOrderInvoiceBank = (TextView)findViewById(R.id.order_detail_invoice_bank);
        mOrderInvoiceBankNum = (TextView)findViewById(R.id.order_detail_invoice_bank_num);

        mOrderInvoiceTypeLine = findViewById(R.id.order_detail_invoice_type_line);
        mOrderInvoiceTitleLine = findViewById(R.id.order_detail_invoice_title_line);
        mOrderInvoiceCompanyLine = findViewById(R.id.order_detail_invoice_company_line);
        mOrderInvoiceContentLine = findViewById(R.id.order_detail_invoice_content_line);
        mOrderInvoiceNumLine = findViewById(R.id.order_detail_invoice_num_line);
        mOrderInvoiceAddressLine = findViewById(R.id.order_detail_invoice_address_line);
        mOrderInvoicePhoneLine = findViewById(R.id.order_detail_invoice_phone_line);
        mOrderInvoiceBankLine = findViewById(R.id.order_detail_invoice_bank_line);
        mOrderInvoiceBankNumLine = findViewById(R.id.order_detail_invoice_bank_num_line);

        //备注
        mOrderRemark = (TextView)findViewById(R.id.order_detail_remark);

        //金额
        mOrderPriceAll = (TextView)findViewById(R.id.order_detail_price_all);
        mOrderPriceTransport = (TextView)findViewById(R.id.order_detail_price_transport);
        mOrderPriceTransportOther = (TextView)findViewById(R.id.order_detail_price_transport_other);

        mOrderAuditLine = findViewById(R.id.auditstatus_line);
        // The pass/turn-down bar stays hidden until setDetailData checks the order's audit status
        // against the user type.
        mOrderAuditLine.setVisibility(View.GONE);

        mOrderAuditTurnDown = findViewById(R.id.auditstatus_turn_down);
        mOrderAuditPass = findViewById(R.id.auditstatus_pass);

        // The pass and turn-down buttons both go to onClick, which branches on user type to choose
        // the request or the screen to start.
        mOrderAuditPass.setOnClickListener(this);
        mOrderAuditTurnDown.setOnClickListener(this);
        
        trajectoryArrow = (ImageView)findViewById(R.id.order_detail_trajectory_r_arrow);
    }

    /**
     * Holds the same view as trajectoryArrow; initView hides it right after lookup.
     */
    private ImageView mOrderTrajectoryArror;
    /**
     * Sends the detail request for mJdOrderId, choosing the request class by user type. Nothing is
     * sent when AuthInfo has no auth.
     */
    private void initData() {

        if (AuthInfo.getInstance().getAuth() != null) {
            if (AuthInfo.getInstance().getAuth().userType == 6){
                // Any I/O failure reaches onExceptionEvent as a Bundle under the key
                // AuditorderDetail.
                OrderDetailRequest orderDetailRequest = new OrderDetailRequest(new BaseRequest.Callback<EntityOrderDetail>() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("AuditorderDetail", e);
                        EventBus.getDefault().post(bundle);
                    }

                    @Override
                    public void onResponse(final Call call, EntityOrderDetail entity) {
                        // A null response is replaced with an entity whose success is false, so
                        // onOrderDetailEvent still dismisses the progress dialog and shows the
                        // failure message.
                        if (entity == null) {
                            EntityOrderDetail empty = new EntityOrderDetail();
                            empty.success = false;
                            entity = empty;
                        }
                        // This tag is how onOrderDetailEvent recognises the result among the
                        // EventBus events it receives.
                        entity.requestType = "https://gw-ka.example/client?functionId=getOrderDetail";
                        EventBus.getDefault().post(entity);
                    }
                });

                OrderDetailRequest.Body body = new OrderDetailRequest.Body();
                body.jdOrderId = mJdOrderId;
                // orderPin is only added to the body when it is non-empty; otherwise the field
                // keeps its default in the JSON.
                if (mOrderPin!=null && mOrderPin.length()>0){
                    body.orderPin = String.valueOf(mOrderPin);
                }

                orderDetailRequest.body = JGson.instance().gson().toJson(body).toString();
                // The session value a2 from UserInfo is sent as the request cookie.
                orderDetailRequest.cookie =  UserInfo.getInstance().getUser().a2;

                // The progress dialog is only shown when the network is available; the response or
                // failure handlers dismiss it.
                if (NetUtils.isNetworkAvailable()){
                    mProgressDialogProxy.showProgressDialog(true);
                }

                orderDetailRequest.execute();
            }else{
                // Branch for every user type other than 6: same callback pattern, but a different
                // request class and tag, which onOrderDetailEvent also accepts.
                AuditOrderDetailRequest orderDetailRequest = new AuditOrderDetailRequest(new BaseRequest.Callback<EntityOrderDetail>() {
                    @Override
                    public void onFailure(final Call call, final IOException e) {
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("AuditorderDetail", e);
                        EventBus.getDefault().post(bundle);
                    }

                    @Override
                    public void onResponse(final Call call, EntityOrderDetail entity) {
                        if (entity == null) {
                            EntityOrderDetail empty = new EntityOrderDetail();
                            empty.success = false;
                            entity = empty;
                        }
                        entity.requestType = "https://gw-ka.example/client?functionId=getAuditOrderDetail";
                        EventBus.getDefault().post(entity);
                    }
                });

                AuditOrderDetailRequest.Body body = new AuditOrderDetailRequest.Body();
                body.jdOrderId = mJdOrderId;
                // mOrderPin is only read from the intent for user type 6, so on this branch the
                // field is still null when copied into the body.
                body.orderPin = mOrderPin;

                orderDetailRequest.body = JGson.instance().gson().toJson(body).toString();


                orderDetailRequest.cookie =  UserInfo.getInstance().getUser().a2;

                if (NetUtils.isNetworkAvailable()){
                    mProgressDialogProxy.showProgressDialog(true);
                }

                orderDetailRequest.execute();
            }

        }
    }

    /**
     * Handles every Bundle posted on the bus. It always dismisses the progress dialog, then checks
     * the detail, cancel and pass-failure keys in that order and shows the generic response error
     * for the first one it finds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle exception) {
        mProgressDialogProxy.dismissProgressDialog();
        final Exception e = (Exception) exception.get("AuditorderDetail");
        if(e != null) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
            return;
        }

        Exception cancel = (Exception) exception.get("order_cancle");
        if(cancel != null) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
            return;
        }

        Exception pass = (Exception) exception.get("order_audit_pass");
        if(pass != null) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
            return;
        }
    }

    /**
     * Accepts only results tagged as the audit detail or the plain detail, and only while the top
     * activity's name returned by TelephoneUtils ends with AuditOrderDetailActivity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderDetailEvent(EntityOrderDetail event) {
        if (TelephoneUtils.getTopActivityName(this).endsWith("AuditOrderDetailActivity") && event != null && !TextUtils.isEmpty(event.requestType)
                && (event.requestType.equals("https://gw-ka.example/client?functionId=getAuditOrderDetail") || event.requestType.equals("https://gw-ka.example/client?functionId=getOrderDetail"))) {
            mProgressDialogProxy.dismissProgressDialog();
            // Both success and a non-null orderInfo are required; for example, success=true with a
            // null orderInfo falls through to the error message.
            if (event.success && event.orderInfo!=null) {

                // The order from the intent is refreshed from the detail, so the turn-down path
                // sends current data to OrderRebutActivity.
                if(mOrder!=null){
                    mOrder.fillByEntityOrderDetail(event);
                }

                setDetailData(event);
            } else {
                // A server message is shown as is; when it is empty, the get_orderDetail_data_fail
                // text is shown instead.
                if (!TextUtils.isEmpty(event.message)) {
                    mMessageProxy.showMessage(false, event.message);
                } else {
                    mMessageProxy.showMessage(false, getString(R.string.get_orderDetail_data_fail));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1001 == requestCode && 2001 == resultCode) {
            // 拒绝审核
            if (data != null) {
                boolean result = data.getBooleanExtra("result", false);
                if (result) {
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(2001, intent);
                    finish();
                }
            }

        }
    }

    /**
     * Of the two colour and text assignments, the later ones win: the status ends up in the
     * order_list_btn_unenable colour, the trajectory text shows order_trajectory_tip, and the
     * trajectory arrow is hidden.
     */
    private void setOrderStatus(Context context, int order_state ){
        mOrderStatus.setTextColor(context.getResources().getColor(R.color.colorTextMediumOrange));
        mOrderTrajectory.setText(getString(R.string.order_detail_show_trajectory));
        mOrderStatus.setTextColor(context.getResources().getColor(R.color.order_list_btn_unenable));
        trajectoryArrow.setVisibility(View.GONE);
        mOrderTrajectory.setText(getString(R.string.order_trajectory_tip));
    }
    /**
     * Fills every section from a successful detail. The contact, address, invoice and remark rows
     * are each hidden when their value is empty, and the audit bar's visibility is decided last by
     * user type.
     */
    private void setDetailData(EntityOrderDetail detail ) {
        mOrderInfo = detail.orderInfo;
        mOrderNum.setText(String.valueOf(mOrderInfo.jdOrderId));
        mOrderStatus.setText(mOrderInfo.jdOrderStateName);
        mOrderStatus.setSelected(true);
        setOrderStatus(AuditOrderDetailActivity.this, mOrderInfo.jdOrderState);

        // The row is only ever made visible here, never hidden, so it keeps its layout default
        // when showApprovalProcess is false.
        if (mOrderInfo.showApprovalProcess && mLshowApproval != null) {
            mLshowApproval.setVisibility(View.VISIBLE);
        }

        mOrderTrajectoryDate.setVisibility(View.GONE);

        mOrderUserName.setText(mOrderInfo.name);
        if (TextUtils.isEmpty(mOrderInfo.mobile)) {
            mOrderUserPhone.setVisibility(View.GONE);
        } else {
            mOrderUserPhone.setVisibility(View.VISIBLE);
            mOrderUserPhone.setText(mOrderInfo.mobile);
        }

        if (TextUtils.isEmpty(mOrderInfo.phone)) {
            mOrderUserNum.setVisibility(View.GONE);
        } else {
            mOrderUserNum.setVisibility(View.VISIBLE);
            mOrderUserNum.setText(mOrderInfo.phone);
        }

        if (TextUtils.isEmpty(mOrderInfo.email)) {
            mOrderUserEmail.setVisibility(View.GONE);
        } else {
            mOrderUserEmail.setText(mOrderInfo.email);
            mOrderUserEmail.setVisibility(View.VISIBLE);
        }
        // getAddress returns null when every part is empty, which hides the address row.
        String address = getAddress(mOrderInfo);
        if(TextUtils.isEmpty(address)){
            mOrderAddress.setVisibility(View.GONE);
        }else{
            mOrderAddress.setVisibility(View.VISIBLE);
            mOrderAddress.setText(address);
        }
        mOrderShopName.setText("示例商城");

        //设置商品信息
        if(mOrderInfo.skuList!=null && !mOrderInfo.skuList.isEmpty()){

            int index = 0;
            // For 5 skus with MAX_PRODUCT 3, left is 2 and the text shows that count; with 3 or
            // fewer skus, the expand row is hidden instead.
            if(mOrderInfo.skuList.size()>MAX_PRODUCT ){
                int left = mOrderInfo.skuList.size() - MAX_PRODUCT;
                mOrderLeftCount.setText(String.format(getString(R.string.order_detail_left_count), left));
            }else{
                findViewById(R.id.order_detail_product_left_line).setVisibility(View.GONE);
            }
            // Every sku gets a row; rows at index 0 to 2 are visible and the rest are added
            // hidden, so expanding only has to change visibility.
            for(EntityGetCart.CartInfo.Sku sku : mOrderInfo.skuList){
                if(index<MAX_PRODUCT){
                    addOrderProduct(true,sku);
                }else{
                    addOrderProduct(false,sku);
                }
                index++;
            }
        }

        //支付方式
        mOrderPayType.setText(OrderUtils.getOrderPayType(this, mOrderInfo.paymentType));
        if(TextUtils.isEmpty(mOrderInfo.paymentTypeName)){
            mOrderPayType.setVisibility(View.GONE);
        }else{
            mOrderPayType.setVisibility(View.VISIBLE);
            mOrderPayType.setText(mOrderInfo.paymentTypeName);
        }

        //配送时效
        mOrderTrajectoryDateType.setText("工作日、双休日与节假日均可配送");

        // With no invoiceInfo, every invoice row keeps its layout default.
        if(mOrderInfo.invoiceInfo!=null) {
            EntityOrderDetail.InvoiceInfo invoiceInfo = mOrderInfo.invoiceInfo;

            mOrderInvoice.setText(invoiceInfo.invoiceTypeName);
            // For invoice type 1, the company row is hidden and the title comes from
            // selectedInvoiceTitleName when selectedInvoiceTitle is 4, or from companyName when it
            // is 5. Other title values leave the title row unchanged.
            if (1 == invoiceInfo.invoiceType) {
                mOrderInvoiceCompanyLine.setVisibility(View.GONE);
                if (4 == invoiceInfo.selectedInvoiceTitle) {
                    if (TextUtils.isEmpty(invoiceInfo.selectedInvoiceTitleName)) {
                        //发票抬头
                        mOrderInvoiceTitleLine.setVisibility(View.GONE);
                    }else {
                        mOrderInvoiceTitleLine.setVisibility(View.VISIBLE);
                        mOrderInvoiceTitle.setText(invoiceInfo.selectedInvoiceTitleName);
                    }
                } else if (5 == invoiceInfo.selectedInvoiceTitle) {
                    if (TextUtils.isEmpty(invoiceInfo.companyName)) {
                        mOrderInvoiceTitleLine.setVisibility(View.GONE);
                    }else {
                        mOrderInvoiceTitleLine.setVisibility(View.VISIBLE);
                        mOrderInvoiceTitle.setText(invoiceInfo.companyName);
                    }
                }

                //发票内容
                if(TextUtils.isEmpty(invoiceInfo.invoiceContentTypeName)){
                    mOrderInvoiceContentLine.setVisibility(View.GONE);
                }else {
                    mOrderInvoiceContentLine.setVisibility(View.VISIBLE);
                    mOrderInvoiceContent.setText(invoiceInfo.invoiceContentTypeName);
                }
            } else if (2 == invoiceInfo.invoiceType) {
                mOrderInvoiceTitleLine.setVisibility(View.GONE);
                mOrderInvoiceContentLine.setVisibility(View.GONE);
                if (TextUtils.isEmpty(invoiceInfo.companyName)) {
                    //公司名称
                    mOrderInvoiceCompanyLine.setVisibility(View.GONE);
                }else {
                    mOrderInvoiceCompanyLine.setVisibility(View.VISIBLE);
                    mOrderInvoiceCompany.setText(invoiceInfo.companyName);
                }
            }

            // The remaining invoice fields apply to every invoice type and each row is hidden on
            // its own when its value is empty.
            if(TextUtils.isEmpty(invoiceInfo.code)){
                mOrderInvoiceNumLine.setVisibility(View.GONE);
            }else {
                mOrderInvoiceNumLine.setVisibility(View.VISIBLE);
                mOrderInvoiceNum.setText(invoiceInfo.code);
            }

            if(TextUtils.isEmpty(invoiceInfo.regAddr)){
                mOrderInvoiceAddressLine.setVisibility(View.GONE);
            }else {
                mOrderInvoiceAddressLine.setVisibility(View.VISIBLE);
                mOrderInvoiceAddress.setText(invoiceInfo.regAddr);
            }

            if(TextUtils.isEmpty(invoiceInfo.regPhone)){
                mOrderInvoicePhoneLine.setVisibility(View.GONE);
            }else {
                mOrderInvoicePhoneLine.setVisibility(View.VISIBLE);
                mOrderInvoicePhone.setText(invoiceInfo.regPhone);
            }

            if(TextUtils.isEmpty(invoiceInfo.regBank)){
                mOrderInvoiceBankLine.setVisibility(View.GONE);
            }else{
                mOrderInvoiceBankLine.setVisibility(View.VISIBLE);
                mOrderInvoiceBank.setText(invoiceInfo.regBank);
            }

            if(TextUtils.isEmpty(invoiceInfo.regBankAccount)){
                mOrderInvoiceBankNumLine.setVisibility(View.GONE);
            }else {
                mOrderInvoiceBankNumLine.setVisibility(View.VISIBLE);
                mOrderInvoiceBankNum.setText(invoiceInfo.regBankAccount);
            }

            if(TextUtils.isEmpty(invoiceInfo.invoiceMethodName)){
                mOrderInvoiceTypeLine.setVisibility(View.GONE);
            }else {
                mOrderInvoiceTypeLine.setVisibility(View.VISIBLE);
                mOrderInvoiceType.setText(invoiceInfo.invoiceMethodName);
            }
        }
        //备注
        if(TextUtils.isEmpty(mOrderInfo.remark)){
            findViewById(R.id.order_detail_remark_line).setVisibility(View.GONE);
        }else{
            findViewById(R.id.order_detail_remark_line).setVisibility(View.VISIBLE);
            mOrderRemark.setText(mOrderInfo.remark);
        }

        //金额
        /*商品金额:*/
        mOrderPriceAll.setText(String.format(getString(R.string.symbol_money), new DecimalFormat("##0.00").format(mOrderInfo.orderPrice)));
        // The two freight values go into the format string as they are, without the two-decimal
        // formatting used for the order price and payment amount.
        mOrderPriceTransport.setText(String.format(getString(R.string.symbol_money), mOrderInfo.freight));
        mOrderPriceTransportOther.setText(String.format(getString(R.string.symbol_money), mOrderInfo.remoteRegionFreightTotal));
        mOrderPrice.setText(String.format(getString(R.string.symbol_money), new DecimalFormat("##0.00").format(mOrderInfo.payMoney)));

        mOrderDate.setText(DateUtils.formatLongToString(mOrderInfo.createOrderTime));

        mOrderBtn.setVisibility(View.GONE);

        // User type 6 sees the audit bar when approvalStatus is 1 and currentApprovalRole is true;
        // every other type sees it when auditStatus is 2; in all other cases it stays hidden.
        switch(AuthInfo.getInstance().getAuth().userType){
        case 6:
            //在审核的状态 并且审核的用户是当前应用用户
            if(mOrderInfo.approvalStatus == 1 && mOrderInfo.currentApprovalRole){
                mOrderAuditLine.setVisibility(View.VISIBLE);
            }else{
                mOrderAuditLine.setVisibility(View.GONE);
            }
            break;
        default:
            if(2 == mOrderInfo.auditStatus) {
                mOrderAuditLine.setVisibility(View.VISIBLE);
            }else{
                mOrderAuditLine.setVisibility(View.GONE);
            }
        break;
    }
    }

    /**
     * Joins province, city, county, town and address in that order, with no separator, skipping
     * empty parts. For example, province "A", an empty city and county "B" give "AB"; if every
     * part is empty, the result is null.
     */
    private String getAddress(EntityOrderDetail.OrderInfo orderInfo){
        String result = null;
        if (!TextUtils.isEmpty(orderInfo.province)) {
            if (TextUtils.isEmpty(result)){
                result = orderInfo.province;
            }else {
                result += orderInfo.province;
            }
        }
        if (!TextUtils.isEmpty(orderInfo.city)) {
            if (TextUtils.isEmpty(result)){
                result = orderInfo.city;
            }else {
                result += orderInfo.city;
            }
        }
        if (!TextUtils.isEmpty(orderInfo.county)) {
            if (TextUtils.isEmpty(result)){
                result = orderInfo.county;
            }else {
                result += orderInfo.county;
            }
        }
        if (!TextUtils.isEmpty(orderInfo.town)) {
            if (TextUtils.isEmpty(result)){
                result = orderInfo.town;
            }else {
                result += orderInfo.town;
            }
        }

        if (!TextUtils.isEmpty(orderInfo.address)) {
            if (TextUtils.isEmpty(result)){
                result = orderInfo.address;
            }else {
                result += orderInfo.address;
            }
        }
        return result;
    }
    /**
     * Inflates one product row into mOrderProducts with image, name, price and "x" plus quantity;
     * for example, num 2 shows x2. The sku is stored as the row's tag so onClick can open its
     * product page.
     */
    private void addOrderProduct(boolean show, EntityGetCart.CartInfo.Sku sku) {
        String url = sku.wareImage;
        String name = sku.skuName;
        String price = sku.price;
        String count = String.valueOf(sku.num);
        // attachToRoot is false so the container's layout params apply, and the row is then added
        // explicitly with addView.
        View view = LayoutInflater.from(this).inflate(R.layout.item_order_detail_product,mOrderProducts,false);
        view.setOnClickListener(this);
        view.setTag(sku);

        ImageView img = (ImageView) view.findViewById(R.id.item_order_detail_product_img);
        TextView tvName = (TextView) view.findViewById(R.id.item_order_detail_product_name);
        TextView tvPrice = (TextView)view.findViewById(R.id.item_order_detail_product_price);
        TextView tvCount = (TextView)view.findViewById(R.id.item_order_detail_product_count);
        ImageLoaderUtils.displayImage(this, url, img, R.drawable.default_image);
        tvName.setText(name);
        tvPrice.setText(String.format(getString(R.string.symbol_money), price));
        tvCount.setText("x"+count);
        mOrderProducts.addView(view);
        if(show){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Starts ProductDetailActivity with the sku fields, a fixed source type "orderDetail" and the
     * area stored under "address" in SharePreferenceUtil.
     */
    private void showProductDetail(String skuId, String skuName, String realPrice, String originalPrice, String sourceValue) {

        String sourceType = "orderDetail";
        Intent intent = new Intent();
        intent.setClass(this, ProductDetailActivity.class);
        intent.putExtra("skuId",skuId);
        intent.putExtra("skuName",skuName);
        intent.putExtra("realPrice",realPrice);
        intent.putExtra("originalPrice",originalPrice);
        intent.putExtra("sourceType",sourceType);
        intent.putExtra("sourceValue",sourceValue);
        intent.putExtra("area", SharePreferenceUtil.getInstance().getString("address"));
        startActivity(intent);
    }

    /**
     * Expanding makes every row visible, hides the remaining-count text and shows the up arrow.
     * Collapsing keeps rows 0 to MAX_PRODUCT-1 visible, hides the rest and shows the down arrow
     * again.
     */
    private void changeProductsShow(boolean show) {

        int count = mOrderProducts.getChildCount();
        for(int i=0; i<count; i++){
            View v = mOrderProducts.getChildAt(i);
            if(show){
                v.setVisibility(View.VISIBLE);
            }else{
                if(i<MAX_PRODUCT){
                    v.setVisibility(View.VISIBLE);
                }else{
                    v.setVisibility(View.GONE);
                }
            }
        }
        if (show) {
            mOrderLeftCount.setVisibility(View.GONE);
            mOrderLeftArrow.setImageResource(R.drawable.selector_arrow_up_button);
        } else {
            mOrderLeftCount.setVisibility(View.VISIBLE);
            mOrderLeftArrow.setImageResource(R.drawable.selector_arrow_down_button);
        }
    }


    /**
     * Sends the cancel request for mJdOrderId and adds the order pin only for user type 6;
     * onOrderCancle handles the result by its tag, and failures reach onExceptionEvent under
     * order_cancle.
     */
    private void cancleOrder() {
        OrderCancleRequest request = new OrderCancleRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final Bundle bundle = new Bundle();
                bundle.putSerializable("order_cancle", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(final Call call, EntityBase entity) {
                if (entity == null) {
                    EntityBase empty = new EntityBase();
                    empty.success = false;
                    entity = empty;
                }
                entity.requestType = "https://gw-ka.example/client?functionId=cancelMyOrder";
                EventBus.getDefault().post(entity);
            }
        });
        OrderCancleRequest.Body body = new OrderCancleRequest.Body();
        body.jdOrderId = mJdOrderId;
        if (AuthInfo.getInstance().getAuth().userType == 6){
            body.orderPin = mOrderPin;
        }
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie =  UserInfo.getInstance().getUser().a2;

        // Unlike initData, the dialog is shown here without a network check; the matching handler
        // or onExceptionEvent dismisses it.
        mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCancle(EntityBase event) {
        if (event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://gw-ka.example/client?functionId=cancelMyOrder")) {
            mProgressDialogProxy.dismissProgressDialog();
            if (event.success) {
                mOrderBtn.setText(getString(R.string.order_cancled));
                mOrderBtn.setEnabled(false);
            } else {
                if (!TextUtils.isEmpty(event.message)) {
                    mMessageProxy.showMessage(false, event.message);
                } else {
                    mMessageProxy.showMessage(false, getString(R.string.order_detail_cancel_confirm_fail));
                }
            }
        }

    }

    /**
     * Passes the audit by sending mJdOrderId as a one-element orderIds list, then logs the click
     * event; onOrderAuditEvent(EntityBase) handles the result by its tag.
     */
    private void auditPass() {
        OrderAuditPassRequest request = new OrderAuditPassRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final Bundle bundle = new Bundle();
                bundle.putSerializable("order_audit_pass", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(final Call call, EntityBase entity) {
                if (entity == null) {
                    EntityBase empty = new EntityBase();
                    empty.success = false;
                    entity = empty;
                }
                entity.requestType = "https://gw-ka.example/client?functionId=orderAuditPass";
                EventBus.getDefault().post(entity);
            }
        });
        OrderAuditPassRequest.Body body = new OrderAuditPassRequest.Body();
        body.orderIds = new ArrayList<>();
        body.orderIds.add(mJdOrderId);

        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie =  UserInfo.getInstance().getUser().a2;

        mProgressDialogProxy.showProgressDialog(true);
        request.execute();

        JDReportUtil.getInstance().sendClick_AuditOrder(AuditOrderDetailActivity.this, "event_vsp_android_auditOrderDetail_audit_pass","AuditOrderDetailActivity",mJdOrderId+"");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderAuditEvent(EntityBase event) {
        if (event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://gw-ka.example/client?functionId=orderAuditPass")) {
            mProgressDialogProxy.dismissProgressDialog();
            if (event.success) {
                setResult(3002);
                finish();
                if (AuthInfo.getInstance().getAuth().userType == 6) {
                    mMessageProxy.showMessage(true, getString(R.string.audit_order_pass_succ));
                }else {
                    mMessageProxy.showMessage(true, getString(R.string.audit_order_pass));
                }
            } else {
                if (!TextUtils.isEmpty(event.message)) {
                    mMessageProxy.showMessage(false, event.message);
                } else {
                    mMessageProxy.showMessage(false, getString(R.string.audit_order_pass_fail));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderAuditEvent(EntityApprovalTask event) {
        if (TelephoneUtils.getTopActivityName(this).endsWith("AuditOrderDetailActivity") && event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://gw-ka.example/client?functionId=approvalTask")) {
            mProgressDialogProxy.dismissProgressDialog();
            if (event.success) {
                setResult(3002);
                finish();
                if (AuthInfo.getInstance().getAuth().userType == 6) {
                    mMessageProxy.showMessage(true, getString(R.string.audit_order_pass_succ));
                }else {
                    mMessageProxy.showMessage(true, getString(R.string.audit_order_pass));
                }
            } else {
                if (!TextUtils.isEmpty(event.message)) {
                    mMessageProxy.showMessage(false, event.message);
                } else {
                    mMessageProxy.showMessage(false, getString(R.string.audit_order_pass_fail));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles mShowAll and redraws the product list from the new value.
        if (R.id.order_detail_product_left_line == v.getId()){
            if(mShowAll){
                mShowAll =false;
                changeProductsShow(mShowAll);
            }else {
                mShowAll =true;
                changeProductsShow(mShowAll);
            }
        }else if (R.id.order_detail_dongdong == v.getId()) {

        }else if(R.id.order_detail_trajectory_line == v.getId()){
            Intent intent = new Intent(this, TrajectoryActivity.class);
            intent.putExtra("jdOrderId", mJdOrderId);
            intent.putExtra("payType", mOrderInfo.paymentTypeName);
            startActivity(intent);

        }else if(R.id.order_detail_bottom_btn == v.getId()){

            // Cancelling needs confirmation: the first listener, paired with dialog_confirm,
            // cancels and dismisses; the second, paired with dialog_cancel, only dismisses. Each
            // reads its Dialog from the clicked button's tag.
            DialogFactory.showNormalDialog(this,
                    null,
                    getString(R.string.order_detail_cancel_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancleOrder();
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.dialog_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    },
                    getString(R.string.dialog_cancel)).show();

        }else if(R.id.auditstatus_pass == v.getId()){
            // User type 6 goes through the approval-task request; every other type goes through
            // auditPass.
            if(AuthInfo.getInstance().getAuth().userType ==6){
                approvalTaskPass();
            }else{
                auditPass();
            }
        }else if(R.id.auditstatus_turn_down == v.getId()){

            // Both paths start OrderRebutActivity with request code 1001, which onActivityResult
            // checks. Type 6 forwards the id, task id and pin straight from this screen's intent,
            // while other types forward the Order refreshed in onOrderDetailEvent.
            if (AuthInfo.getInstance().getAuth().userType == 6){
                JDReportUtil.getInstance().sendClick_AuditOrder(AuditOrderDetailActivity.this, "event_vsp_android_auditOrderList_audit_notPass","AuditOrderListActivity",mJdOrderId+"");
                Intent rebutIntent = new Intent(this, OrderRebutActivity.class);
                rebutIntent.putExtra("jdOrderId", getIntent().getLongExtra("jdOrderId", 0));
                rebutIntent.putExtra("processTaskId", getIntent().getStringExtra("processTaskId"));
                rebutIntent.putExtra("orderPin", getIntent().getStringExtra("orderPin"));
                startActivityForResult(rebutIntent, 1001);
            }else{
                JDReportUtil.getInstance().sendClick_AuditOrder(AuditOrderDetailActivity.this, "event_vsp_android_auditOrderDetail_audit_notPass","AuditOrderDetailActivity",mOrder.jdOrderId+"");
                Intent rebutIntent = new Intent(this, OrderRebutActivity.class);
                rebutIntent.putExtra("order", mOrder);
                rebutIntent.putExtra("jdOrderId", mOrder.jdOrderId);
                startActivityForResult(rebutIntent, 1001);
            }

        }else if(R.id.order_product_layout == v.getId()){
            // Rows from addOrderProduct carry their Sku as the tag; the original-price argument is
            // passed as null.
            EntityGetCart.CartInfo.Sku sku = (EntityGetCart.CartInfo.Sku)v.getTag();

            showProductDetail(sku.skuId, sku.skuName, sku.price, null,"android");
        } else if(R.id.order_detail_show_approval_line == v.getId()){
            Intent intent = new Intent(this, OrderApprovalProcessActivity.class);
            intent.putExtra("jdOrderId", mJdOrderId);
            startActivity(intent);
        }

    }

    /**
     * Sends approval status 2 for the task named by the intent's jdOrderId, orderPin and
     * processTaskId. The stored user's pin is decrypted with AES128 before it goes into the body.
     */
    private void approvalTaskPass(){
        ApprovalTask approvalTaskRequest = new ApprovalTask(new BaseRequest.Callback<EntityApprovalTask>() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                final Bundle bundle = new Bundle();
                // A failure is posted as a Bundle under order_audit_not_pass; onExceptionEvent
                // dismisses the progress dialog for any Bundle it receives.
                bundle.putSerializable("order_audit_not_pass", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(final Call call, EntityApprovalTask entity) {
                if (entity == null) {
                    EntityApprovalTask empty = new EntityApprovalTask();
                    empty.success = false;
                    entity = empty;
                }
                // This tag is what the onOrderAuditEvent(EntityApprovalTask) overload matches on.
                entity.requestType = "https://gw-ka.example/client?functionId=approvalTask";
                EventBus.getDefault().post(entity);
            }
        });

        ApprovalTask.Body body = new ApprovalTask.Body();
        body.jdOrderId = getIntent().getLongExtra("jdOrderId", 0);
        body.orderPin = getIntent().getStringExtra("orderPin");
        body.processTaskId = getIntent().getStringExtra("processTaskId");
        User user = UserDao.getInstance().findUser();
        body.pin = AES128.decrypt(user.pin);
        body.approvalStatus = 2;
        approvalTaskRequest.body = JGson.instance().gson().toJson(body).toString();
        approvalTaskRequest.cookie =  UserInfo.getInstance().getUser().a2;

        mProgressDialogProxy.showProgressDialog(true);
        approvalTaskRequest.execute();

        JDReportUtil.getInstance().sendClick_AuditOrder(AuditOrderDetailActivity.this, "event_vsp_android_auditOrderList_audit_pass","AuditOrderListActivity",body.jdOrderId+"");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, and EventBus rejects a second
        // registration of the same subscriber, so registration is skipped when already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only at destroy, so responses that arrive in the background are still
        // delivered to this screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page view is only reported when READ_PHONE_STATE is granted, the same condition
        // onCreate uses before loading data.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            JDReportUtil.getInstance().sendPV(this, "AuditOrderDetailActivity");
        }
    }
}
