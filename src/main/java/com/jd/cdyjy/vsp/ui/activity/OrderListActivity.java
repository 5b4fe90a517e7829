/*
 * Shows a paged, pull-to-refresh order list whose request and response entity depend on the user
 * type from AuthInfo, plus a three-column grid of filter options built from a dictionary request.
 * Each request callback posts its entity, or a Bundle wrapping the failure, to EventBus, and the
 * MAIN-thread subscriber methods below consume them, telling list, dictionary and other results
 * apart by the requestType tag or the Bundle key. The fields mCurrentpage, mTotalPage and
 * mRefreshType carry paging state from the request builders to the response handlers.
 * mOrderListFilterItems is one list shared by the grid adapter, its click handler and the request
 * builders. Registration in onStart must happen before any response arrives, and it lasts until
 * onDestroy.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.AdminAllOrderInfoRequest;
import com.jd.cdyjy.vsp.http.request.ApprovalRecordInfoRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.OrderDictRequest;
import com.jd.cdyjy.vsp.http.request.OrderListRequest;
import com.jd.cdyjy.vsp.http.request.PurchaseOrderListRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.DictAllDataList;
import com.jd.cdyjy.vsp.json.entity.EntityAdminAllOrderInfo;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalRecordInfo;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityDict;
import com.jd.cdyjy.vsp.json.entity.EntityOrderList;
import com.jd.cdyjy.vsp.json.entity.EntityPurchaseOrderList;
import com.jd.cdyjy.vsp.ui.adapter.OrderListAdapter;
import com.jd.cdyjy.vsp.ui.adapter.OrderListFilterAdapter;
import com.jd.cdyjy.vsp.ui.adapter.OrderListFilterRvAdapter;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;
import com.weltetia.jdpush.util.NetWorkUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 采购单列表界面
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int ORDER_TYPE_APPROVE = 2;

    private final int TYPE_TAB_NONE = 0;
    private final int TYPE_TAB_LEFT = 1;

    private final int TYPE_TAB_RIGHT = 2;

    /**
     * Tab whose filter was opened last; onClick compares it with the tapped tab to decide whether
     * a second tap closes the overlay or rebuilds its content.
     */
    private int mTabType = TYPE_TAB_NONE;

    private TextView mTabRightTxt;
    /**
     * Filter overlay container, GONE at start; onClick reads its visibility as the open/closed
     * state of the filter.
     */
    private View mFilterFram;
    /**
     * Confirm button, visible only while the overlay is open; INVISIBLE rather than GONE when
     * closed, so it keeps its place in the layout.
     */
    private TextView mTvOk;

    /**
     * 当前的下拉加载更多控件
     */
    private PullToRefreshRecyclerView mRecyclerView;
    /**
     * Vertical manager for the inner RecyclerView of the pull-to-refresh control.
     */
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * 列表
     */
    private OrderListAdapter mAdapter;

    /**
     * 状态过滤数据
     */
    private OrderListFilterAdapter mFilterAdapter;
    /**
     * Order-state entries from the last successful dictionary response; setFilterData turns them
     * into rows for mFilterAdapter.
     */
    private ArrayList<EntityDict.Info> mJdOrderStatus;

    /**
     * 过滤器当前选中项
     */
    private int mCurrentStatus = -1;
    /**
     * 采购单是否待审批
     */
    private int mOrderType = -1;
    
    /**
     * 当前页面
     */
    private int mCurrentpage = 1;
    /**
     * 每页显示数量
     */
    final int PAGESIZE = 20;

    private final int REFRESH_NONE = 0;

    private final int REFRESH_TOP = 1;

    private final int REFRESH_BOTTOM = 2;

    /**
     * Set before a request is sent so that the response handlers know whether to clear the list
     * first (TOP) or roll the page back on failure (BOTTOM); both handlers reset it to NONE.
     */
    private int mRefreshType = REFRESH_NONE;
    
    /**
     * 总页面
     */
    private int mTotalPage;
    private ImageView mIvBack;
    /**
     * Taken from the "isMaster" extra and passed to OrderListAdapter when the adapter is built in
     * initView.
     */
    private boolean mIsMaster = false;
    private int mIPreSelApprovalStatusPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands the layout to BaseActivity; every findViewById below depends on it having been
        // inflated.
        setContainer(R.layout.activity_order_list);
        // Must exist before initView, because the grid adapter is built around this same list
        // instance, and before initData, whose builders iterate it.
        mOrderListFilterItems = new ArrayList<>();
        // Extras are read before initView because the list adapter is constructed with mIsMaster.
        if(getIntent() != null){
            mOrderType = getIntent().getIntExtra("type", -1);
            mIsMaster  = getIntent().getBooleanExtra("isMaster", false);
        }

        initToolbar();

        initView();

        // Nothing is loaded without READ_PHONE_STATE. initData runs before getDict, so the first
        // list request goes out while the filter list is still empty and carries no filter fields.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            initData(true);
            getDict();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own navigation icon and the iv_back view set up in initView both close the
        // screen.
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        // Inflates the custom tab row directly into the toolbar (attachToRoot true), so the tab
        // views can be found through the toolbar.
        LayoutInflater.from(this).inflate(R.layout.layout_order_list_toolbar, toolbar, true);
        // Positions can only be read after layout. On the first pass this sets the right tab's
        // right margin to the left offset of order_filter_line, then removes itself so that later
        // layout passes do not repeat the adjustment.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.order_filter_line);
                View subView = customView.findViewById(R.id.order_list_tab_right);
                int x = customView.getLeft();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) subView.getLayoutParams();
                lp.rightMargin = x;
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Later checks override earlier ones, so the priority is approvalRecord, then adminAllOrder,
     * then the default order title; for example, an auth with both adminAllOrder and
     * approvalRecord shows the approval-record title.
     */
    private void setTitleName() {
        String strTitleName;
        strTitleName = getString(R.string.item_order);
        if (AuthInfo.getInstance().getAuth().orderList) {
            strTitleName = getString(R.string.item_order);
        }

        if (AuthInfo.getInstance().getAuth().adminAllOrder) {
            strTitleName = getString(R.string.item_admin_all_order);
        }
        if (AuthInfo.getInstance().getAuth().approvalRecord) {
            strTitleName = getString(R.string.item_approval_record);
        }

        mTabRightTxt.setText(strTitleName);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        // 创建展示控件
        mRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.order_list_recyclerview);
        // 新建布局管理器
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // 给控件添加布局管理器
        mRecyclerView.getRefreshableView().setLayoutManager(mLinearLayoutManager);
        // 设置两端刷新
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新监听
        mRecyclerView.setOnRefreshListener(new MyRecyclerViewListener());
        // 新建适配器
        mAdapter = new OrderListAdapter(OrderListActivity.this,mIsMaster);
        // 给控件设置适配器
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);

        // The right tab text also serves as the page title and carries the up/down arrow drawable
        // that onClick swaps.
        mTabRightTxt = (TextView) findViewById(R.id.order_list_tab_right_txt);
        mTabRightTxt.setOnClickListener(this);
        setTitleName();

        mFilterFram = findViewById(R.id.order_list_filter_fram);
        mRvOrderListFilter = (RecyclerView) findViewById(R.id.rv_order_list_filter);

        // Grid click handler; disabled items (mIsEable false), such as the synthetic first item,
        // are ignored entirely.
        mOrderListFilterAdapter = new OrderListFilterRvAdapter(OrderListActivity.this, mOrderListFilterItems, new OrderListFilterRvAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                if (mOrderListFilterItems.get(position).mIsEable) {
                    // Clears every item of the clicked item's class, including the clicked one, so
                    // the toggle below always leaves it checked; each class behaves as a single
                    // choice.
                    for (int i = 0; i < mOrderListFilterItems.size(); i++) {
                        if (mOrderListFilterItems.get(position).mClassType.equals(mOrderListFilterItems.get(i).mClassType)) {
                            mOrderListFilterItems.get(i).mIsCheck = false;
                        }
                    }

                    mOrderListFilterItems.get(position).mIsCheck = !mOrderListFilterItems.get(position).mIsCheck;

                    //是否选中过滤订单状态
                    if (mOrderListFilterItems.get(position).mIsCheck) {
                        try {
                            // A non-numeric mType falls back to -1, the "no status" value that
                            // initDataMyOrderList and setFilterData treat as unfiltered.
                            mCurrentStatus = Integer.valueOf(mOrderListFilterItems.get(position).mType);
                        } catch (Exception e) {
                            mCurrentStatus = -1;
                        }
                    } else {
                        mCurrentStatus = -1;
                    }
                    //是否选中审批名称
                    if ("passProcess".equals(mOrderListFilterItems.get(position).mClassType)) {

                        //是否选中未审批的
                        if (mOrderListFilterItems.get(position).mIsCheck) {
                            // Choosing the passProcess item of type "1" enables every
                            // approvalStatus item and checks the one described as "全部". Any other
                            // passProcess choice disables and unchecks them all, so the purchase
                            // request body, which reads only checked items, omits approvalStatus.
                            if ("1".equals(mOrderListFilterItems.get(position).mType)) {
                                for (int i = 0; i < mOrderListFilterItems.size(); i++) {
                                    if ("approvalStatus".equals(mOrderListFilterItems.get(i).mClassType)) {
                                        mOrderListFilterItems.get(i).mIsEable = true;
                                        if("全部".equals(mOrderListFilterItems.get(i).mDesc)){
                                            mOrderListFilterItems.get(i).mIsCheck = true;
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < mOrderListFilterItems.size(); i++) {
                                    if ("approvalStatus".equals(mOrderListFilterItems.get(i).mClassType)) {
                                        mOrderListFilterItems.get(i).mIsEable = false;
                                        mOrderListFilterItems.get(i).mIsCheck = false;
                                    }
                                }
                            }
                        }
                    }

                    // One refresh after all flag changes, because the handler may have altered
                    // many items, not just the clicked one.
                    mOrderListFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Three columns, vertical, so the label rows and options built by fillDataDictList flow
        // into a grid.
        mRvOrderListFilter.setLayoutManager(new GridLayoutManager(OrderListActivity.this, 3, LinearLayoutManager.VERTICAL, false));
        mRvOrderListFilter.setAdapter(mOrderListFilterAdapter);

        // Separate list adapter filled by setFilterData; onItemClick reads its items by position.
        mFilterAdapter = new OrderListFilterAdapter(OrderListActivity.this);

        // Registering a listener makes the overlay clickable, so taps on it are consumed instead
        // of reaching the list underneath; onClick has no case for this id.
        mFilterFram.setOnClickListener(this);

        mFilterFram.setVisibility(View.GONE);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mTvOk = (TextView) findViewById(R.id.tv_ok);
        mTvOk.setVisibility(View.INVISIBLE);
        mTvOk.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData(boolean isShowDialog) {
        // Picks the request by user type, per the labels on each case; every variant sends
        // mCurrentpage and PAGESIZE, so callers set the page before calling.
        switch (AuthInfo.getInstance().getAuth().userType) {
            case 4: { //管理员
                initDataAdminAllOrderInfo(isShowDialog);
            }
            break;

            case 5: { //采购
                initDataPurchaseOrderList(isShowDialog);
            }
            break;

            case 6: { //审批显示
                initDataApprovalRecordInfo(isShowDialog);
            }
            break;

            default: { //普通用户
                initDataMyOrderList(isShowDialog);
            }
            break;
        }
    }

    /**
     * 获取采购的订单列表
     */
    private void initDataPurchaseOrderList(boolean isShowDialog) {
        // On success the entity is tagged and posted for onOrderListEvent; on failure the
        // exception is posted inside a Bundle for onExceptionEvent.
        PurchaseOrderListRequest request = new PurchaseOrderListRequest(new BaseRequest.Callback<EntityPurchaseOrderList>() {
            @Override
            public void onFailure(Call call, IOException exception) {

                Bundle arg = new Bundle();
                // The "order_list" key lets onExceptionEvent tell list failures apart from
                // dictionary failures, which use "order_dict".
                arg.putSerializable("order_list", exception);
                EventBus.getDefault().post(arg);
            }

            @Override
            public void onResponse(Call call, EntityPurchaseOrderList response) {
                if (response != null) {
                    // All four list variants use the same tag, so onOrderListEvent picks the
                    // entity class by user type rather than by tag; the user type must therefore
                    // not change between the request and its response.
                    response.requestType = "https://gw.shop.example/client?functionId=getMyOrderList";
                    EventBus.getDefault().post(response);
                } else {
                    mProgressDialogProxy.dismissProgressDialog();
                }
            }
        });
        PurchaseOrderListRequest.Body body = new PurchaseOrderListRequest.Body();
        // Starts at 1 to skip the synthetic item that fillDataDictList always places first; label
        // rows have class "-1" and match none of the names below. For example, with jdOrderStatus
        // "3" and passProcess "1" checked, the body gets jdOrderStatus=3 and passProcess=1, and
        // approvalStatus stays unset.
        for (int i = 1; i < mOrderListFilterItems.size(); i++) {
            if (mOrderListFilterItems.get(i).mIsCheck) {
                if ("jdOrderStatus".equals(mOrderListFilterItems.get(i).mClassType)) {
                    try {
                        // A non-numeric type is only logged, and the field keeps its default.
                        body.jdOrderStatus = Integer.valueOf(mOrderListFilterItems.get(i).mType);
                    } catch (Exception e) {
                        LogUtils.e("orderList_Activity", e.toString());
                    }
                }
                if ("approvalStatus".equals(mOrderListFilterItems.get(i).mClassType)) {
                    try {
                        body.approvalStatus = Integer.valueOf(mOrderListFilterItems.get(i).mType);
                    } catch (Exception e) {
                        LogUtils.e("orderList_Activity", e.toString());
                    }
                }
                if ("passProcess".equals(mOrderListFilterItems.get(i).mClassType)) {
                    try {
                        body.passProcess = Integer.valueOf(mOrderListFilterItems.get(i).mType);
                    } catch (Exception e) {
                        LogUtils.e("orderList_Activity", e.toString());
                    }
                }
            }
        }

        body.pin = UserInfo.getInstance().getUser().pin;
        body.pageNow = mCurrentpage;
        body.pageSize = PAGESIZE;
        // The body is sent as a JSON string, with the login cookie taken from the a2 field of the
        // current user.
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The dialog appears only on a caller's request, and only when no pull-to-refresh
        // indicator is already showing and the network is up. Without a network the request is
        // still executed and ends in onFailure.
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(this)) {
            if (isShowDialog) {
                mProgressDialogProxy.showProgressDialog(true);
            }
        }
        request.execute();
    }

    /**
     * 获取审批的订单列表
     */
    private void initDataApprovalRecordInfo(boolean isShowDialog) {
        ApprovalRecordInfoRequest request = new ApprovalRecordInfoRequest(new BaseRequest.Callback<EntityApprovalRecordInfo>() {
            @Override
            public void onFailure(Call call, IOException exception) {

                Bundle arg = new Bundle();
                arg.putSerializable("order_list", exception);
                EventBus.getDefault().post(arg);
            }

            @Override
            public void onResponse(Call call, EntityApprovalRecordInfo response) {
                if (response != null) {
                    response.requestType = "https://gw.shop.example/client?functionId=getMyOrderList";
                    EventBus.getDefault().post(response);
                } else {
                    mProgressDialogProxy.dismissProgressDialog();
                }
            }
        });
        ApprovalRecordInfoRequest.Body body = new ApprovalRecordInfoRequest.Body();
        // Only the first checked item after index 0 is used, whatever its class; type "-1" leaves
        // approvalStatus unset, and a parse failure is silently ignored.
        for (int i = 1; i < mOrderListFilterItems.size(); i++) {
            if (mOrderListFilterItems.get(i).mIsCheck) {
                try {
                    if (!"-1".equals(mOrderListFilterItems.get(i).mType)) {
                        body.approvalStatus = Integer.valueOf(mOrderListFilterItems.get(i).mType);
                    }
                } catch (Exception e) {
                }
                break;
            }
        }

        body.pin = UserInfo.getInstance().getUser().pin;
        body.pageNow = mCurrentpage;
        body.pageSize = PAGESIZE;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(this)) {
            if (isShowDialog) {
                mProgressDialogProxy.showProgressDialog(true);
            }
        }
        request.execute();
    }

    /**
     * 获取管理员所有订单列表
     */
    private void initDataAdminAllOrderInfo(boolean isShowDialog) {
        AdminAllOrderInfoRequest request = new AdminAllOrderInfoRequest(new BaseRequest.Callback<EntityAdminAllOrderInfo>() {
            @Override
            public void onFailure(Call call, IOException exception) {

                Bundle arg = new Bundle();
                arg.putSerializable("order_list", exception);
                EventBus.getDefault().post(arg);
            }

            @Override
            public void onResponse(Call call, EntityAdminAllOrderInfo response) {
                if (response != null) {
                    response.requestType = "https://gw.shop.example/client?functionId=getMyOrderList";
                    EventBus.getDefault().post(response);
                } else {
                    mProgressDialogProxy.dismissProgressDialog();
                }
            }
        });
        AdminAllOrderInfoRequest.Body body = new AdminAllOrderInfoRequest.Body();
        // Takes the first checked item after index 0; for admins these are the passProcess items
        // built from adminApprovalStatus, and the value is sent as approvalStatus without any "-1"
        // exclusion.
        for (int i = 1; i < mOrderListFilterItems.size(); i++) {
            if (mOrderListFilterItems.get(i).mIsCheck) {
                try {
                    body.approvalStatus = Integer.valueOf(mOrderListFilterItems.get(i).mType);
                } catch (Exception e) {
                }
                break;
            }
        }

        body.pin = UserInfo.getInstance().getUser().pin;
        body.pageNow = mCurrentpage;
        body.pageSize = PAGESIZE;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(this)) {
            if (isShowDialog) {
                mProgressDialogProxy.showProgressDialog(true);
            }
        }
        request.execute();
    }

    /**
     * 获取用户的订单列表
     */
    private void initDataMyOrderList(boolean isShowDialog) {
        OrderListRequest request = new OrderListRequest(new BaseRequest.Callback<EntityOrderList>() {

            @Override
            public void onFailure(Call call, IOException exception) {

                Bundle arg = new Bundle();
                arg.putSerializable("order_list", exception);
                EventBus.getDefault().post(arg);
            }

            @Override
            public void onResponse(Call call, EntityOrderList response) {
                if (response != null) {
                    response.requestType = "https://gw.shop.example/client?functionId=getMyOrderList";
                    EventBus.getDefault().post(response);
                } else {
                    mProgressDialogProxy.dismissProgressDialog();
                }
            }
        });
        // Unlike the other variants, this one ignores the filter grid and sends no pin. It uses
        // the "type" extra and mCurrentStatus, omitting either when it is -1; for example, a type
        // extra of 2 becomes auditStatus 2.
        final OrderListRequest.Body body = new OrderListRequest.Body();
        if (-1 != mOrderType) {
            body.auditStatus = mOrderType;
        }
        if (-1 != mCurrentStatus) {
            body.jdOrderState = mCurrentStatus;
        }

        body.pageNow = mCurrentpage;
        body.pageSize = PAGESIZE;

        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(this)) {
            if (isShowDialog) {
                mProgressDialogProxy.showProgressDialog(true);
            }
        }
        request.execute();
    }

    /**
     * 获取状态数据
     */
    private void getDict() {
        // The dictionary response is tagged for onOrderDictEvent; a null response posts nothing,
        // so no filter is built.
        OrderDictRequest request = new OrderDictRequest(new BaseRequest.Callback<EntityDict>() {
            @Override
            public void onFailure(Call call, IOException exception) {

                Bundle arg = new Bundle();
                arg.putSerializable("order_dict", exception);
                EventBus.getDefault().post(arg);
            }

            @Override
            public void onResponse(Call call, EntityDict response) {
                if (response != null) {
                    response.requestType = "https://gw.shop.example/client?functionId=getDict";
                    EventBus.getDefault().post(response);
                }
            }
        });
        OrderDictRequest.Body body = new OrderDictRequest.Body();
        body.keys = new ArrayList<String>();
        // Requests only the dictionary keys relevant to the user type; types 0 and 3, and any
        // unknown type, send an empty key list and get no filter sections.
        switch (AuthInfo.getInstance().getAuth().userType) {
            case 1: //普通用户
            case 2://下单官人员
                body.keys.add("jdOrderState");
                break;

            case 4:
                body.keys.add("adminApprovalStatus");
                break;

            case 5: //采购
                body.keys.add("jdOrderState");
                body.keys.add("approvalStatus");
                body.keys.add("approvalProcess");
                break;

            case 6: //审批显示
                body.keys.add("approvalStatus");
                break;

            case 0:
            default:
                break;
        }

        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute();
    }

    /**
     * 填充过滤数据
     *
     * @param type 1：状态过滤；2：订单列表数据
     */
    private void setFilterData(int type) {
        // Type 1 leaves mFilterAdapter empty; any other type refills it with one row per stored
        // order state. Rows are added without notifying, and the adapter is notified once at the
        // end.
        mFilterAdapter.removeAll();
        if (1 != type) {
            if (null != mJdOrderStatus && !mJdOrderStatus.isEmpty()) {
                for (EntityDict.Info info : mJdOrderStatus) {
                    OrderListFilterAdapter.OrderFilter filter = new OrderListFilterAdapter.OrderFilter();
                    int status = -1;
                    try {
                        status = Integer.parseInt(info.type);
                    } catch (Exception e) {
                        status = -1;
                    }
                    // Marks the row whose parsed type equals mCurrentStatus; with mCurrentStatus
                    // -1, any row whose type does not parse also becomes -1 and is shown selected.
                    if (mCurrentStatus == status) {
                        filter.selected = true;
                    } else {
                        filter.selected = false;
                    }
                    filter.status = status;
                    filter.desc = info.desc;
                    mFilterAdapter.addNoNotifyUI(filter);
                }
            }
        }
        mFilterAdapter.notifyDataSetChanged();
    }

    /***
     * 异常事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle args) {
        // Ends whichever indicator the request started: the pull-to-refresh header, or the
        // progress dialog.
        if (mRecyclerView.isRefreshing()) {
            mRecyclerView.onRefreshComplete();
        } else {
            mProgressDialogProxy.dismissProgressDialog();
        }

        // Every Bundle posted here arrives in this method. A dictionary failure carries its
        // exception under "order_dict", so this value is null for it: no page rollback and no
        // message, only the indicator cleanup and the refresh-type reset.
        Exception exception = (Exception) args.get("order_list");
        if (null != exception && REFRESH_BOTTOM == mRefreshType) {
            // Undoes the increment made in onPullUpToRefresh; for example, if page 3 fails the
            // page goes back to 2, and the next pull-up asks for page 3 again.
            mCurrentpage--;
        }
        mRefreshType = REFRESH_NONE;

        if (null != exception) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
    }

    /**
     * 订单列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderListEvent(EntityBase event) {

        if (mRecyclerView.isRefreshing()) {
            mRecyclerView.onRefreshComplete();
        } else {
            mProgressDialogProxy.dismissProgressDialog();
        }

        // A top refresh drops the old rows without notifying; the single notify at the end redraws
        // the list once, after the new rows are added.
        if (REFRESH_TOP == mRefreshType) {
            mAdapter.removeAllNoNotifyUI();
        }

        if (event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://gw.shop.example/client?functionId=getMyOrderList")) {
            if (event.success) {
                // The cast follows the user type, matching the request variant initData chose, so
                // the entity class and the user type must agree.
                switch (AuthInfo.getInstance().getAuth().userType) {
                    case 4: { //管理员
                        // Each case has the same shape: a non-empty list stores totalPage and, for
                        // a single page, disables pull-up; an empty or null list shows the no-data
                        // view and breaks before anything is appended.
                        EntityAdminAllOrderInfo entityOrderList = (EntityAdminAllOrderInfo) event;
                        if (entityOrderList.orderList != null && entityOrderList.orderList.size() > 0) {
                            mTotalPage = entityOrderList.pageInfo.totalPage;
                            if (1 == mTotalPage) {
                                // With totalPage 1, onPullUpToRefresh can no longer fire; with
                                // totalPage 5 the mode stays BOTH, as refreshData or tv_ok set it.
                                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            mNoDataViewProxy.setParentView(R.id.order_list_view);
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.order_list_no_data);
                            break;
                        }

                        if (null == entityOrderList.orderList || entityOrderList.orderList.isEmpty()) {
                            if (1 == mCurrentpage) {
                                mNoDataViewProxy.setParentView(R.id.order_list_view);
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.order_list_no_data);
                            }
                        } else {
                            // Rows are appended without notifying, so a bottom refresh adds to the
                            // existing rows and a top refresh fills the list that was just
                            // cleared.
                            mNoDataViewProxy.dismissNoDataView();
                            for (EntityAdminAllOrderInfo.orderList order : entityOrderList.orderList) {
                                mAdapter.setItemNoNotifyUI(order);
                            }
                        }
                    }
                    break;

                    case 5: { // 采购
                        // Purchase responses follow the same pattern as the admin case above.
                        EntityPurchaseOrderList entityPurchaseList = (EntityPurchaseOrderList) event;
                        if (entityPurchaseList.orderList != null && entityPurchaseList.orderList.size() > 0) {
                            mTotalPage = entityPurchaseList.pageInfo.totalPage;
                            if (1 == mTotalPage) {
                                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            mNoDataViewProxy.setParentView(R.id.order_list_view);
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.order_list_no_data);
                            break;
                        }
                        if (null == entityPurchaseList.orderList || entityPurchaseList.orderList.isEmpty()) {
                            if (1 == mCurrentpage) {
                                mNoDataViewProxy.setParentView(R.id.order_list_view);
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.order_list_no_data);
                            }
                        } else {
                            mNoDataViewProxy.dismissNoDataView();
                            for (EntityPurchaseOrderList.orderList order : entityPurchaseList.orderList) {
                                mAdapter.setItemNoNotifyUI(order);
                            }
                        }
                    }
                    break;

                    case 6: // 审批显示
                    {
                        // Approval records use approvalRecordList rather than orderList, but are
                        // handled the same way.
                        EntityApprovalRecordInfo entityApprovalRecordInfo = (EntityApprovalRecordInfo) event;
                        if (entityApprovalRecordInfo.approvalRecordList != null && entityApprovalRecordInfo.approvalRecordList.size() > 0) {
                            mTotalPage = entityApprovalRecordInfo.pageInfo.totalPage;
                            if (1 == mTotalPage) {
                                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            mNoDataViewProxy.setParentView(R.id.order_list_view);
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.order_list_no_data);
                            break;
                        }
                        if (null == entityApprovalRecordInfo.approvalRecordList || entityApprovalRecordInfo.approvalRecordList.isEmpty()) {
                            if (1 == mCurrentpage) {
                                mNoDataViewProxy.setParentView(R.id.order_list_view);
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.order_list_no_data);
                            }
                        } else {
                            mNoDataViewProxy.dismissNoDataView();
                            for (EntityApprovalRecordInfo.approvalRecordList order : entityApprovalRecordInfo.approvalRecordList) {
                                mAdapter.setItemNoNotifyUI(order);
                            }
                        }
                    }
                    break;

                    default: //普通用户
                    {
                        // Default users, including types 1 and 2, receive EntityOrderList.
                        EntityOrderList entityOrderList = (EntityOrderList) event;
                        if (entityOrderList.orderList != null && entityOrderList.orderList.size() > 0) {
                            mTotalPage = entityOrderList.pageInfo.totalPage;
                            if (1 == mTotalPage) {
                                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            mNoDataViewProxy.setParentView(R.id.order_list_view);
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.order_list_no_data);
                            break;
                        }

                        if (null == entityOrderList.orderList || entityOrderList.orderList.isEmpty()) {
                            if (1 == mCurrentpage) {
                                mNoDataViewProxy.setParentView(R.id.order_list_view);
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.order_list_no_data);
                            }
                        } else {
                            mNoDataViewProxy.dismissNoDataView();
                            for (EntityOrderList.Order order : entityOrderList.orderList) {
                                mAdapter.setItemNoNotifyUI(order);
                            }
                        }
                    }
                }
            } else {
                // The server reported failure; the no-data view appears only when nothing is
                // listed, for example after a top refresh cleared the rows.
                mMessageProxy.showMessage(false, R.string.tips_response_error);
                if (0 == mAdapter.getItemCount()) {
                    mNoDataViewProxy.setParentView(R.id.order_list_view);
                    mNoDataViewProxy.showNoDataView();
                    mNoDataViewProxy.setText(R.string.order_list_no_data);
                }
            }
        }

        // Runs for every EntityBase that reaches this subscriber, then marks the refresh as
        // finished.
        mAdapter.notifyDataSetChanged();
        mRefreshType = REFRESH_NONE;
    }

    /**
     * Shared list: the grid adapter holds this same instance, the grid click handler edits its
     * flags, and the request builders read the checked items. Index 0 is always the synthetic
     * item.
     */
    private ArrayList<DictAllDataList> mOrderListFilterItems;
    private OrderListFilterRvAdapter mOrderListFilterAdapter;
    private RecyclerView mRvOrderListFilter;

    /***
     * 创建目录列表
     */
    private void fillDataDictList(EntityDict entityDict) {
        // Cleared in place rather than replaced, so that the grid adapter keeps seeing the same
        // list.
        mOrderListFilterItems.clear();

        // Synthetic first item, checked and disabled, so the grid click handler ignores it; the
        // request loops start at 1 to skip it. Its class type is never set.
        DictAllDataList infoItemOrder = new DictAllDataList();
        infoItemOrder.mType = "-1";
        infoItemOrder.mIsCheck = true;
        infoItemOrder.mIsEable = false;
        infoItemOrder.mDesc = getString(R.string.order_list_tab_left);
        mOrderListFilterItems.add(infoItemOrder);

        //订单状态
        if (entityDict.dictInfo.jdOrderState != null && entityDict.dictInfo.jdOrderState.size() > 0) {
            DictAllDataList infoLabel = new DictAllDataList();
            infoLabel.mDesc = "京东订单状态";
            infoLabel.mClassType = "-1";
            mOrderListFilterItems.add(infoLabel);

            for (int i = 0; i < entityDict.dictInfo.jdOrderState.size(); i++) {
                final DictAllDataList infoItem = new DictAllDataList();
                infoItem.mClassType = "jdOrderStatus";
                infoItem.mType = entityDict.dictInfo.jdOrderState.get(i).type;
                infoItem.mDesc = entityDict.dictInfo.jdOrderState.get(i).desc;
                if (i == 0 ){
                    infoItem.mIsCheck = true;
                }
                mOrderListFilterItems.add(infoItem);
            }

            mOrderListFilterAdapter.setItems(mOrderListFilterItems);
        }

        //Admin审批状态
        if (entityDict.dictInfo.adminApprovalStatus != null && entityDict.dictInfo.adminApprovalStatus.size() > 0) {
            DictAllDataList infoLabel = new DictAllDataList();
            infoLabel.mDesc = "审批流程";
            infoLabel.mClassType = "-1";
            mOrderListFilterItems.add(infoLabel);

            for (int i = 0; i < entityDict.dictInfo.adminApprovalStatus.size(); i++) {
                final DictAllDataList infoItem = new DictAllDataList();
                // Admin statuses use the passProcess class, so the grid click handler's
                // passProcess rules also apply to them.
                infoItem.mClassType = "passProcess";
                infoItem.mType = entityDict.dictInfo.adminApprovalStatus.get(i).type;
                infoItem.mDesc = entityDict.dictInfo.adminApprovalStatus.get(i).desc;
                if (i == 0 ){
                    infoItem.mIsCheck = true;
                }
                mOrderListFilterItems.add(infoItem);
            }

            mOrderListFilterAdapter.setItems(mOrderListFilterItems);
        }

        //审批流程
        if (entityDict.dictInfo.approvalProcess != null && entityDict.dictInfo.approvalProcess.size() > 0) {
            DictAllDataList infoLabel = new DictAllDataList();
            infoLabel.mDesc = "审批流程";
            infoLabel.mClassType = "-1";
            mOrderListFilterItems.add(infoLabel);

            for (int i = 0; i < entityDict.dictInfo.approvalProcess.size(); i++) {
                final DictAllDataList infoItem = new DictAllDataList();
                infoItem.mClassType = "passProcess";
                infoItem.mType = entityDict.dictInfo.approvalProcess.get(i).type;
                infoItem.mDesc = entityDict.dictInfo.approvalProcess.get(i).desc;
                if (i == 0 ){
                    infoItem.mIsCheck = true;
                }
                mOrderListFilterItems.add(infoItem);
            }

            mOrderListFilterAdapter.setItems(mOrderListFilterItems);
        }

        //审批状态
        if (entityDict.dictInfo.approvalStatus != null && entityDict.dictInfo.approvalStatus.size() > 0) {
            DictAllDataList infoLabel = new DictAllDataList();
            infoLabel.mDesc = "审批状态";
            infoLabel.mClassType = "-1";
            mOrderListFilterItems.add(infoLabel);

            for (int i = 0; i < entityDict.dictInfo.approvalStatus.size(); i++) {
                // User type 6 never sees the approval status of type "1"; if that status is first
                // in the list, no status is checked by default.
                if (!(AuthInfo.getInstance().getAuth().userType == 6 && "1".equals(entityDict.dictInfo.approvalStatus.get(i).type))) {
                    final DictAllDataList infoItem = new DictAllDataList();
                    infoItem.mClassType = "approvalStatus";
                    infoItem.mType = entityDict.dictInfo.approvalStatus.get(i).type;
                    infoItem.mDesc = entityDict.dictInfo.approvalStatus.get(i).desc;
                    // When approval-process options exist, statuses start unchecked and disabled,
                    // until a passProcess item of type "1" is chosen in the grid.
                    if(entityDict.dictInfo.approvalProcess != null && entityDict.dictInfo.approvalProcess.size()>0){
                        infoItem.mIsCheck = false;
                        infoItem.mIsEable = false;
                    }else if(i == 0){
                        infoItem.mIsCheck = true;
                    }
                    mOrderListFilterItems.add(infoItem);
                }
            }

            mOrderListFilterAdapter.setItems(mOrderListFilterItems);
        }
    }

    /**
     * 状态过滤
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderDictEvent(EntityDict event) {
        // Ignored unless TelephoneUtils reports a top activity name ending in OrderListActivity.
        if(!TelephoneUtils.getTopActivityName(this).endsWith("OrderListActivity")){
            return;
        }
        if (event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://gw.shop.example/client?functionId=getDict")
                && event.success) {
            //订单状态
            fillDataDictList(event);

            // Kept so that setFilterData can rebuild the list-style filter later from onClick and
            // onItemClick.
            mJdOrderStatus = event.dictInfo.jdOrderState;
            setFilterData(2);
        }

        // Also notifies the order list adapter and clears the refresh type, even when the event is
        // not a usable dictionary response.
        mAdapter.notifyDataSetChanged();
        mRefreshType = REFRESH_NONE;
    }

    /**
     * 订单提醒事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderRemindEvent(EntityBase event) {
        // With EventBus's default event inheritance, every posted entity, including list and
        // dictionary results, also reaches this subscriber. Only the remind tag triggers a reload,
        // and any other entity only dismisses the progress dialog.
        if (event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://gw.example/client?functionId=orderRemind")) {
            if (event.success) {
                refreshData();
            } else {
                mProgressDialogProxy.dismissProgressDialog();
                mMessageProxy.showMessage(false, event.message);
            }
        } else {
            mProgressDialogProxy.dismissProgressDialog();
        }
    }

    /**
     * 订单取消事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCancle(EntityBase event) {
        // A successful cancel reloads from page 1; the dialog is dismissed for both outcomes of
        // this tag.
        if (event != null && !TextUtils.isEmpty(event.requestType)
                && event.requestType.equals("https://api.example/client?functionId=cancelMyOrder")) {
            mProgressDialogProxy.dismissProgressDialog();
            if (event.success) {
                refreshData();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_tab_left://显示过滤器
                // A tap opens a closed overlay; with the overlay open, tapping the same tab again
                // closes it, while tapping the other tab rebuilds its content. setFilterData(1)
                // leaves the list filter empty.
                if (View.GONE == mFilterFram.getVisibility()) {
                    mTabRightTxt.setSelected(false);
                    mFilterFram.setVisibility(View.VISIBLE);
                    mTvOk.setVisibility(View.VISIBLE);
                    if (TYPE_TAB_LEFT != mTabType) {
                        setFilterData(1);
                    }
                } else {
                    if (TYPE_TAB_LEFT == mTabType) {//隐藏过滤器
                        mTabRightTxt.setSelected(false);
                        mFilterFram.setVisibility(View.GONE);
                        mTvOk.setVisibility(View.INVISIBLE);
                    } else {
                        mTabRightTxt.setSelected(false);
                        setFilterData(1);
                    }
                }
                mTabType = TYPE_TAB_LEFT;
                break;
            case R.id.order_list_tab_right_txt://显示过滤器
                if (View.GONE == mFilterFram.getVisibility()) {

                    // setCompoundDrawables draws with the drawable's own bounds, so the bounds
                    // must be set first or the arrow would be drawn with empty bounds.
                    Drawable nav_down = getResources().getDrawable(R.drawable.ic_order_tab_up2);
                    nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
                    mTabRightTxt.setCompoundDrawables(null, null, nav_down, null);

                    mFilterFram.setVisibility(View.VISIBLE);
                    mTvOk.setVisibility(View.VISIBLE);
                    if (TYPE_TAB_RIGHT != mTabType) {
                        setFilterData(2);
                    }
                } else {

                    Drawable nav_up = getResources().getDrawable(R.drawable.ic_order_tab_down);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    mTabRightTxt.setCompoundDrawables(null, null, nav_up, null);

                    if (TYPE_TAB_RIGHT == mTabType) {//隐藏过滤器
                        mFilterFram.setVisibility(View.GONE);
                        mTvOk.setVisibility(View.INVISIBLE);
                    } else {
                        setFilterData(2);
                    }
                }
                mTabType = TYPE_TAB_RIGHT;
                break;
            case R.id.iv_back:
                OrderListActivity.this.finish();
                break;
            // Confirms the grid choices: closes the overlay when the right tab is active, then
            // reloads from page 1 with pull-up re-enabled and the rows replaced. Unlike
            // refreshData, it shows the progress dialog.
            case R.id.tv_ok:
                Drawable nav_up = getResources().getDrawable(R.drawable.ic_order_tab_down);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                mTabRightTxt.setCompoundDrawables(null, null, nav_up, null);

                if (TYPE_TAB_RIGHT == mTabType) {//隐藏过滤器
                    mFilterFram.setVisibility(View.GONE);
                    mTvOk.setVisibility(View.INVISIBLE);
                } else {
                    setFilterData(2);
                }
                mCurrentpage = 1;
                mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
                mRefreshType = REFRESH_TOP;
                initData(true);

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows of the list filter carry the parsed status; the status is taken only while the
        // right tab is active.
        OrderListFilterAdapter.OrderFilter selected = (OrderListFilterAdapter.OrderFilter) mFilterAdapter.items().get(position);
        if (TYPE_TAB_LEFT != mTabType && TYPE_TAB_RIGHT == mTabType) {
            mCurrentStatus = selected.status;
        }
        mFilterFram.setVisibility(View.GONE);
        mTvOk.setVisibility(View.INVISIBLE);

        Drawable nav_up = getResources().getDrawable(R.drawable.ic_order_tab_down);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        mTabRightTxt.setCompoundDrawables(null, null, nav_up, null);

        mTabRightTxt.setTextColor(getResources().getColor(R.color.colorTextDarkBlack));
        // Moves the adapter's highlight to the tapped row before the reload starts, so the list
        // shows the new choice at once.
        mFilterAdapter.updateSelector(position);
        // Reloads with the new mCurrentStatus, which only the default user's request sends.
        refreshData();
    }

    /**
     * 刷新数据（从第一页重新加载）
     */
    private void refreshData() {
        // Back to page 1. Mode BOTH re-enables the pull-up that a single-page result or a
        // last-page pull-up turned off, and REFRESH_TOP makes the response replace the rows. No
        // dialog is shown.
        mCurrentpage = 1;
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshType = REFRESH_TOP;
        initData(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, while registration lasts until onDestroy;
        // the check avoids the exception EventBus throws on a second register. Events posted while
        // the screen is stopped are therefore still handled.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onStart, so posts made after the activity is destroyed no
        // longer reach its subscriber methods.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 订单详情相关事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderDetailEvent(EntityBase event) {
        // A successful audit-pass result reloads the list from page 1.
        if (event != null && !TextUtils.isEmpty(event.requestType)) {
            if ((event.requestType.equals("https://gw.shop.example/client?functionId=orderAuditPass")
                    || event.requestType.equals("https://gw.shop.example/client?functionId=orderAuditPass"))
                    && event.success) {
                refreshData();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The page-view report is sent only with READ_PHONE_STATE, the same gate that onCreate
        // uses for loading.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            JDReportUtil.getInstance().sendPV(this, "OrderListActivity");
        }
    }

    /**
     * 刷新监听
     */
    private class MyRecyclerViewListener implements PullToRefreshBase.OnRefreshListener2 {

        /**
         * Pull-down always restarts from page 1, replacing the rows.
         */
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // Asks for the next page only while pages remain; for example, page 2 of 3 requests
            // page 3, and page 3 of 3 ends the gesture and turns pull-up off. Before any response
            // mTotalPage is 0, so this takes the else branch.
            if (mCurrentpage < mTotalPage) {
                mRefreshType = REFRESH_BOTTOM;
                mCurrentpage++;
                initData(false);
            } else {
                mRecyclerView.onRefreshComplete();
                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }
}
