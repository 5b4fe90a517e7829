/*
 * Shows one order's details loaded from the server, and lets the user cancel the order, pass its
 * audit, expand its product list, and open its trajectory, approval process or product pages.
 * Every network call follows the same path. A request is built from the intent's order id and the
 * user's cookie and runs asynchronously. Its callback posts either the result or the IOException
 * to EventBus, and a main-thread subscriber here dismisses the progress dialog and updates the
 * views. Results are told apart by a fixed requestType string that each callback stamps and each
 * subscriber compares, and failures by the key under which the exception sits in a posted Bundle.
 * initView must run before any response is applied, and the detail request waits for the
 * READ_PHONE_STATE permission.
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
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.OrderAuditPassRequest;
import com.jd.cdyjy.vsp.http.request.OrderCancleRequest;
import com.jd.cdyjy.vsp.http.request.OrderDetailRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.json.entity.EntityOrderDetail;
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

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Number of product rows shown before the list is expanded. setDetailData and
     * changeProductsShow both compare row positions against it, so changing it moves both the
     * initial cut-off and the hidden count shown on the toggle row.
     */
    final int MAX_PRODUCT = 3;

    /**
     * Read from the "jdOrderId" extra in initData, and -1 when that extra is absent. The same id
     * goes into the detail, cancel and audit requests and is passed to the trajectory and approval
     * screens.
     */
    private long mJdOrderId;

    private TextView mOrderNum;
    private TextView mOrderStatus;
    /**
     * Label of the trajectory row. setOrderStatus sets it to the normal show-trajectory text, or
     * to a tip text when the order state is 0.
     */
    private TextView mOrderTrajectory;

    private TextView mOrderTrajectoryDate;
    private TextView mOrderTrajectoryDateType;
    private TextView mOrderUserName;
    private TextView mOrderUserPhone;
    private TextView mOrderUserNum;
    private TextView mOrderUserEmail;
    private TextView mOrderAddress;

    private TextView mOrderShopName;
    /**
     * 默认显示3个商品
     **/
    private LinearLayout mOrderProducts;

    /**
     * Toggle row under the product list, showing how many products are hidden and expanding or
     * collapsing the list when clicked. setDetailData hides it when the order has MAX_PRODUCT
     * products or fewer.
     */
    private View mOrderLeftProcutView;
    private TextView mOrderLeftCount;
    private ImageView mOrderLeftArrow;

    private TextView mOrderPayType;
    private TextView mOrderInvoice;
    private TextView mOrderInvoiceType;
    /**
     * Each ...Line view wraps the matching invoice TextView. setDetailData hides the whole row,
     * not just the text, when the value is empty.
     */
    private View mOrderInvoiceTypeLine;
    private TextView mOrderInvoiceTitle;
    private View mOrderInvoiceTitleLine;
    private TextView mOrderInvoiceCompany;
    private View mOrderInvoiceCompanyLine;
    private TextView mOrderInvoiceContent;
    private View mOrderInvoiceContentLine;
    private TextView mOrderInvoiceNum;
    private View mOrderInvoiceNumLine;
    private TextView mOrderInvoiceAddress;
    private View mOrderInvoiceAddressLine;
    private TextView mOrderInvoicePhone;
    private View mOrderInvoicePhoneLine;
    private TextView mOrderInvoiceBank;
    private View mOrderInvoiceBankLine;
    private TextView mOrderInvoiceBankNum;
    private View mOrderInvoiceBankNumLine;
    private TextView mOrderRemark;

    private TextView mOrderPriceAll;
    private TextView mOrderPriceTransport;
    private TextView mOrderPriceTransportOther;
    private TextView mOrderPrice;
    private TextView mOrderDate;
    /**
     * Bottom button that opens the cancel confirmation. It starts GONE, and setDetailData shows or
     * hides it by account type.
     */
    private TextView mOrderBtn;

    private View mOrderDondong;

    // 订单审核
    private View mOrderAuditLine;
    /**
     * Both audit buttons are wired to onClick here, but they sit inside mOrderAuditLine, whose
     * visibility this class only ever sets to GONE.
     */
    private View mOrderAuditTurnDown;
    private View mOrderAuditPass;

    /**
     * Null until the first successful detail response arrives. onClick checks it before opening
     * the trajectory screen.
     */
    private EntityOrderDetail.OrderInfo mOrderInfo;
    private ImageView trajectoryArrow;
    // 订单的pin
    private String mOrderPin;
    /**
     * Flipped by each click on the toggle row; true means every product row is visible.
     */
    private boolean mShowAll = false;//是否需要展示全部商品
    private boolean mIsMaster = false;// 是否为主账号
    private LinearLayout mLshowApproval;
    /**
     * Set at the start of initData so that onResume, which also runs right after onCreate, does
     * not send the detail request a second time.
     */
    private boolean mDetailRequested = false;// 是否已请求订单详情

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_order_detail);
        if (getIntent() != null)
        {
            mIsMaster = getIntent().getBooleanExtra("isMaster", false);
        }
        initToolbar();
        // Views are looked up before initData so the fields exist by the time a response is
        // applied.
        initView();
        // Loading and page-view reporting both wait for READ_PHONE_STATE. Without it the page
        // stays empty until onResume finds the permission granted and loads it.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE))
        {
            initData();
        }
    }

    private void initToolbar()
    {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        mToolbar.setBackgroundResource(android.R.color.white);

        // The shared title layout is attached directly into the toolbar, so title_layout and title
        // can be found inside it on the first layout pass.
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, mToolbar, true);

        //标题居中处理
        mToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View titleView = toolbar.findViewById(R.id.title_layout);
                // The title layout's left offset equals the space used by the navigation icon.
                // Copying that offset into its right margin makes both sides equal, so the title
                // sits centred. For example, a left offset of 56 px gives a right margin of 56 px.
                int titlePaddingWidth = titleView.getLeft();
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) titleView.getLayoutParams();
                lp.rightMargin = titlePaddingWidth;
                TextView title = (TextView) findViewById(R.id.title);
                title.setText(R.string.order_detail_title);
                // The listener removes itself after its first run, so the margin and text are not
                // rewritten on every later layout pass.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView()
    {
        mOrderNum = (TextView) findViewById(R.id.order_detail_num);
        mOrderStatus = (TextView) findViewById(R.id.order_detail_status);
        mOrderTrajectory = (TextView) findViewById(R.id.order_detail_trajectory);
        mOrderTrajectoryDate = (TextView) findViewById(R.id.order_detail_trajectory_date);
        mOrderUserName = (TextView) findViewById(R.id.order_detail_username);
        mOrderUserPhone = (TextView) findViewById(R.id.order_detail_userphone);
        mOrderUserNum = (TextView) findViewById(R.id.order_detail_usernumber);
        mOrderUserEmail = (TextView) findViewById(R.id.order_detail_user_email);
        mOrderAddress = (TextView) findViewById(R.id.order_detail_address);
        mOrderShopName = (TextView) findViewById(R.id.order_detail_product_shopname);

        mOrderProducts = (LinearLayout) findViewById(R.id.order_detail_products);

        mOrderLeftProcutView = findViewById(R.id.order_detail_product_left_line);
        mOrderLeftCount = (TextView) findViewById(R.id.order_detail_leftcount);
        mOrderLeftArrow = (ImageView) findViewById(R.id.order_detail_left_arror);


        mOrderPrice = (TextView) findViewById(R.id.order_detail_price);
        mOrderDate = (TextView) findViewById(R.id.order_detail_bottom_date);
        mOrderBtn = (TextView) findViewById(R.id.order_detail_bottom_btn);
        mLshowApproval = (LinearLayout) findViewById(R.id.order_detail_show_approval_line);
        // Stays hidden until setDetailData decides, by account type, whether cancelling is
        // offered.
        mOrderBtn.setVisibility(View.GONE);

        mOrderDondong = findViewById(R.id.order_detail_dongdong);
        mOrderDondong.setOnClickListener(this);
        mOrderDondong.setVisibility(View.GONE);

        mOrderBtn.setOnClickListener(this);
        // The toggle row, the approval row and each product row all send clicks to onClick, which
        // tells them apart by view id.
        mOrderLeftProcutView.setOnClickListener(this);
        mLshowApproval.setOnClickListener(this);

        mOrderPayType = (TextView) findViewById(R.id.order_detail_pay_type);
        findViewById(R.id.order_detail_trajectory_line).setOnClickListener(this);
        mOrderTrajectoryDateType = (TextView) findViewById(R.id.order_detail_trajectory_date_type);
        mOrderInvoice = (TextView) findViewById(R.id.order_detail_invoice);
        mOrderInvoiceType = (TextView) findViewById(R.id.order_detail_invoice_type);
        mOrderInvoiceTitle = (TextView) findViewById(R.id.order_detail_invoice_title);
        mOrderInvoiceCompany = (TextView) findViewById(R.id.order_detail_invoice_company);
        mOrderInvoiceContent = (TextView) findViewById(R.id.order_detail_invoice_content);
        mOrderInvoiceNum = (TextView) findViewById(R.id.order_detail_invoice_num);
        mOrderInvoiceAddress = (TextView) findViewById(R.id.order_detail_invoice_address);
        mOrderInvoicePhone = (TextView) findViewById(R.id.order_detail_invoice_phone);
        mOrderInvoiceBank = (TextView) findViewById(R.id.order_detail_invoice_bank);
        mOrderInvoiceBankNum = (TextView) findViewById(R.id.order_detail_invoice_bank_num);

        mOrderInvoiceTypeLine = findViewById(R.id.order_detail_invoice_type_line);
        mOrderInvoiceTitleLine = findViewById(R.id.order_detail_invoice_title_line);
        mOrderInvoiceCompanyLine = findViewById(R.id.order_detail_invoice_company_line);
        mOrderInvoiceContentLine = findViewById(R.id.order_detail_invoice_content_line);
        mOrderInvoiceNumLine = findViewById(R.id.order_detail_invoice_num_line);
        mOrderInvoiceAddressLine = findViewById(R.id.order_detail_invoice_address_line);
        mOrderInvoicePhoneLine = findViewById(R.id.order_detail_invoice_phone_line);
        mOrderInvoiceBankLine = findViewById(R.id.order_detail_invoice_bank_line);
        mOrderInvoiceBankNumLine = findViewById(R.id.order_detail_invoice_bank_num_line);

        mOrderRemark = (TextView) findViewById(R.id.order_detail_remark);
        mOrderPriceAll = (TextView) findViewById(R.id.order_detail_price_all);
        mOrderPriceTransport = (TextView) findViewById(R.id.order_detail_price_transport);
        mOrderPriceTransportOther = (TextView) findViewById(R.id.order_detail_price_transport_other);
        mOrderAuditLine = findViewById(R.id.auditstatus_line);
        // The audit row is hidden here, again in setDetailData, and again after a successful
        // audit.
        mOrderAuditLine.setVisibility(View.GONE);
        mOrderAuditTurnDown = findViewById(R.id.auditstatus_turn_down);
        mOrderAuditPass = findViewById(R.id.auditstatus_pass);

        mOrderAuditPass.setOnClickListener(this);
        mOrderAuditTurnDown.setOnClickListener(this);
        trajectoryArrow = (ImageView) findViewById(R.id.order_detail_trajectory_r_arrow);

    }

    private void initData()
    {
        // Set before the request is built, so a later onResume will not repeat the request even if
        // this one fails.
        mDetailRequested = true;
        if (getIntent() != null)
        {
            //orderId
            mJdOrderId = getIntent().getLongExtra("jdOrderId", -1);
            mOrderPin = getIntent().getStringExtra("orderPin");
        }

        OrderDetailRequest request = new OrderDetailRequest(new BaseRequest.Callback<EntityOrderDetail>()
        {
            // Runs on the HTTP thread, so it only wraps the exception under the key "orderDetail".
            // The MAIN-mode onExceptionEvent looks for that key and does the UI work.
            @Override
            public void onFailure(Call call, IOException exception)
            {
                //通知错误信息
                Bundle bundle = new Bundle();
                bundle.putSerializable("orderDetail", exception);
                //发送数据
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityOrderDetail entityOrderDetail)
            {
                // A null body is turned into a failed entity. The subscriber then still gets an
                // event, dismisses the progress dialog and shows the failure message.
                if (entityOrderDetail == null)
                {
                    entityOrderDetail = new EntityOrderDetail();
                    entityOrderDetail.success = false;
                }
                // This requestType stamp is what onOrderDetailEvent compares, so other
                // EntityOrderDetail events on the bus are ignored.
                entityOrderDetail.requestType = "https://api.example/client?functionId=getOrderDetail";

                //发送数据
                EventBus.getDefault().post(entityOrderDetail);
            }
        });

        // The body is serialized with the shared Gson instance into request.body, and the user's
        // a2 value is sent as the cookie.
        OrderDetailRequest.Body body = new OrderDetailRequest.Body();
        body.jdOrderId = mJdOrderId;
        // orderPin goes into the body only when the intent supplied a non-empty value; otherwise
        // the body field keeps its default.
        if (mOrderPin != null && mOrderPin.length() > 0)
        {
            body.orderPin = String.valueOf(mOrderPin);
        }

        //序列化成json字符串
        String jsonStr = JGson.instance().gson().toJson(body).toString();
        //保存到http请求中
        request.body = jsonStr;
        //从用户信息中得到用户的cookie
        request.cookie = UserInfo.getInstance().getUser().a2;

        //有网络时显示进度框
        if (NetUtils.isNetworkAvailable())
            mProgressDialogProxy.showProgressDialog(true);
        //执行请求操作
        request.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle)
    {
        // Receives every Bundle posted on the default bus. It dismisses the dialog first, then
        // checks the keys "orderDetail", "order_cancle" and "order_audit_pass" in that order; a
        // match on any of them shows the same generic error. A Bundle with none of these keys only
        // dismisses the dialog.
        mProgressDialogProxy.dismissProgressDialog();

        // Bundle.get returns null for a missing key, so a null here means this failure came from
        // another request, and the next key is tried.
        Exception exception = (Exception) bundle.get("orderDetail");
        if (exception != null)
        {
            //请求错误
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        } else

        {
            exception = (Exception) bundle.get("order_cancle");
            if (exception != null)
            {
                //请求错误
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            } else

            {
                exception = (Exception) bundle.get("order_audit_pass");
                if (exception != null)
                {
                    //请求错误
                    mMessageProxy.showMessage(false, R.string.tips_response_error);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderDetailEvent(EntityOrderDetail entityOrderDetail)
    {
        // Acts only when the top activity's name ends with "OrderDetailActivity" and the
        // requestType matches the detail stamp. Otherwise the event is dropped and the progress
        // dialog is left as it is.
        if (TelephoneUtils.getTopActivityName(this).endsWith("OrderDetailActivity") && entityOrderDetail != null && !TextUtils.isEmpty(entityOrderDetail.requestType) &&
                entityOrderDetail.requestType.equals("https://api.example/client?functionId=getOrderDetail"))
        {
            mProgressDialogProxy.dismissProgressDialog();
            // A failed response, or one without orderInfo, shows a message and leaves the page
            // unfilled.
            if (!entityOrderDetail.success || entityOrderDetail.orderInfo == null)
            {
                //显示错误消息
                mMessageProxy.showMessage(false, R.string.get_orderDetail_data_fail);
                return;
            }

            //设置页面内数据
            setDetailData(entityOrderDetail);
        }
    }

    private void setDetailData(EntityOrderDetail entityOrderDetail)
    {
        // Every optional field follows the same pattern: empty hides its view or row, and
        // non-empty shows it and sets the text. A later call can therefore also hide rows that an
        // earlier call showed.
        mOrderInfo = entityOrderDetail.orderInfo;

        mOrderNum.setText(String.valueOf(mOrderInfo.jdOrderId));
        mOrderStatus.setText(mOrderInfo.jdOrderStateName);
        mOrderStatus.setSelected(true);
        // Sets the status colour, the trajectory text and the arrow from jdOrderState.
        setOrderStatus(this, mOrderInfo.jdOrderState);
        // The approval row is only ever made visible here; nothing in this method hides it again.
        if (mOrderInfo.showApprovalProcess && mLshowApproval != null)
        {
            mLshowApproval.setVisibility(View.VISIBLE);
        }

        mOrderTrajectoryDate.setVisibility(View.GONE);

        mOrderUserName.setText(mOrderInfo.name);
        if (TextUtils.isEmpty(mOrderInfo.mobile))
        {
            mOrderUserPhone.setVisibility(View.GONE);
        } else
        {
            mOrderUserPhone.setVisibility(View.VISIBLE);
            mOrderUserPhone.setText(mOrderInfo.mobile);
        }

        if (TextUtils.isEmpty(mOrderInfo.phone))
        {
            mOrderUserNum.setVisibility(View.GONE);
        } else
        {
            mOrderUserNum.setVisibility(View.VISIBLE);
            mOrderUserNum.setText(mOrderInfo.phone);
        }

        if (TextUtils.isEmpty(mOrderInfo.email))
        {
            mOrderUserEmail.setVisibility(View.GONE);
        } else
        {
            mOrderUserEmail.setText(mOrderInfo.email);
            mOrderUserEmail.setVisibility(View.VISIBLE);
        }

        // getAddress returns null when every part is empty, and TextUtils.isEmpty treats null as
        // empty, so the address view is hidden.
        String tempAddress = getAddress(mOrderInfo);
        if (TextUtils.isEmpty(tempAddress))
        {
            mOrderAddress.setVisibility(View.GONE);
        } else
        {
            mOrderAddress.setVisibility(View.VISIBLE);
            mOrderAddress.setText(tempAddress);
        }

        mOrderShopName.setText("示例商城");

        mOrderProducts = (LinearLayout) findViewById(R.id.order_detail_products);
        // A null or empty skuList leaves both the product list and the toggle row as they were.
        if (mOrderInfo.skuList != null && !mOrderInfo.skuList.isEmpty())
        {
            int index = 0;
            // 如果商品数量大于>3则显示剩余数量
            if (mOrderInfo.skuList.size() > MAX_PRODUCT)
            {
                // Example: with 5 products, leftCount is 2 and is formatted into the left-count
                // string, while the first 3 rows stay visible.
                final int leftCount = mOrderInfo.skuList.size() - MAX_PRODUCT;
                mOrderLeftCount.setText(String.format(getString(R.string.order_detail_left_count), leftCount));
            } else
            {
                // With 3 products or fewer there is nothing to expand, so the toggle row is
                // hidden.
                findViewById(R.id.order_detail_product_left_line).setVisibility(View.GONE);
            }
            // Every sku gets a row. Rows from index MAX_PRODUCT onward are added as GONE, so
            // expanding later only flips visibility and needs no new data.
            for (EntityGetCart.CartInfo.Sku sku : mOrderInfo.skuList)
            {
                if (index < MAX_PRODUCT)
                {
                    addOrderProduct(true, sku);
                } else
                {
                    addOrderProduct(false, sku);
                }
                index++;
            }
        }

        // The text is first taken from paymentType through OrderUtils, then replaced by
        // paymentTypeName. If that name is empty the view is hidden, so only paymentTypeName
        // decides what is seen.
        mOrderPayType.setText(OrderUtils.getOrderPayType(this, mOrderInfo.paymentType));
        if (TextUtils.isEmpty(mOrderInfo.paymentTypeName))
        {
            mOrderPayType.setVisibility(View.GONE);
        } else
        {
            mOrderPayType.setVisibility(View.VISIBLE);
            mOrderPayType.setText(mOrderInfo.paymentTypeName);
        }
        // Fixed delivery-time text, the same for every order.
        mOrderTrajectoryDateType.setText("工作日、双休日与节假日均可配送");

        // Without invoiceInfo, every invoice row keeps the visibility it has in the layout.
        if (mOrderInfo.invoiceInfo != null)
        {
            EntityOrderDetail.InvoiceInfo tempInvoice = mOrderInfo.invoiceInfo;
            mOrderInvoice.setText(tempInvoice.invoiceTypeName);
            // For invoiceType 1, the company row is hidden. The title comes from
            // selectedInvoiceTitleName when selectedInvoiceTitle is 4, or from companyName when it
            // is 5; any other value leaves the title row untouched. The content row follows
            // invoiceContentTypeName.
            if (1 == tempInvoice.invoiceType)
            {
                mOrderInvoiceCompanyLine.setVisibility(View.GONE);
                if (4 == tempInvoice.selectedInvoiceTitle)
                {
                    if (TextUtils.isEmpty(tempInvoice.selectedInvoiceTitleName))
                    {
                        mOrderInvoiceTitleLine.setVisibility(View.GONE);
                    } else
                    {
                        mOrderInvoiceTitleLine.setVisibility(View.VISIBLE);
                        mOrderInvoiceTitle.setText(tempInvoice.selectedInvoiceTitleName);
                    }
                } else if (5 == tempInvoice.selectedInvoiceTitle)
                {
                    if (TextUtils.isEmpty(tempInvoice.companyName))
                    {
                        mOrderInvoiceTitleLine.setVisibility(View.GONE);
                    } else
                    {
                        mOrderInvoiceTitleLine.setVisibility(View.VISIBLE);
                        mOrderInvoiceTitle.setText(tempInvoice.companyName);
                    }
                }
                if (TextUtils.isEmpty(tempInvoice.invoiceContentTypeName))
                {
                    mOrderInvoiceContentLine.setVisibility(View.GONE);
                } else
                {
                    mOrderInvoiceContentLine.setVisibility(View.VISIBLE);
                    mOrderInvoiceContent.setText(tempInvoice.invoiceContentTypeName);
                }
            } else if (2 == tempInvoice.invoiceType)
            {
                // For invoiceType 2, the title and content rows are hidden and the company row
                // shows companyName. Any invoiceType other than 1 or 2 leaves these three rows
                // untouched.
                mOrderInvoiceTitleLine.setVisibility(View.GONE);
                mOrderInvoiceContentLine.setVisibility(View.GONE);
                if (TextUtils.isEmpty(tempInvoice.companyName))
                {
                    mOrderInvoiceCompanyLine.setVisibility(View.GONE);
                } else
                {
                    mOrderInvoiceCompanyLine.setVisibility(View.VISIBLE);
                    mOrderInvoiceCompany.setText(tempInvoice.companyName);
                }
            }
            // The rows from here on apply to every invoice type, and each is hidden when its field
            // is empty.
            if (TextUtils.isEmpty(tempInvoice.code))
            {
                mOrderInvoiceNumLine.setVisibility(View.GONE);
            } else
            {
                mOrderInvoiceNumLine.setVisibility(View.VISIBLE);
                mOrderInvoiceNum.setText(tempInvoice.code);
            }
            if (TextUtils.isEmpty(tempInvoice.regAddr))
            {
                mOrderInvoiceAddressLine.setVisibility(View.GONE);
            } else
            {
                mOrderInvoiceAddressLine.setVisibility(View.VISIBLE);
                mOrderInvoiceAddress.setText(tempInvoice.regAddr);
            }
            if (TextUtils.isEmpty(tempInvoice.regPhone))
            {
                mOrderInvoicePhoneLine.setVisibility(View.GONE);
            } else
            {
                mOrderInvoicePhoneLine.setVisibility(View.VISIBLE);
                mOrderInvoicePhone.setText(tempInvoice.regPhone);
            }
            if (TextUtils.isEmpty(tempInvoice.regBank))
            {
                mOrderInvoiceBankLine.setVisibility(View.GONE);
            } else
            {
                mOrderInvoiceBankLine.setVisibility(View.VISIBLE);
                mOrderInvoiceBank.setText(tempInvoice.regBank);
            }
            if (TextUtils.isEmpty(tempInvoice.regBankAccount))
            {
                mOrderInvoiceBankNumLine.setVisibility(View.GONE);
            } else
            {
                mOrderInvoiceBankNumLine.setVisibility(View.VISIBLE);
                mOrderInvoiceBankNum.setText(tempInvoice.regBankAccount);
            }
            if (TextUtils.isEmpty(tempInvoice.invoiceMethodName))
            {
                mOrderInvoiceTypeLine.setVisibility(View.GONE);
            } else
            {
                mOrderInvoiceTypeLine.setVisibility(View.VISIBLE);
                mOrderInvoiceType.setText(tempInvoice.invoiceMethodName);
            }
        }

        // The remark row has no field of its own, so it is looked up by id each time.
        if (TextUtils.isEmpty(mOrderInfo.remark))
        {
            findViewById(R.id.order_detail_remark_line).setVisibility(View.GONE);
        } else
        {
            findViewById(R.id.order_detail_remark_line).setVisibility(View.VISIBLE);
            mOrderRemark.setText(mOrderInfo.remark);
        }

        // orderPrice and payMoney pass through DecimalFormat "##0.00" before the money format, so
        // 5 becomes "5.00" and 1234.5 becomes "1234.50". freight and remoteRegionFreightTotal go
        // into the format string unchanged.
        mOrderPriceAll.setText(String.format(getString(R.string.symbol_money), new DecimalFormat("##0.00").format(mOrderInfo.orderPrice)));
        mOrderPriceTransport.setText(String.format(getString(R.string.symbol_money), mOrderInfo.freight));
        mOrderPriceTransportOther.setText(String.format(getString(R.string.symbol_money), mOrderInfo.remoteRegionFreightTotal));
        mOrderPrice.setText(String.format(getString(R.string.symbol_money), new DecimalFormat("##0.00").format(mOrderInfo.payMoney)));
        mOrderDate.setText(DateUtils.formatLongToString(mOrderInfo.createOrderTime));
        // 默认隐藏审核订单界面
        mOrderAuditLine.setVisibility(View.GONE);
        // Account types 4 and 6 never see the bottom button. All other types see it, disabled with
        // the cancelled label when orderState is 0, and enabled with the cancel label otherwise.
        // This check reads orderState, while setOrderStatus and the trajectory click read
        // jdOrderState.
        switch (AuthInfo.getInstance().getAuth().userType)
        {
            // 这些账号类型不显示取消订单按钮
            case 4:
            case 6:
                mOrderBtn.setVisibility(View.GONE);
                break;
            // 0表示已取消
            default:
                mOrderBtn.setVisibility(View.VISIBLE);
                if (0 == mOrderInfo.orderState)
                {
                    mOrderBtn.setEnabled(false);
                    mOrderBtn.setText("已取消");
                } else
                {
                    mOrderBtn.setEnabled(true);
                    mOrderBtn.setText("取消订单");
                }
                break;
        }
    }

    private String getAddress(EntityOrderDetail.OrderInfo orderInfo)
    {
        // Joins province, city, county, town and address in that order, skipping empty parts and
        // adding no separator. str starts null and the first non-empty part replaces it. For
        // example, province "A", empty city and county "C" give "AC", and all parts empty return
        // null.
        String str = null;
        if (!(TextUtils.isEmpty(orderInfo.province)))
        {
            if (TextUtils.isEmpty(str))
            {
                str = orderInfo.province;
            } else
            {
                str += orderInfo.province;
            }
        }
        if (!(TextUtils.isEmpty(orderInfo.city)))
        {
            if (TextUtils.isEmpty(str))
            {
                str = orderInfo.city;
            } else
            {
                str += orderInfo.city;
            }
        }
        if (!(TextUtils.isEmpty(orderInfo.county)))
        {
            if (TextUtils.isEmpty(str))
            {
                str = orderInfo.county;
            } else
            {
                str += orderInfo.county;
            }
        }
        if (!(TextUtils.isEmpty(orderInfo.town)))
        {
            if (TextUtils.isEmpty(str))
            {
                str = orderInfo.town;
            } else
            {
                str += orderInfo.town;
            }
        }
        if (!(TextUtils.isEmpty(orderInfo.address)))
        {
            if (TextUtils.isEmpty(str))
            {
                str = orderInfo.address;
            } else
            {
                str += orderInfo.address;
            }
        }
        return str;
    }

    private void addOrderProduct(boolean isShow, EntityGetCart.CartInfo.Sku sku)
    {
        final String wareImg = sku.wareImage;
        final String skuName = sku.skuName;
        final String skuPrice = sku.price;
        final String skuNum = String.valueOf(sku.num);

        // The row is inflated with the container as parent but not attached (false), so the
        // container's layout params apply. addView then appends it after any rows already present.
        View productView = LayoutInflater.from(this).inflate(R.layout.item_order_detail_product, mOrderProducts, false);
        // The Sku tag is what onClick reads to open the product page. This row is also the click
        // target, and onClick matches it by the root's order_product_layout id.
        productView.setTag(sku);
        productView.setOnClickListener(this);
        ImageView productImg = (ImageView) productView.findViewById(R.id.item_order_detail_product_img);
        TextView productName = (TextView) productView.findViewById(R.id.item_order_detail_product_name);
        TextView productPrice = (TextView) productView.findViewById(R.id.item_order_detail_product_price);
        TextView productCount = (TextView) productView.findViewById(R.id.item_order_detail_product_count);

        // Shows the default image while the ware image loads, or if it is missing.
        ImageLoaderUtils.displayImage(this, wareImg, productImg, R.drawable.default_image);
        productName.setText(skuName);
        productPrice.setText(String.format(getString(R.string.symbol_money), skuPrice));
        // The quantity is shown with an "x" prefix, so num 2 reads "x2".
        productCount.setText("x" + skuNum);

        mOrderProducts.addView(productView);
        if (isShow)
        {
            productView.setVisibility(View.VISIBLE);
        } else
        {
            productView.setVisibility(View.GONE);
        }
    }


    /*****************
     * 消息跳转到商品详情页
     * @param skuId
     * @param skuName
     * @param realPrice
     * @param originalPrice
     * @param sourceValue
     */
    private void showProductDetail(String skuId, String skuName, String realPrice, String originalPrice, String sourceValue)
    {
        // The product page receives a fixed source type, the caller's source value, and the area
        // string stored under "address" in shared preferences.
        String sourceType="orderDetail";
        Intent intent = new Intent();
        intent.setClass(this, ProductDetailActivity.class);
        intent.putExtra("skuId",skuId);
        intent.putExtra("skuName",skuName);
        intent.putExtra("realPrice",realPrice);//真实价格
        intent.putExtra("originalPrice",originalPrice);//原价
        intent.putExtra("sourceType",sourceType);
        intent.putExtra("sourceValue",sourceValue);
        intent.putExtra("area",SharePreferenceUtil.getInstance().getString("address"));
        startActivity(intent);
    }

    private void changeProductsShow(boolean isShow)
    {
        // Counts positions from 0 across all children, so every child of mOrderProducts is assumed
        // to be a product row. Expanding shows every row; collapsing shows only the first
        // MAX_PRODUCT.
        int childCount = mOrderProducts.getChildCount();
        View childView;
        for (int i = 0; i < childCount; i++)
        {
            childView = mOrderProducts.getChildAt(i);
            if (isShow)
            {
                childView.setVisibility(View.VISIBLE);
            } else
            {
                if (i < MAX_PRODUCT)
                {
                    childView.setVisibility(View.VISIBLE);
                } else
                {
                    childView.setVisibility(View.GONE);
                }
            }
        }
        // When expanded, the hidden-count text is removed and the arrow points up. When collapsed,
        // the count returns and the arrow points down.
        if (isShow)
        {
            mOrderLeftCount.setVisibility(View.GONE);
            mOrderLeftArrow.setImageResource(R.drawable.selector_arrow_up_button);
        } else
        {
            mOrderLeftCount.setVisibility(View.VISIBLE);
            mOrderLeftArrow.setImageResource(R.drawable.selector_arrow_down_button);
        }
    }

    private void cancleOrder()
    {
        OrderCancleRequest request = new OrderCancleRequest(new BaseRequest.Callback<EntityBase>()
        {
            @Override
            public void onFailure(Call call, IOException exception)
            {
                //通知错误信息
                Bundle bundle = new Bundle();
                // The key "order_cancle" is the one onExceptionEvent checks second.
                bundle.putSerializable("order_cancle", exception);

                //发送数据
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase entity)
            {
                // A null body becomes a failed entity, so onOrderCancle still dismisses the dialog
                // and reports the failure.
                if (entity == null)
                {
                    entity = new EntityBase();
                    entity.success = false;
                }
                try
                {
                    // Sleeps 1.5 s on the callback thread before posting. If the sleep throws, the
                    // catch stamps and posts the same entity at once, so exactly one event is
                    // posted either way.
                    Thread.sleep(1500);
                    entity.requestType = "https://api.example/client?functionId=cancelMyOrder";
                    EventBus.getDefault().post(entity);
                } catch (Exception e)
                {
                    entity.requestType = "https://api.example/client?functionId=cancelMyOrder";
                    EventBus.getDefault().post(entity);
                }
            }
        });
        OrderCancleRequest.Body body = new OrderCancleRequest.Body();
        // Account types 4, 5 and 6 also send the order's pin; for other types the body carries
        // only the order id.
        body.jdOrderId = mJdOrderId;
        // 这些账号类型需要传订单的orderPin
        if (AuthInfo.getInstance().getAuth().userType == 4 || AuthInfo.getInstance().getAuth().userType == 5
                || AuthInfo.getInstance().getAuth().userType == 6)
        {
            body.orderPin = mOrderPin;
        }

        //序列化成json字符串
        String jsonStr = JGson.instance().gson().toJson(body).toString();
        //保存到http请求中
        request.body = jsonStr;
        //从用户信息中得到用户的cookie
        request.cookie = UserInfo.getInstance().getUser().a2;

        // Unlike initData, the dialog is shown without a network check. onOrderCancle or
        // onExceptionEvent dismisses it.
        mProgressDialogProxy.showProgressDialog(true);
        //执行请求操作
        request.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCancle(EntityBase entity)
    {
        // onOrderCancle and onOrderAuditEvent both take EntityBase, so each receives every
        // EntityBase posted. Each acts only on its own requestType stamp.
        if (entity != null && !TextUtils.isEmpty(entity.requestType) &&
                entity.requestType.equals("https://api.example/client?functionId=cancelMyOrder"))
        {
            mProgressDialogProxy.dismissProgressDialog();
            if (!entity.success)
            {
                // Shows the server's message when one is given, and otherwise the local
                // cancel-failed string.
                if (!TextUtils.isEmpty(entity.message))
                    mMessageProxy.showMessage(false, entity.message);
                else
                    mMessageProxy.showMessage(false, getString(R.string.order_detail_cancel_confirm_fail));

            } else//取消成功
            {
                //修改为“已取消”
                mOrderBtn.setText(getString(R.string.order_cancled));
                // After the button is set to its cancelled state, the activity finishes and the
                // screen closes.
                mOrderBtn.setEnabled(false);
                finish();
            }
        }
    }

    private void auditPass()
    {

        OrderAuditPassRequest request = new OrderAuditPassRequest(new BaseRequest.Callback<EntityBase>()
        {
            @Override
            public void onFailure(Call call, IOException exception)
            {
                //通知错误信息
                Bundle bundle = new Bundle();
                // The key "order_audit_pass" is the last one onExceptionEvent checks.
                bundle.putSerializable("order_audit_pass", exception);

                //发送数据
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase entity)
            {
                // A null body becomes a failed entity, so the subscriber still dismisses the
                // dialog and shows the failure.
                if (entity == null)
                {
                    entity = new EntityBase();
                    entity.success = false;
                }
                entity.requestType = "https://api.example/client?functionId=orderAuditPass";
                EventBus.getDefault().post(entity);
            }
        });
        OrderAuditPassRequest.Body body = new OrderAuditPassRequest.Body();
        // The audit request takes a list of ids; here it holds only this order.
        body.orderIds = new ArrayList<>();
        body.orderIds.add(mJdOrderId);

        //序列化成json字符串
        String jsonStr = JGson.instance().gson().toJson(body).toString();
        //保存到http请求中
        request.body = jsonStr;
        //从用户信息中得到用户的cookie
        request.cookie = UserInfo.getInstance().getUser().a2;

        mProgressDialogProxy.showProgressDialog(true);
        //执行请求操作
        request.execute();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderAuditEvent(EntityBase entity)
    {
        if (entity != null && !TextUtils.isEmpty(entity.requestType) &&
                entity.requestType.equals("https://api.example/client?functionId=orderAuditPass"))
        {
            mProgressDialogProxy.dismissProgressDialog();
            // Shows the server's message when one is given, and otherwise the local audit-failed
            // string.
            if (!entity.success)
            {
                if (!TextUtils.isEmpty(entity.message))
                    mMessageProxy.showMessage(false, entity.message);
                else
                    mMessageProxy.showMessage(false, getString(R.string.audit_order_pass_fail));

            } else//审核通过
            {
                // On success, the bottom button is shown with the audit-passed text and the audit
                // row is hidden. Account type 6 gets a different success message from the other
                // types.
                mOrderBtn.setVisibility(View.VISIBLE);
                mOrderAuditLine.setVisibility(View.GONE);
                mOrderBtn.setText(getString(R.string.order_audit_pass));
                if (AuthInfo.getInstance().getAuth().userType == 6)
                {
                    mMessageProxy.showMessage(true, getString(R.string.audit_order_pass_succ));
                } else
                {
                    mMessageProxy.showMessage(true, getString(R.string.audit_order_pass));
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.order_detail_bottom_btn:
                // The first listener is paired with the confirm label: it starts the cancel
                // request, then dismisses. The second listener, paired with the cancel label, only
                // dismisses. Both read the Dialog from the clicked button's tag.
                DialogFactory.showNormalDialog(OrderDetailActivity.this, null, getString(R.string.order_detail_cancel_confirm),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                cancleOrder();
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.dialog_confirm),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.dialog_cancel)).show();
                break;

            case R.id.order_detail_product_left_line:
                // Flips mShowAll and applies the new state to every product row.
                if (mShowAll)
                {
                    mShowAll = false;
                    changeProductsShow(false);
                } else
                {
                    mShowAll = true;
                    changeProductsShow(true);
                }

                break;

            //跳转到商品详情页
            case R.id.order_product_layout:
                // The tag was set by addOrderProduct. The original price is passed as null and the
                // source value as "android".
                final EntityGetCart.CartInfo.Sku sku = (EntityGetCart.CartInfo.Sku)v.getTag();
                //no origin value
                showProductDetail(sku.skuId,sku.skuName,sku.price,null,"android");
                break;

            case R.id.auditstatus_pass:
                auditPass();
                break;
            case R.id.order_detail_trajectory_line:
                // No trajectory is opened before the detail has loaded, or when jdOrderState is 0;
                // in that state setOrderStatus has also hidden the arrow.
                if (mOrderInfo != null && 0 != mOrderInfo.jdOrderState)
                {
                    Intent intent = new Intent(this, TrajectoryActivity.class);
                    intent.putExtra("jdOrderId", mJdOrderId);
                    intent.putExtra("payType",mOrderInfo.paymentTypeName);
                    startActivity(intent);
                }
                break;
            case R.id.order_detail_show_approval_line:
                // The approval screen receives only the order id.
                Intent intent = new Intent(this, OrderApprovalProcessActivity.class);
                intent.putExtra("jdOrderId", mJdOrderId);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        //注册事件
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering only at destroy means results that arrive while the screen is in the
        // background still reach it and dismiss their progress dialog.
        super.onDestroy();
        //取消事件注册
        EventBus.getDefault().unregister(this);
    }

    private void setOrderStatus(Context context, int orderState) {
        // Resets the colour and trajectory text first, so each call overwrites earlier changes.
        // State 0 greys the status, hides the arrow and shows the tip text. State 19 only greys
        // the status. The arrow is never made visible again here.
        mOrderStatus.setTextColor(context.getResources().getColor(R.color.colorTextMediumOrange));
        mOrderTrajectory.setText(getString(R.string.order_detail_show_trajectory));
        switch (orderState)
        {
            case 0:
                mOrderStatus.setTextColor(context.getResources().getColor(R.color.order_list_btn_unenable));
                trajectoryArrow.setVisibility(View.GONE);
                mOrderTrajectory.setText(getString(R.string.order_trajectory_tip));
                break;
            case 19:
                mOrderStatus.setTextColor(context.getResources().getColor(R.color.order_list_btn_unenable));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The page-view report is sent on every resume while the permission is held. The detail is
        // also loaded here when onCreate ran without the permission and it was granted later.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE))
        {
            //发送统计pv
            JDReportUtil.getInstance().sendPV(this, "OrderDetailActivity");
            if (!mDetailRequested)
            {
                initData();
            }
        }
    }
}
