/*
 * Shows the signed-in user's consignee address list and lets the user add an address, pull to
 * refresh, or stage one for settlement. Network callbacks never touch views; they post their
 * result to EventBus, and the main-thread @Subscribe methods route each event by its requestType
 * string (or, for failures, by the Bundle key) before updating the list, the empty and no-network
 * views and the progress dialog. The activity registers on EventBus in onStart and unregisters in
 * onStop, so replies posted while it is stopped are not delivered to it. When a trade model was
 * passed in, closeActivity returns result 3001 and finishes; otherwise the screen stays open.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.AddressListRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.StageSettlementInfoRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityAddressList;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.ui.adapter.AddressAdapter;
import com.jd.cdyjy.vsp.ui.widget.DividerItemDecoration;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddressManageActivity extends BaseActivity {
    /**
     * -1 means the "tradeModel" extra was missing or not a number; any other value makes
     * goAddAddress forward it and lets closeActivity end the screen with result 3001.
     */
    int mTradeModel;
    PullToRefreshRecyclerView mAddressList;
    AddressAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_address_manage);
        if (getIntent() != null) {
            try {
                // The extra is read as a string and parsed, so a missing extra (null) or text such
                // as "abc" throws and falls to -1.
                mTradeModel = Integer.parseInt(getIntent().getStringExtra("tradeModel"));
            } catch (Exception e) {
                mTradeModel = -1;
            }
        }
        initToolbar();
        initView();
        //检测权限
        if (PermissionUtils.instance().hasPermission(this,
                Manifest.permission.READ_PHONE_STATE)) {
            // The first load runs only if READ_PHONE_STATE is already granted; isGoAdd true means
            // an empty list opens the add screen rather than closing.
            initData(true, true);
        }
    }

    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setBackgroundResource(android.R.color.white);

        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        // The custom title's left offset is only known after layout, so the margin is set from a
        // one-shot global layout listener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customNav = toolbar.findViewById(R.id.title_layout);
                int left = customNav.getLeft();
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) customNav.getLayoutParams();
                // Copying the left offset into the right margin leaves equal space on both sides
                // so the title sits centred; a title pushed 48px in by the navigation icon gets a
                // 48px right margin.
                lp.rightMargin = left;

                TextView tvTitle = (TextView) findViewById(R.id.title);
                tvTitle.setText(R.string.title_activity_address_manage);

                // Removed after the first pass so the margin is not recomputed on every later
                // layout.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            }

        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    public int getTradeModel() {
        return mTradeModel;
    }

    private void initView() {
        mAddressList = (PullToRefreshRecyclerView) findViewById(R.id.address_list);
        mAddressList.getRefreshableView().addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.driver_recycleview_10dp)));
        mAddressList.getRefreshableView().setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AddressAdapter(this);
        mAddressList.getRefreshableView().setAdapter(mAdapter);

        //add address
        findViewById(R.id.action_aad_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAddAddress();
            }
        });

        mAddressList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull refresh shows no dialog and passes isGoAdd false, so an empty list closes
                // the screen (when a trade model is set) instead of opening the add screen.
                initData(false, false);
            }
        });
    }

    private void goAddAddress() {
        Intent intent = new Intent(AddressManageActivity.this, AddressEditActivity.class);
        intent.putExtra("type", AddressEditActivity.EDIT_TYPE_ADD);
        if (-1 != mTradeModel) {
            intent.putExtra("tradeModel", mTradeModel);
        }
        // Request code 4000 is matched in onActivityResult, where RESULT_OK leads to
        // closeActivity.
        startActivityForResult(intent, 4000);
    }

    /**
     * isGoAdd is carried on the response entity to onAddressListEvent; isShowDialog only decides
     * whether the dialog is shown, and onAddressListEvent or onExceptionEvent dismisses it.
     */
    private void initData(final boolean isGoAdd, boolean isShowDialog) {
        AddressListRequest request = new AddressListRequest(new BaseRequest.Callback<EntityAddressList>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                // The "AddressList" key is the first one onExceptionEvent checks, and it is the
                // only failure that shows the no-network view.
                bundle.putSerializable("AddressList", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityAddressList response) {
                // A null response is swapped for a failed entity so the subscriber still runs,
                // dismisses the dialog and shows the no-network view.
                if (null == response) {
                    response = new EntityAddressList();
                    response.success = false;
                }
                // This tag must equal the string compared in onAddressListEvent, or the reply is
                // ignored.
                response.requestType = "https://gw-ka.jd.com/client?functionId=getAddress";
                response.isGoAdd = isGoAdd;
                EventBus.getDefault().post(response);
            }
        });
        AddressListRequest.Body body = new AddressListRequest.Body();
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute();
        if (isShowDialog) {
            mProgressDialogProxy.showProgressDialog(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressListEvent(EntityAddressList entity) {
        // Other EntityAddressList posts are ignored unless they carry exactly the address-list
        // tag.
        if (null != entity && !TextUtils.isEmpty(entity.requestType) && entity.requestType.equals("https://gw-ka.jd.com/client?functionId=getAddress")) {
            mProgressDialogProxy.dismissProgressDialog();
            if (mAddressList.isRefreshing()) {
                mAddressList.onRefreshComplete();
            }
            if (entity.success) {
                if (null != entity.consigneeAddressList) {
                    mNoDataViewProxy.dismissNoDataView();
                    mNoNetworkViewProxy.dismissNoNetworkView();
                    mAdapter.setItems(entity.consigneeAddressList);
                    // A successful but empty list either opens the add screen (first load) or
                    // closes via closeActivity, which does nothing when no trade model was given.
                    if (entity.consigneeAddressList.isEmpty()) {
                        if (entity.isGoAdd) {
                            goAddAddress();
                        } else {
                            closeActivity(true);
                        }
                    }
                } else {
                    // Success without a list shows the no-data view; the list and the no-network
                    // view are left as they were.
                    mNoDataViewProxy.showNoDataView();
                }
            } else {
                mNoNetworkViewProxy.showNoNetworkView();
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle data) {
        // The dialog is dismissed for every Bundle event, whichever key it carries.
        mProgressDialogProxy.dismissProgressDialog();
        // Keys are tried in order "AddressList", "defaultAddress", then the
        // StageSettlementInfoRequest simple name; only the first also stops the refresh and shows
        // the no-network view.
        Exception e = (Exception) data.get("AddressList");
        if (null != e) {
            if (mAddressList.isRefreshing()) {
                mAddressList.onRefreshComplete();
            }
            mNoNetworkViewProxy.showNoNetworkView();
        } else {
            e = (Exception) data.get("defaultAddress");
            if (null != e) {
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            } else {
                e = (Exception) data.get(StageSettlementInfoRequest.class.getSimpleName());
                if (null != e) {
                    mMessageProxy.showMessage(false, R.string.tips_response_error);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDefaultAddressEvent(EntityBase entity) {
        // On a successful default-address reply the adapter's default mark is refreshed before
        // closeActivity runs; failures only dismiss the dialog.
        if (null != entity && !TextUtils.isEmpty(entity.requestType) && entity.requestType.equals("https://gateway.example/client?functionId=defaultAddress")) {
            mProgressDialogProxy.dismissProgressDialog();
            if (entity.success) {
                //通知刷新界面
                mAdapter.refreshDefault();
                closeActivity(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelAddressEvent(EntityBase entity) {
        // A successful delete reloads the list with a dialog, which stays up until the reload
        // answers, and sets RESULT_OK so the caller learns the list changed.
        if (!TextUtils.isEmpty(entity.requestType) && entity.requestType.equals("https://gateway.example/client?functionId=delAddress")) {
            if (entity.success) {
                initData(false, true);
                setResult(Activity.RESULT_OK);
            } else {
                mProgressDialogProxy.dismissProgressDialog();
                if (!TextUtils.isEmpty(entity.message)) {
                    mMessageProxy.showMessage(false, entity.message);
                } else {
                    mMessageProxy.showMessage(false, getString(R.string.del_address_fail));
                }
            }
        }
    }

    /**
     * Stages the chosen address id for settlement; both the success tag and the failure Bundle key
     * are the request's simple class name, which onStageAddressEvent and onExceptionEvent match.
     */
    public void stageAddress(int addressId) {
        StageSettlementInfoRequest request = new StageSettlementInfoRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(StageSettlementInfoRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                if (null == response) {
                    response = new EntityBase();
                    response.success = false;
                }
                response.requestType = StageSettlementInfoRequest.class.getSimpleName();
                EventBus.getDefault().post(response);
            }
        });
        StageSettlementInfoRequest.Body requestBody = new StageSettlementInfoRequest.Body();
        Intent intent = getIntent();
        if (intent != null) {
            // The raw string extra is sent, not the parsed mTradeModel.
            requestBody.tradeModel = intent.getStringExtra("tradeModel");
        }
        requestBody.addressInfo = new StageSettlementInfoRequest.Body.AddressInfo();
        requestBody.addressInfo.receiverId = addressId;

        request.body = JGson.instance().gson().toJson(requestBody);
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute(StageSettlementInfoRequest.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStageAddressEvent(EntityBase response) {
        // Success returns RESULT_OK and finishes; failure keeps the screen open with an error
        // message.
        if (response != null && response.requestType.equals(StageSettlementInfoRequest.class.getSimpleName())) {
            if (response.success) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check guards repeated
        // onStart calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 1001, result 2002 closes the screen and RESULT_OK reloads the list, each
        // only when "update_result" is true.
        if (1001 == requestCode && 2002 == resultCode) {
            if (null != data && data.getBooleanExtra("update_result", false)) {
                closeActivity(true);
            } //更新地址响应
        } else if (1001 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data && data.getBooleanExtra("update_result", false)) {
                initData(false, true);
                setResult(Activity.RESULT_OK);
            }
        } else if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            closeActivity(true);
        }
    }

    /**
     * When mTradeModel is -1 the method does nothing and the screen stays open; otherwise bChange
     * travels back as "change" with result code 3001.
     */
    private void closeActivity(boolean bChange) {
        if (mTradeModel != -1) {
            Intent intent = new Intent();
            intent.putExtra("change", bChange);
            setResult(3001, intent);
            finish();
        }
    }

}
