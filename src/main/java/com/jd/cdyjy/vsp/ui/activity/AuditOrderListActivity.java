/*
 * Shows a paged, pull-to-refresh list of orders awaiting audit or approval, and picks which list
 * to request from the user type held by AuthInfo. Each request runs asynchronously. Its callback
 * posts either the parsed entity or a Bundle that wraps the IOException to EventBus, and
 * main-thread @Subscribe methods then update the adapter, the dialogs and the paging state. A
 * dictionary request fills a three-column filter grid, and the confirm button reloads page one
 * with the checked audit status. mCurrentpage, mTotalPage and mRefreshType are shared across these
 * calls: a refresh resets to page one and clears the rows on the next response, while pull-up
 * advances the page and appends.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.jd.cdyjy.vsp.http.request.AuditOrderListRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.GetWaitingApprovalTaskList;
import com.jd.cdyjy.vsp.http.request.OrderDictRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.DictAllDataList;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityDict;
import com.jd.cdyjy.vsp.json.entity.EntityGetWaitingApprovalTaskList;
import com.jd.cdyjy.vsp.json.entity.EntityOrderList;
import com.jd.cdyjy.vsp.ui.adapter.AuditOrderListAdapter;
import com.jd.cdyjy.vsp.ui.adapter.OrderListFilterAdapter;
import com.jd.cdyjy.vsp.ui.adapter.OrderListFilterRvAdapter;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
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
 * Serves as the click listener for both the toolbar controls (onClick) and the status rows of
 * mFilterAdapter (onItemClick).
 */
public class AuditOrderListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private PullToRefreshRecyclerView mRecyclerView;

    private LinearLayoutManager mLinearLayoutManager;

    /**
     * mTabType holds the tab that was opened last. onClick compares against it before overwriting
     * it, so a second tap on the same tab closes the panel instead of rebuilding the rows.
     */
    private final int TYPE_TAB_NONE = 0;
    private final int TYPE_TAB_LEFT = 1;
    private final int TYPE_TAB_RIGHT = 2;
    private int mTabType = TYPE_TAB_NONE;
    /**
     * Status code taken from the "type" extra, -1 when absent. It decides which row setFilterData
     * marks as selected, and onItemClick replaces it while the right tab is active.
     */
    private int mOrderType = -1;
    /**
     * The 1-based page is sent as pageNow. mTotalPage comes from the pageInfo of the last
     * successful response and stays 0 until then, and each request asks for PAGESIZE rows.
     */
    private int mCurrentpage = 1;
    private int mTotalPage;
    final int PAGESIZE = 20;
    private AuditOrderListAdapter mAdapter;

    private OrderListFilterAdapter mFilterAdapter;

    /**
     * REFRESH_TOP makes the next list response clear the adapter before adding rows.
     * REFRESH_BOTTOM makes a failed request roll the page back. Both list and exception handlers
     * reset it to REFRESH_NONE.
     */
    private final int REFRESH_NONE = 0;
    private final int REFRESH_TOP = 1;
    private final int REFRESH_BOTTOM = 2;
    private int mRefreshType = REFRESH_NONE;

    private boolean mIsMaster = false;

    //审核订单状态过滤
    private ArrayList<EntityDict.Info> mAuditOrderStatus;

    private View mFilterFram;
    private FrameLayout mRlTitleSel;
    private TextView mTabRightTxt;
    private TextView mTvOk;
    private RecyclerView mRvOrderListFilter;
    private OrderListFilterRvAdapter mOrderListFilterAdapter;
    /**
     * Flat list behind the filter grid. Index 0 is a disabled "all" placeholder, index 1 is a
     * group label, and the auditStatus entries follow from index 2, which is why
     * initAuditOrderList starts scanning at 2. The same list object is handed to
     * OrderListFilterRvAdapter.
     */
    private ArrayList<DictAllDataList> mOrderListFilterItems;
    private ImageView mIvBack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContainer(R.layout.activity_order_list);
        // Must be created before initView passes it to the grid adapter.
        mOrderListFilterItems = new ArrayList<>();
        if (null != getIntent())
        {
            mOrderType = getIntent().getIntExtra("type", -1);
            mIsMaster = getIntent().getBooleanExtra("isMaster", false);
        }
        initToolbar();
        initView();
        // The list and the dictionary are requested here only when READ_PHONE_STATE is already
        // granted; otherwise onCreate loads nothing.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE))
        {
            // The first load shows the progress dialog, and getDict runs alongside it to supply
            // the filter options.
            initData(true);
            getDict();
        }
    }

    /**
     * Sets a back arrow that delegates to onBackPressed, and inflates the custom filter bar
     * straight into the toolbar so findViewById can reach its tabs.
     */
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
        LayoutInflater.from(this).inflate(R.layout.layout_order_list_toolbar, toolbar, true);
        //动态调整过滤条件位置，rightMargin等于过滤栏的left
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = (View) toolbar.findViewById(R.id.order_filter_line);
                View subView = customView.findViewById(R.id.order_list_tab_right);
                // The left offset of the filter bar is known only after layout. It becomes the
                // right margin of the right tab, so with a left of 48px the tab is inset 48px from
                // the right edge, which mirrors the bar.
                int x = customView.getLeft();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) subView.getLayoutParams();
                layoutParams.rightMargin = x;
                // The listener is removed after the first pass, so the margin is set once and not
                // on every later layout.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView()
    {
        mTabRightTxt = (TextView) findViewById(R.id.order_list_tab_right_txt);
        // User types 4, 5 and 6 get the alternate approve label, and every other type gets the
        // plain one.
        if (AuthInfo.getInstance().getAuth().userType == 4 || AuthInfo.getInstance().getAuth().userType == 5 || AuthInfo.getInstance().getAuth().userType == 6)
        {
            mTabRightTxt.setText(R.string.item_approve_more);
        }
        else
        {
            mTabRightTxt.setText(R.string.item_approve);
        }
        // Only user type 1 can tap the right tab text to open the filter panel. For other types
        // its compound drawables are cleared, so no arrow shows. tv_ok is hidden in both branches
        // and set to INVISIBLE again further down.
        if (AuthInfo.getInstance().getAuth().userType == 1)
        {
            mTabRightTxt.setOnClickListener(this);
            findViewById(R.id.tv_ok).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.tv_ok).setVisibility(View.GONE);
            mTabRightTxt.setCompoundDrawables(null, null, null, null);
        }
        mRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.order_list_recyclerview);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRecyclerView.getRefreshableView().setLayoutManager(mLinearLayoutManager);
        // BOTH enables pull-down refresh and pull-up paging. onOrderListEvent narrows this to
        // PULL_FROM_START when only one page exists, and refreshData widens it again.
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mRecyclerView.setOnRefreshListener(new MyRecyclerViewListener());
        mAdapter = new AuditOrderListAdapter(this);
        mRecyclerView.getRefreshableView().setAdapter(mAdapter);

        mFilterFram = findViewById(R.id.order_list_filter_fram);
        mRvOrderListFilter = (RecyclerView) findViewById(R.id.rv_order_list_filter);

        mOrderListFilterAdapter = new OrderListFilterRvAdapter(this, mOrderListFilterItems, new OrderListFilterRvAdapter.OnRecyclerItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Only enabled items react. The index-0 placeholder is built with mIsEable false.
                if (mOrderListFilterItems.get(position).mIsEable)
                {
                    // Unchecks every item in the clicked item's class group, which includes the
                    // clicked item, so the grid is single-select within each group.
                    for (int i = 0; i < mOrderListFilterItems.size(); i++)
                    {
                        if (mOrderListFilterItems.get(position).mClassType.equals(mOrderListFilterItems.get(i).mClassType))
                        {
                            mOrderListFilterItems.get(i).mIsCheck = false;
                        }
                    }
                    // The clicked item was just cleared, so this toggle always leaves it checked.
                    // Tapping an already checked status keeps it checked and does not clear the
                    // group.
                    mOrderListFilterItems.get(position).mIsCheck = !mOrderListFilterItems.get(position).mIsCheck;
                    if (mOrderListFilterItems.get(position).mIsCheck)
                    {

                    }
                    mOrderListFilterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Lays the filter options out three per row.
        mRvOrderListFilter.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mRvOrderListFilter.setAdapter(mOrderListFilterAdapter);

        mFilterAdapter = new OrderListFilterAdapter(this);
        mFilterFram.setOnClickListener(this);
        // The status panel starts hidden and is opened only through onClick.
        mFilterFram.setVisibility(View.GONE);
        mRlTitleSel = (FrameLayout) findViewById(R.id.order_filter_line);
        mRlTitleSel.setVisibility(View.VISIBLE);

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mTvOk = (TextView) findViewById(R.id.tv_ok);
        // Stays INVISIBLE, still occupying its space, until a filter panel opens.
        mTvOk.setVisibility(View.INVISIBLE);
        mTvOk.setOnClickListener(this);
    }

    /**
     * Builds and sends one page of the audit order list. Results reach onOrderListEvent, and
     * failures reach onExceptionEvent under the "order_audit_list" key.
     */
    private void initAuditOrderList(boolean isShowDialog)
    {
        AuditOrderListRequest request = new AuditOrderListRequest(new BaseRequest.Callback<EntityOrderList>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_audit_list", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityOrderList response)
            {
                // The requestType tag is what the EntityBase subscribers compare against to pick
                // out list responses. A null response posts nothing, so the dialog is dismissed
                // right here.
                if (null != response)
                {
                    response.requestType = "https://api.example/client?functionId=getAuditOrderList";
                    EventBus.getDefault().post(response);
                }
                else
                {
                    mProgressDialogProxy.dismissProgressDialog();
                }
            }
        });
        AuditOrderListRequest.Body body = new AuditOrderListRequest.Body();
        // More than two items means the dictionary has loaded at least one status. The first
        // checked entry from index 2 supplies auditStatus, and an entry whose mType does not parse
        // is skipped so the search goes on. Example: [all, label, "1", "2" checked] sends 2. With
        // the dictionary not yet loaded, status 2 is sent.
        if (null != mOrderListFilterItems && mOrderListFilterItems.size() > 2)
        {
            for (int i = 2; i < mOrderListFilterItems.size(); i++)
            {
                if (mOrderListFilterItems.get(i).mIsCheck)
                {
                    try
                    {
                        body.auditStatus = Integer.valueOf(mOrderListFilterItems.get(i).mType);
                        break;
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        else
        {
            body.auditStatus = 2;
        }

        body.pageNow = mCurrentpage;
        body.pageSize = PAGESIZE;
        // The body travels as a JSON string, with the user's a2 value as the cookie.
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The dialog shows only when no pull gesture is running, since the pull header already
        // shows progress, when the network is up, and when the caller asked for it. refreshData
        // passes false.
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(this) && isShowDialog)
        {
            mProgressDialogProxy.showProgressDialog(true);
        }
        request.execute();
    }

    private void initData(boolean isShowDialog)
    {
        // Dispatches by user type. Type 6 loads the waiting-approval task list, 4 and 5 send no
        // request, and every other type loads the audit order list.
        switch (AuthInfo.getInstance().getAuth().userType)
        {
            case 4:
                break;
            case 5:
                break;
            case 6:
                initWaitingApprovalTaskList(isShowDialog);
                break;
            default:
                initAuditOrderList(isShowDialog);
                break;
        }
    }

    /**
     * Requests one page of approval tasks for the current user's pin, with no status filter. It
     * uses the same failure key and the same requestType tag as the audit list, so
     * onOrderListEvent receives both and splits them by user type.
     */
    private void initWaitingApprovalTaskList(boolean isShowDialog)
    {
        GetWaitingApprovalTaskList request = new GetWaitingApprovalTaskList(new BaseRequest.Callback<EntityGetWaitingApprovalTaskList>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_audit_list", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityGetWaitingApprovalTaskList response)
            {
                if (null != response)
                {
                    response.requestType = "https://api.example/client?functionId=getAuditOrderList";
                    EventBus.getDefault().post(response);
                }
                else
                {
                    mProgressDialogProxy.dismissProgressDialog();
                }
            }
        });
        GetWaitingApprovalTaskList.Body body = new GetWaitingApprovalTaskList.Body();
        body.pageNow = mCurrentpage;
        body.pageSize = PAGESIZE;
        body.pin = UserInfo.getInstance().getUser().pin;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(this) && isShowDialog)
        {
            mProgressDialogProxy.showProgressDialog(true);
        }
        request.execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApprovalTaskEvent(EntityApprovalTask entity)
    {
        if (null != entity && null != entity.requestType && entity.requestType.equals(EntityApprovalTask.class.getSimpleName()))
        {

        }
    }

    /**
     * Requests the filter dictionary. Failures post under "order_dict", and a null response posts
     * nothing because no dialog was opened for this request.
     */
    private void getDict()
    {
        OrderDictRequest request = new OrderDictRequest(new BaseRequest.Callback<EntityDict>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                Bundle bundle = new Bundle();
                bundle.putSerializable("order_dict", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityDict response)
            {
                if (null != response)
                {
                    response.requestType = "https://api.example/client?functionId=getDict";
                    EventBus.getDefault().post(response);
                }
            }
        });
        OrderDictRequest.Body body = new OrderDictRequest.Body();
        body.keys = new ArrayList<>();
        // The dictionary keys depend on user type. Types 1 and 2 ask for auditStatus, 4 and 6 for
        // approvalStatus, and 5 for three keys. Types 3 and 7 to 9, and any unlisted type, send an
        // empty key list.
        switch (AuthInfo.getInstance().getAuth().userType)
        {
            case 1:
            case 2:
                body.keys.add("auditStatus");
                break;
            case 3:
                break;
            case 4:
                body.keys.add("approvalStatus");
                break;
            case 5:
                body.keys.add("jdOrderState");
                body.keys.add("approvalStatus");
                body.keys.add("approvalProcess");
                break;
            case 6:
                body.keys.add("approvalStatus");
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
        }
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute();
    }

    /**
     * Rebuilds the grid items from a dictionary response. Only the auditStatus group is read here.
     */
    private void fillDataDictList(EntityDict entityDict)
    {
        mOrderListFilterItems.clear();
        // The "all" placeholder is checked and disabled, so grid clicks never change it.
        DictAllDataList infoItemOrder = new DictAllDataList();
        infoItemOrder.mType = "-1";
        infoItemOrder.mIsCheck = true;
        infoItemOrder.mIsEable = false;
        infoItemOrder.mDesc = getString(R.string.order_list_tab_left);
        mOrderListFilterItems.add(infoItemOrder);
        // The label and status entries are added only when auditStatus is non-empty. setItems is
        // called only inside this branch.
        if (null != entityDict.dictInfo.auditStatus && entityDict.dictInfo.auditStatus.size() > 0)
        {
            DictAllDataList infoLabel = new DictAllDataList();
            infoLabel.mDesc = "审核状态";
            infoLabel.mClassType = "-1";
            mOrderListFilterItems.add(infoLabel);
            for (int i = 0; i < entityDict.dictInfo.auditStatus.size(); i++)
            {
                DictAllDataList infoItem = new DictAllDataList();
                infoItem.mClassType = "auditStatus";
                infoItem.mType = entityDict.dictInfo.auditStatus.get(i).type;
                infoItem.mDesc = entityDict.dictInfo.auditStatus.get(i).desc;
                // For user type 1 the entry of type "2" starts checked, matching the default
                // status 2 that initAuditOrderList sends before the dictionary loads. Other types
                // start with the first entry checked.
                if (AuthInfo.getInstance().getAuth().userType == 1)
                {
                    if ("2".equals(infoItem.mType))
                    {
                        infoItem.mIsCheck = true;
                    }
                }
                else
                {
                    if (i == 0)
                    {
                        infoItem.mIsCheck = true;
                    }
                }
                mOrderListFilterItems.add(infoItem);
            }
            mOrderListFilterAdapter.setItems(mOrderListFilterItems);
        }
    }

    /**
     * Rebuilds the rows of mFilterAdapter. Type 1 leaves them empty, and any other type fills them
     * from mAuditOrderStatus. Rows are added without notifying, followed by a single notify at the
     * end.
     */
    private void setFilterData(int type)
    {
        mFilterAdapter.removeAll();
        if (1 == type)
        {
        }
        else
        {
            if (null != mAuditOrderStatus)
            {
                for (EntityDict.Info info : mAuditOrderStatus)
                {
                    OrderListFilterAdapter.OrderFilter filter = new OrderListFilterAdapter.OrderFilter();
                    int status = -1;
                    // A type that does not parse becomes status -1. With mOrderType still at its
                    // default of -1, such a row counts as selected.
                    try
                    {
                        status = Integer.parseInt(info.type);
                    }
                    catch (Exception e)
                    {
                        status = -1;
                    }
                    // Marks the row whose status equals mOrderType. Example: a "type" extra of 3
                    // selects the entry whose type is "3".
                    if (mOrderType == status)
                    {
                        filter.selected = true;
                        if (AuthInfo.getInstance().getAuth().userType == 1)
                        {

                        }
                    }
                    else
                    {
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

    /**
     * Receives every Bundle posted on EventBus. The request that failed is told apart by which key
     * holds an exception.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle)
    {
        // Ends the pull gesture if one is running, and otherwise closes the progress dialog the
        // request may have opened.
        if (mRecyclerView.isRefreshing())
        {
            mRecyclerView.onRefreshComplete();
        }
        else
        {
            mProgressDialogProxy.dismissProgressDialog();
        }
        Exception exception = (Exception) bundle.get("order_audit_list");
        // onPullUpToRefresh advances the page before sending, so a failed load-more steps it back.
        // Example: page 3 fails and the page returns to 2, so the next pull-up asks for 3 again.
        if (REFRESH_BOTTOM == mRefreshType && null != exception)
        {
            mCurrentpage--;
        }
        // Reset for every Bundle, dictionary failures included.
        mRefreshType = REFRESH_NONE;
        if (null != exception)
        {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
        else
        {
            exception = (Exception) bundle.get("order_dict");
            if (null != exception)
            {
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            }
            else
            {
                // This key is looked up only after the list and dictionary keys are empty, and its
                // presence makes the adapter take its pass-error path.
                exception = (Exception) bundle.get("order_audit_pass");
                if (null != exception)
                {
                    mAdapter.passErr();
                }
                else
                {
                    exception = (Exception) bundle.get(GetWaitingApprovalTaskList.class.getSimpleName());
                }
            }
        }
    }

    /**
     * EventBus delivers subclass events to EntityBase subscribers by default, so every posted
     * entity arrives here. The gesture end and dialog dismissal run before the tag check, so they
     * happen for any entity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderListEvent(EntityBase entity)
    {
        if (mRecyclerView.isRefreshing())
        {
            mRecyclerView.onRefreshComplete();
        }
        else
        {
            mProgressDialogProxy.dismissProgressDialog();
        }
        // A pending top refresh clears the rows before the response is applied, so the new page
        // replaces the old list. This happens even when the response reports failure.
        if (REFRESH_TOP == mRefreshType)
        {
            mAdapter.removeAllNoNotifyUI();
        }
        if (null != entity && !TextUtils.isEmpty(entity.requestType) && entity.requestType.equals("https://api.example/client?functionId=getAuditOrderList"))
        {
            if (entity.success)
            {
                // The casts depend on the user type matching the request initData sent. Type 6
                // gets the approval-task entity, 4 and 5 are ignored, and every other type gets
                // the order list entity.
                switch (AuthInfo.getInstance().getAuth().userType)
                {
                    default:
                        EntityOrderList entity1 = (EntityOrderList) entity;
                        if (null != entity1.pageInfo)
                        {
                            mTotalPage = entity1.pageInfo.totalPage;
                            // With a single page, pull-up is turned off so no further page is
                            // asked for.
                            if (1 == mTotalPage)
                            {
                                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                        if (null != entity1.orderList && !entity1.orderList.isEmpty())
                        {
                            mNoDataViewProxy.dismissNoDataView();
                            for (EntityOrderList.Order order : entity1.orderList)
                            {
                                // Rows are handed over without notifying, and one
                                // notifyDataSetChanged follows at the end of the handler.
                                mAdapter.setItemNoNotifyUI(order);
                            }
                        }
                        else
                        {
                            // The empty-state view appears only for an empty first page. An empty
                            // later page leaves the existing rows shown.
                            if (1 == mCurrentpage)
                            {
                                mNoDataViewProxy.setParentView(R.id.order_list_view);
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.order_list_no_data);
                            }
                        }
                        break;
                    case 4:
                        break;
                    case 5:
                        break;
                    case 6:
                        EntityGetWaitingApprovalTaskList entityApprovalTask = (EntityGetWaitingApprovalTaskList) entity;
                        if (null != entityApprovalTask.pageInfo)
                        {
                            mTotalPage = entityApprovalTask.pageInfo.totalPage;
                            if (1 == mTotalPage)
                            {
                                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                        if (null != entityApprovalTask.approvalTaskList && !entityApprovalTask.approvalTaskList.isEmpty())
                        {
                            mNoDataViewProxy.dismissNoDataView();
                            for (EntityGetWaitingApprovalTaskList.ApprovalTask order : entityApprovalTask.approvalTaskList)
                            {
                                mAdapter.setItemNoNotifyUI(order);
                            }
                        }
                        else
                        {
                            if (1 == mCurrentpage)
                            {
                                mNoDataViewProxy.setParentView(R.id.order_list_view);
                                mNoDataViewProxy.showNoDataView();
                                mNoDataViewProxy.setText(R.string.order_list_no_data);
                            }
                        }
                        break;
                }
            }
            else
            {
                // Shows the server's message, and shows the empty state only when no rows remain.
                mMessageProxy.showMessage(false, entity.message);
                if (mAdapter.getItemCount() == 0)
                {
                    mNoDataViewProxy.setParentView(R.id.order_list_view);
                    mNoDataViewProxy.showNoDataView();
                    mNoDataViewProxy.setText(R.string.order_list_no_data);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mRefreshType = REFRESH_NONE;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderDictEvent(EntityDict entity)
    {
        // Acts only when the name returned by TelephoneUtils.getTopActivityName ends with this
        // class name. Otherwise the dictionary event is dropped.
        if (TelephoneUtils.getTopActivityName(this).endsWith("AuditOrderListActivity"))
        {
            if (null != entity && !TextUtils.isEmpty(entity.requestType) && entity.requestType.equals("https://api.example/client?functionId=getDict") && entity.success)
            {
                fillDataDictList(entity);
                // The status panel rows come from the jdOrderState group, while the grid was
                // filled from auditStatus.
                mAuditOrderStatus = entity.dictInfo.jdOrderState;
                setFilterData(2);
            }
            mAdapter.notifyDataSetChanged();
            mRefreshType = REFRESH_NONE;
        }
    }

    /**
     * Handles the result of an audit-pass or approval-task action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderAuditEvent(EntityBase entity)
    {
        if (TelephoneUtils.getTopActivityName(this).endsWith("AuditOrderListActivity"))
        {
            // Both action tags share this handling. Every other EntityBase post seen while this
            // screen is on top, the list responses included, falls through to the else branch and
            // its passErr call.
            if (null != entity && !TextUtils.isEmpty(entity.requestType) && (entity.requestType.equals("https://api.example/client?functionId=orderAuditPass") || entity.requestType.equals("https://api.example/client?functionId=approvalTask")))
            {
                mProgressDialogProxy.dismissProgressDialog();
                if (entity.success)
                {
                    mAdapter.updatePassAudit();
                    // Type 6 only shows the success message and keeps the list as it is. Other
                    // types reload page one through refreshData before the message.
                    if (AuthInfo.getInstance().getAuth().userType == 6)
                    {
                        mMessageProxy.showMessage(true, getString(R.string.audit_order_pass_succ));
                    }
                    else
                    {
                        refreshData();
                        mMessageProxy.showMessage(true, getString(R.string.audit_order_pass));
                    }
                }
                else
                {
                    mAdapter.passErr();
                    // Falls back to the generic failure text when the server sends no message.
                    if (!TextUtils.isEmpty(entity.message))
                        mMessageProxy.showMessage(false, entity.message);
                    else
                        mMessageProxy.showMessage(false, getString(R.string.audit_order_pass_fail));
                }
            }
            else
            {
                mAdapter.passErr();
            }
        }
    }

    /**
     * Each branch reads the visibility of the panel and the previous mTabType before overwriting
     * mTabType. A tap on the same tab while the panel is open closes it, and a tap coming from
     * another tab rebuilds the rows.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.order_list_tab_left:
                if (View.GONE == mFilterFram.getVisibility())
                {
                    mTabRightTxt.setSelected(false);
                    mFilterFram.setVisibility(View.VISIBLE);
                    mTvOk.setVisibility(View.VISIBLE);
                    if (TYPE_TAB_LEFT != mTabType)
                    {
                        setFilterData(1);
                    }
                }
                else
                {
                    if (TYPE_TAB_LEFT == mTabType)
                    {
                        mTabRightTxt.setSelected(false);
                        mTvOk.setVisibility(View.INVISIBLE);
                        mFilterFram.setVisibility(View.GONE);
                    }
                    else
                    {
                        mTabRightTxt.setSelected(false);
                        setFilterData(1);
                    }
                }
                mTabType = TYPE_TAB_LEFT;
                break;
            case R.id.order_list_tab_right:
                if (View.GONE == mFilterFram.getVisibility())
                {
                    // Opening via the right tab shows the highlighted arrow. Closing it switches
                    // back to the down arrow.
                    Drawable nav_down = getResources().getDrawable(R.drawable.price_up_highlight_ora);
                    nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
                    mTabRightTxt.setCompoundDrawables(null, null, nav_down, null);
                    mTvOk.setVisibility(View.VISIBLE);
                    mFilterFram.setVisibility(View.VISIBLE);
                    if (TYPE_TAB_RIGHT != mTabType)
                    {
                        setFilterData(2);
                    }
                }
                else
                {
                    Drawable nav_up = getResources().getDrawable(R.drawable.ic_order_tab_down);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    mTabRightTxt.setCompoundDrawables(null, null, nav_up, null);
                    if (TYPE_TAB_RIGHT == mTabType)
                    {
                        mTabRightTxt.setSelected(false);
                        mFilterFram.setVisibility(View.GONE);
                        mTvOk.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        mTabRightTxt.setSelected(true);
                        setFilterData(2);
                    }
                }
                mTabType = TYPE_TAB_RIGHT;
                break;
            // Works like the right tab but uses a different open-state arrow and leaves the
            // selected state of the text unchanged. In initView this text gets the listener only
            // for user type 1.
            case R.id.order_list_tab_right_txt:
                if (View.GONE == mFilterFram.getVisibility())
                {
                    Drawable nav_down = getResources().getDrawable(R.drawable.ic_order_tab_up2);
                    nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
                    mTabRightTxt.setCompoundDrawables(null, null, nav_down, null);
                    mFilterFram.setVisibility(View.VISIBLE);
                    mTvOk.setVisibility(View.VISIBLE);
                    if (TYPE_TAB_RIGHT != mTabType)
                    {
                        setFilterData(2);
                    }
                }
                else
                {
                    Drawable nav_up = getResources().getDrawable(R.drawable.ic_order_tab_down);
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    mTabRightTxt.setCompoundDrawables(null, null, nav_up, null);
                    if (TYPE_TAB_RIGHT == mTabType)
                    {
                        mFilterFram.setVisibility(View.GONE);
                        mTvOk.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        setFilterData(2);
                    }
                }
                mTabType = TYPE_TAB_RIGHT;
                break;
            case R.id.iv_back:
                finish();
                break;
            // Confirms the grid choice. It resets the arrow and the text colour and closes the
            // panel when the right tab is active, then reloads page one with the dialog shown.
            // initAuditOrderList reads the checked grid item to pick the status.
            case R.id.tv_ok:
                Drawable nav_up1 = getResources().getDrawable(R.drawable.ic_order_tab_down);
                nav_up1.setBounds(0, 0, nav_up1.getMinimumWidth(), nav_up1.getMinimumHeight());
                mTabRightTxt.setCompoundDrawables(null, null, nav_up1, null);
                mTabRightTxt.setTextColor(getResources().getColor(R.color.colorTextDarkBlack));
                if (TYPE_TAB_RIGHT == mTabType)
                {
                    mFilterFram.setVisibility(View.GONE);
                    mTvOk.setVisibility(View.INVISIBLE);
                }
                else
                {
                    setFilterData(2);
                }
                // Same reset as refreshData, except that the dialog is requested here.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions come from mFilterAdapter, so the index matches the rows last built by
        // setFilterData.
        OrderListFilterAdapter.OrderFilter filter = (OrderListFilterAdapter.OrderFilter) mFilterAdapter.items().get(position);
        if (TYPE_TAB_LEFT != mTabType)
        {
            if (TYPE_TAB_RIGHT == mTabType)
            {
                // mOrderType changes only while the right tab is active. It is not part of either
                // request body and only decides which row setFilterData marks next time.
                mOrderType = filter.status;
            }
        }
        mFilterFram.setVisibility(View.GONE);
        mTvOk.setVisibility(View.INVISIBLE);
        Drawable nav_up = getResources().getDrawable(R.drawable.ic_order_tab_down);
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
        mTabRightTxt.setCompoundDrawables(null, null, nav_up, null);
        mFilterAdapter.updateSelector(position);
        refreshData();
    }

    /**
     * Restarts from page one. BOTH restores the pull-up that a single-page response turned off,
     * REFRESH_TOP makes the next response replace the rows, and no dialog is shown.
     */
    private void refreshData()
    {
        mCurrentpage = 1;
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshType = REFRESH_TOP;
        initData(false);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs each time the activity becomes visible, but unregister happens only in
        // onDestroy. EventBus throws if the same subscriber registers twice, so the check is
        // needed.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops event delivery once the activity is destroyed, pairing with the registration in
        // onStart.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 取消订单
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderCancle(EntityBase entity)
    {
        // Reacts only to the cancel-order tag. The dialog closes either way, and the list reloads
        // only on success.
        if (null != entity && !TextUtils.isEmpty(entity.requestType) && entity.requestType.equals("https://api.example/client?functionId=cancelMyOrder"))
        {
            mProgressDialogProxy.dismissProgressDialog();
            if (entity.success)
            {
                refreshData();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request/result code pairs reload the list. The 1002/2001 pair does so only when
        // the returned intent carries a true "result" extra.
        if (1002 == requestCode && 2001 == resultCode)
        {
            if (null != data && data.getBooleanExtra("result", false))
            {
                refreshData();
            }
        }
        else if (3002 == resultCode && 1003 == requestCode)
        {
            refreshData();
        }
        else if (1003 == requestCode && 2001 == resultCode)
        {
            refreshData();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The page-view report is sent only when READ_PHONE_STATE is granted, the same condition
        // onCreate uses for loading.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE))
        {
            JDReportUtil.getInstance().sendPV(AuditOrderListActivity.this, "AuditOrderListActivity");
        }
    }

    /**
     * Connects the pull gestures to the paging state. Pulling down reloads page one, and pulling
     * up requests the next page.
     */
    private class MyRecyclerViewListener implements PullToRefreshBase.OnRefreshListener2
    {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView)
        {
            refreshData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView)
        {
            // More pages load only while the current page is below mTotalPage. Example: on page 2
            // of 2 no request is sent. Before the first response mTotalPage is 0, so pull-up loads
            // nothing.
            if (mCurrentpage < mTotalPage)
            {
                mRefreshType = REFRESH_BOTTOM;
                // The page is advanced before the request so the body carries the new page number;
                // on a request failure onExceptionEvent steps it back.
                mCurrentpage++;
                initData(false);
            }
            else
            {
                // Ends the gesture and leaves only pull-down active, because nothing more can be
                // loaded.
                mRecyclerView.onRefreshComplete();
                mRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }
}
