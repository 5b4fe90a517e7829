/*
 * Drives the home screen: it lays out a menu grid and two service-phone entries, checks the user's
 * authorization with the server, and shows badge counts and update prompts. Request callbacks post
 * their results on the EventBus, and the @Subscribe methods receive them on the main thread, so
 * the activity registers in onCreate before any request starts and unregisters in onDestroy. An
 * auth reply is saved, reshapes the grid and sets mIsAuthed and mIsMaster, which then gate and
 * shape the merged stat request behind the cart, message and approval badges. A version check
 * started in onCreate can lead to a forced or a silent download, throttled through shared
 * preferences.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.bean.Auth;
import com.jd.cdyjy.vsp.db.dao.AuthDao;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.CheckUserAuthRequest;
import com.jd.cdyjy.vsp.http.request.GetMergedStatInfoRequest;
import com.jd.cdyjy.vsp.http.request.updateRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityCheckUserAuth;
import com.jd.cdyjy.vsp.json.entity.EntityGetMergedStatInfo;
import com.jd.cdyjy.vsp.json.entity.EntityUpdate;
import com.jd.cdyjy.vsp.ui.adapter.CallAdapter;
import com.jd.cdyjy.vsp.ui.adapter.HomeGridAdapter;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;
import com.jd.cdyjy.vsp.ui.widget.BadgeView;
import com.jd.cdyjy.vsp.ui.widget.MeasuredLineGridView;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.DisplayUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.UploadUtils.NotifierUtils;
import com.jd.cdyjy.vsp.utils.UploadUtils.UpdateUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Home screen activity; also the click listener for the header actions and the two service-phone
 * entries wired in initView.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Non-cancelable dialog shown by update_new while a forced update downloads; it is dismissed
     * and nulled before any replacement so only one is kept.
     */
    private Dialog dialogAlarm;
    private Dialog mUpdateDialog;//版本更新Dialog

    private LinearLayout mHomeRoot;
    private MeasuredLineGridView mMeasuredGridView;
    private HomeGridAdapter mHomeGridAdapter;
    private CheckUserAuthRequest mCheckUserAuth;
    private LinearLayout mServiceLayout;
    private LinearLayout mPurchaseServiceLayout;
    private TextView mPurchaseServiceName;
    private TextView mPurchaseServiceNumber;
    private View mTelSpliterView;
    private LinearLayout mSoldServiceLayout;
    private TextView mSoldServiceName;
    private TextView mSoldServiceNumber;
    /**
     * Set to true only in onAuthEvent; getMergedStatInfoRequest does nothing while it is false, so
     * badges wait for the first successful auth reply.
     */
    private boolean mIsAuthed = false;
    /**
     * True only when the auth reply has menus with pendingOrder set; it decides grid pruning, the
     * extra "auditOrder" stat key, the approve badge and the extra passed to OrderListActivity.
     */
    private boolean mIsMaster = false;//是否是采管

    private LinearLayout mHomeImageView;
    private LinearLayout mHomeContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registering on the EventBus here, before checkUpdate_new runs, means the update result
        // posted from the request callback has a subscriber to reach.
        LogUtils.e(TAG, ">>> onCreate");
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_home);

        EventBus.getDefault().register(this);

        getSupportActionBar().hide();
        initView();

        // The version check starts only when READ_PHONE_STATE is already granted; without it this
        // activity starts no update check at all.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            checkUpdate_new();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e(TAG, ">>> onStart");
    }

    /**
     * 功能:初始化组件
     */
    private void initView() {
        // Finds every view, attaches click listeners only to setting, search and the two service
        // layouts, and seeds both service layouts with default phones from resources so they work
        // before the server replies.
        mHomeRoot = (LinearLayout) findViewById(R.id.home_root);
        mMeasuredGridView = (MeasuredLineGridView) findViewById(R.id.home_gridview);
        mHomeGridAdapter = new HomeGridAdapter(this);
        mMeasuredGridView.setAdapter(mHomeGridAdapter);
        findViewById(R.id.action_setting).setOnClickListener(this);
        findViewById(R.id.action_search).setOnClickListener(this);

        mServiceLayout = (LinearLayout) findViewById(R.id.service_layout);

        mPurchaseServiceLayout = (LinearLayout) findViewById(R.id.purchase_service_layout);
        mPurchaseServiceLayout.setOnClickListener(this);
        mPurchaseServiceName = (TextView) findViewById(R.id.purchase_service_name);
        mPurchaseServiceNumber = (TextView) findViewById(R.id.purchase_service_number);

        mTelSpliterView = (View) findViewById(R.id.home_tel_spliter);

        mSoldServiceLayout = (LinearLayout) findViewById(R.id.sold_service_layout);
        mSoldServiceLayout.setOnClickListener(this);
        mSoldServiceName = (TextView) findViewById(R.id.sold_service_name);
        mSoldServiceNumber = (TextView) findViewById(R.id.sold_service_number);

        // Resets the root scroll to the top before the weights are resized below.
        mHomeRoot.scrollTo(0, 0);
        mHomeImageView = (LinearLayout) findViewById(R.id.home_image);
        mHomeContentView = (LinearLayout) findViewById(R.id.home_content);


        // Two default entries are built from string resources; onClick later picks entry 0 for the
        // purchase layout and entry 1 for the sold layout from whatever list is stored as the tag.
        EntityCheckUserAuth.IndexInfo.ServicePhone servicePhone1 = new EntityCheckUserAuth.IndexInfo.ServicePhone();
        servicePhone1.name = getResources().getString(R.string.home_tel_name_1);
        servicePhone1.phone = getResources().getString(R.string.home_tel_val_1);
        EntityCheckUserAuth.IndexInfo.ServicePhone servicePhone2 = new EntityCheckUserAuth.IndexInfo.ServicePhone();
        servicePhone2.name = getResources().getString(R.string.home_tel_name_2);
        servicePhone2.phone = getResources().getString(R.string.home_tel_val_2);
        ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone> phoneList = new ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone>();
        phoneList.add(servicePhone1);
        phoneList.add(servicePhone2);
        // Both layouts share the same list instance as their tag; onClick copies it before
        // trimming, so the shared list is never changed.
        mPurchaseServiceLayout.setTag(phoneList);
        mSoldServiceLayout.setTag(phoneList);

        // Must run after mHomeImageView and mHomeContentView are assigned above, since
        // resizeWeight sets their layout params.
        resizeWeight();

    }

    /**
     * 功能:检测用户权限
     */
    private void initData(final boolean isQuiet) {
        mCheckUserAuth = new CheckUserAuthRequest(new BaseRequest.Callback<EntityCheckUserAuth>() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, e);
            }

            @Override
            public void onResponse(Call call, EntityCheckUserAuth response) {
                // Replies arriving after the activity is destroyed are dropped entirely, so no
                // message is shown and nothing is posted.
                if (!checkDestroyed()) {
                    if (response != null) {
                        if (response.getSuccess()) {
                            // Resets the grid items as soon as the reply reports success;
                            // onAuthEvent calls initItems again before it prunes the items.
                            mHomeGridAdapter.initItems();
                            if (response.indexInfo != null) {
                                // Handing indexInfo to the EventBus moves its handling to
                                // onAuthEvent on the main thread.
                                EventBus.getDefault().post(response.indexInfo);
                            } else {
                                if (!isQuiet) {
                                    // Messages are wrapped in runOnUiThread so they reach the UI
                                    // on the main thread whatever thread the callback runs on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMessageProxy.showMessage(R.string.notice_check_user_auth_error);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (!isQuiet) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a server-reported failure the server's own message
                                        // text is shown instead of the generic auth error string.
                                        mMessageProxy.showMessage(response.message);
                                    }
                                });
                            }
                        }
                    } else {
                        if (!isQuiet) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMessageProxy.showMessage(R.string.notice_check_user_auth_error);
                                }
                            });
                        }
                    }
                }
            }
        });
        // The body is serialized with the shared Gson instance and the request is tagged with the
        // class's simple name, the same tag onDestroy cancels.
        CheckUserAuthRequest.Body body = new CheckUserAuthRequest.Body();
        body.pin = UserInfo.getInstance().getUser().pin;
        body.indexInfo = true;
        mCheckUserAuth.cookie = UserInfo.getInstance().getUser().a2;
        mCheckUserAuth.body = JGson.instance().gson().toJson(body, CheckUserAuthRequest.Body.class);
        mCheckUserAuth.execute(CheckUserAuthRequest.class.getSimpleName());
    }

    @Override
    public void onNetOn() {
        // Clears the disconnect message shown by onNetOff before the base class handles
        // reconnection.
        mMessageProxy.cancelMessage();
        super.onNetOn();
        if (mNoNetworkViewProxy.isViewShow()) {
            mNoNetworkViewProxy.dismissNoNetworkView();
        }
        // Auth is re-checked after reconnecting, with error messages shown because isQuiet is
        // false.
        if (this != null && !this.isFinishing() && PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            initData(false);
        }
    }

    @Override
    public void onNetOff() {
        // Only shows a message; requests already in flight are left alone.
        mMessageProxy.showMessage(getString(R.string.network_disconnected));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the order and approve entries add extras ("isMaster" and type 2)
        // that the target activities read.
        switch (v.getId()) {
            case R.id.action_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.action_message:
                startActivity(new Intent(this, MessageGroupActivity.class));
                break;
            case R.id.action_mine:
                startActivity(new Intent(this, JinCaiAccountActivity.class));
                break;
            case R.id.action_shoppingcart:
                Intent cartIntent = new Intent();
                cartIntent.setClass(this, ShoppingCartActivity.class);
                startActivity(cartIntent);
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.action_order:
                Intent orderIntent = new Intent(this, OrderListActivity.class);
                orderIntent.putExtra("isMaster", mIsMaster);
                startActivity(orderIntent);
                break;
            case R.id.action_shopping:
                startActivity(new Intent(this, CategoryActivity.class));
                break;
            case R.id.action_approve:
                Intent auditIntent = new Intent(this, AuditOrderListActivity.class);
                auditIntent.putExtra("type", 2);
                startActivity(auditIntent);
                break;
            case R.id.purchase_service_layout:
                // The tag holds the phone list stored in initView or by onAuthEvent; it is copied
                // so trimming below leaves the stored list intact.
                ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone> purchaseList = (ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone>) v.getTag();
                ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone> servicePhones = new ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone>();
                servicePhones.addAll(purchaseList);

                final CallAdapter adapter = new CallAdapter(this);
                if (servicePhones != null && adapter.items() != null) {
                    // Trims the copy down to its first entry, so the purchase dialog lists only
                    // phone 0; for example a list [A, B] becomes [A], and an empty list stays
                    // empty and gives an empty dialog.
                    while (servicePhones.size() > 1) {
                        servicePhones.remove(servicePhones.size() - 1);
                    }
                    adapter.items().addAll(servicePhones);
                    // The cancel handler expects the clicked view's tag to be the Dialog, and the
                    // item handler expects each row's tag to be a CallHolder carrying its
                    // ServicePhone.
                    DialogFactory.showListDialog(this, "", adapter, getString(R.string.dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    }, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CallAdapter.CallHolder holder = (CallAdapter.CallHolder) view.getTag();
                            // Tapping a row opens the dialer with that entry's number through
                            // callPhone.
                            callPhone(holder.mServicePhone.phone);
                        }
                    });
                }

                break;
            case R.id.sold_service_layout:
                ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone> soldList = (ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone>) v.getTag();
                ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone> servicePhones1 = new ArrayList<EntityCheckUserAuth.IndexInfo.ServicePhone>();
                servicePhones1.addAll(soldList);
                final CallAdapter adapter1 = new CallAdapter(this);
                if (servicePhones1 != null && adapter1.items() != null) {
                    // Drops the first entry and then trims to one, so the sold dialog shows phone
                    // 1; [A, B, C] becomes [B, C] and then [B], while a one-entry list [A] keeps
                    // A.
                    if (servicePhones1.size() > 1) {
                        servicePhones1.remove(0);
                    }
                    while (servicePhones1.size() > 1) {
                        servicePhones1.remove(servicePhones1.size() - 1);
                    }
                    adapter1.items().addAll(servicePhones1);

                    DialogFactory.showListDialog(this, "", adapter1, getString(R.string.dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    }, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            CallAdapter.CallHolder holder = (CallAdapter.CallHolder) view.getTag();
                            callPhone(holder.mServicePhone.phone);
                        }
                    });
                }

                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(EntityCheckUserAuth.IndexInfo indexInfo) {
        if (indexInfo != null) {
            Auth auth = new Auth();
            auth.areaInfo = indexInfo.areaInfo;
            auth.nickName = indexInfo.nickName;
            // Menu flags are copied only when menus is present; otherwise those Auth fields keep
            // their defaults.
            if (indexInfo.menus != null) {
                auth.pendingOrder = indexInfo.menus.pendingOrder;
                auth.jingcai = indexInfo.menus.jingcai;
                auth.orderList = indexInfo.menus.orderList;
                auth.pendingApprovalOrder = indexInfo.menus.pendingApprovalOrder;
                auth.adminAllOrder = indexInfo.menus.adminAllOrder;
                auth.approvalRecord = indexInfo.menus.approvalRecord;
            }
            auth.userType = indexInfo.userType;
            if (indexInfo.servicePhone != null) {
                // Only lists of exactly one or two phones are copied into the Auth record; an
                // empty list or one with three or more leaves those fields unset, though the view
                // update below still handles longer lists.
                if (indexInfo.servicePhone.size() == 1) {
                    auth.servicePhoneName1 = indexInfo.servicePhone.get(0).name;
                    auth.servicePhoneNumber1 = indexInfo.servicePhone.get(0).phone;
                } else if (indexInfo.servicePhone.size() == 2) {
                    auth.servicePhoneName1 = indexInfo.servicePhone.get(0).name;
                    auth.servicePhoneNumber1 = indexInfo.servicePhone.get(0).phone;
                    auth.servicePhoneName2 = indexInfo.servicePhone.get(1).name;
                    auth.servicePhoneNumber2 = indexInfo.servicePhone.get(1).phone;
                }
            }
            AuthDao.getInstance().saveAuth(auth);
            // An empty area or nickname leaves the stored address and the push login as they were.
            if (!TextUtils.isEmpty(indexInfo.areaInfo)) {
                SharePreferenceUtil.getInstance().putString("address", indexInfo.areaInfo);
            }
            if (!TextUtils.isEmpty(indexInfo.nickName)) {
                BaseApplication.getInstance().loginPushUser(indexInfo.nickName);
            }
            // initItems restores the full item list before the removals below, so a repeated auth
            // event does not prune an already pruned list.
            mHomeGridAdapter.initItems();
            mHomeGridAdapter.notifyDataSetChanged();

            mIsMaster = indexInfo.menus != null && indexInfo.menus.pendingOrder;
            // userType is read from AuthInfo rather than from indexInfo; users of type 4, 5 and 6
            // keep the full grid, every other type gets pruned.
            if (AuthInfo.getInstance().getAuth().userType != 4 && AuthInfo.getInstance().getAuth().userType != 5 && AuthInfo.getInstance().getAuth().userType != 6) {
                if (!mIsMaster) {
                    // Removals shift later items down, so the index 3 used next points at what was
                    // index 4 before this removal; in a list [a, b, c, d, e], remove(2) leaves [a,
                    // b, d, e] and remove(3) then drops e.
                    mHomeGridAdapter.items().remove(2);
                    //不是采管 没有精采
                    if (indexInfo.menus == null || !indexInfo.menus.jingcai) {
                        mHomeGridAdapter.items().remove(3);
                    }
                    mHomeGridAdapter.notifyDataSetChanged();
                } else { //是采管
                    //没有精采时不显示精采菜单
                    if (indexInfo.menus == null || !indexInfo.menus.jingcai) {
                        // For a master without jingcai only the item at index 4 is removed, with
                        // index 2 kept.
                        mHomeGridAdapter.items().remove(4);
                        mHomeGridAdapter.notifyDataSetChanged();
                    }
                }
            }
            // A null or empty phone list leaves the views and tags as they were; one phone hides
            // the sold entry and its spliter, and two or more fill both entries from phones 0 and
            // 1.
            if (indexInfo.servicePhone != null) {
                if (indexInfo.servicePhone.size() == 1) {
                    mPurchaseServiceName.setText(indexInfo.servicePhone.get(0).name);
                    mPurchaseServiceNumber.setText(indexInfo.servicePhone.get(0).phone);
                    // The server list replaces the default tag; onClick copies it before trimming,
                    // so this list is not changed.
                    mPurchaseServiceLayout.setTag(indexInfo.servicePhone);
                    mTelSpliterView.setVisibility(View.GONE);
                    mSoldServiceLayout.setVisibility(View.GONE);
                } else if (indexInfo.servicePhone.size() > 1) {
                    mPurchaseServiceName.setText(indexInfo.servicePhone.get(0).name);
                    mPurchaseServiceNumber.setText(indexInfo.servicePhone.get(0).phone);
                    mSoldServiceName.setText(indexInfo.servicePhone.get(1).name);
                    mSoldServiceNumber.setText(indexInfo.servicePhone.get(1).phone);
                    mPurchaseServiceLayout.setTag(indexInfo.servicePhone);
                    mSoldServiceLayout.setTag(indexInfo.servicePhone);
                }
            }
            //请求购物车数量
            mIsAuthed = true;

            // mIsAuthed is set just before this call because getMergedStatInfoRequest returns at
            // once while it is false.
            getMergedStatInfoRequest();
        }
    }

    /**
     * Requests cart, message and, by role, approval counts; the reply is always posted on the
     * EventBus tagged with this request's simple name, which onMergedStatInfo checks before
     * updating badges.
     */
    private void getMergedStatInfoRequest() {
        if (mIsAuthed) {
            GetMergedStatInfoRequest getMergedStatInfoRequest = new GetMergedStatInfoRequest(new BaseRequest.Callback<EntityGetMergedStatInfo>() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, e);
                }

                @Override
                public void onResponse(Call call, EntityGetMergedStatInfo response) {
                    // A null reply is replaced by a failure entity carrying the parse-error
                    // message, so a subscriber still gets an event; onMergedStatInfo ignores
                    // unsuccessful ones and leaves the badges unchanged.
                    if (response == null) {
                        response = new EntityGetMergedStatInfo();
                        response.requestType = GetMergedStatInfoRequest.class.getSimpleName();
                        response.success = false;
                        response.message = getString(R.string.json_parse_error);
                        response.code = "0xef";
                        EventBus.getDefault().post(response);
                    } else {
                        response.requestType = GetMergedStatInfoRequest.class.getSimpleName();
                        EventBus.getDefault().post(response);
                    }
                }
            });
            GetMergedStatInfoRequest.Body body = new GetMergedStatInfoRequest.Body();
            // The stat keys depend on role: "cart" and "message" always, "unApprovalOrder" for
            // userType 6 and "auditOrder" for masters, so a master of type 6 asks for all four.
            body.statInfo = new ArrayList<String>();
            body.statInfo.add("cart");
            body.statInfo.add("message");
            if (AuthInfo.getInstance().getAuth().userType == 6) {
                body.statInfo.add("unApprovalOrder");
            }
            if (mIsMaster) {
                body.statInfo.add("auditOrder");
            }
            getMergedStatInfoRequest.cookie = UserInfo.getInstance().getUser().a2;
            getMergedStatInfoRequest.body = JGson.instance().gson().toJson(body);
            getMergedStatInfoRequest.execute(GetMergedStatInfoRequest.class.getSimpleName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMergedStatInfo(EntityGetMergedStatInfo response) {
        // Both posting paths in getMergedStatInfoRequest set requestType, and this check filters
        // out EntityGetMergedStatInfo events posted for other requests.
        if (response.requestType.equals(GetMergedStatInfoRequest.class.getSimpleName())) {
            if (response.success) {
                BadgeView cartView = ((BadgeView) findViewById(R.id.action_shoppingcart).findViewById(R.id.home_indicator));
                BadgeView messageView = ((BadgeView) findViewById(R.id.action_message).findViewById(R.id.home_indicator));
                if (response.cartInfo != null) {
                    if (response.cartInfo.totalProductNum > 0) {
                        try {
                            // The count is turned into a string and parsed back before testing it
                            // again; any exception there is logged and the cart badge keeps its
                            // previous state.
                            String tNum = String.valueOf(response.cartInfo.totalProductNum);
                            int totalNum = Integer.parseInt(tNum);
                            if (totalNum > 0) {
                                cartView.setText(String.valueOf(response.cartInfo.totalProductNum));
                                cartView.show();
                            } else {
                                cartView.hide();
                            }
                        } catch (Exception exp) {
                            LogUtils.e(TAG, "------ onMergedStatInfo() ------", exp);
                        }
                    } else {
                        cartView.hide();
                    }
                } else {
                    cartView.hide();
                }

                if (response.msgStatInfo != null) {
                    if (response.msgStatInfo.unreadTotal > 0) {
                        messageView.setText(String.valueOf(response.msgStatInfo.unreadTotal));
                        messageView.show();
                    } else {
                        messageView.hide();
                    }
                } else {
                    messageView.hide();
                }
                //待审批订单入口 用户类型为6  显示未审批数量
                if (AuthInfo.getInstance() != null && AuthInfo.getInstance().getAuth() != null) {
                    if (AuthInfo.getInstance().getAuth().userType == 6) {
                        BadgeView auditView = ((BadgeView) findViewById(R.id.action_approve).findViewById(R.id.home_indicator));
                        if (response.unApprovalOrderInfo != null) {
                            if (response.unApprovalOrderInfo.unApprovalTotal > 0) {
                                auditView.setText(String.valueOf(response.unApprovalOrderInfo.unApprovalTotal));
                                auditView.show();
                            } else {
                                auditView.hide();
                            }
                        } else {
                            auditView.hide();
                        }
                    }
                }
                if (mIsMaster) {
                    BadgeView approveOrderView = ((BadgeView) findViewById(R.id.action_approve).findViewById(R.id.home_indicator));
                    if (response.auditOrderInfo != null) {
                        if (response.auditOrderInfo.notAuditOrder > 0) {
                            approveOrderView.setText(String.valueOf(response.auditOrderInfo.notAuditOrder));
                            approveOrderView.show();
                        } else {
                            approveOrderView.hide();
                        }
                    } else {
                        approveOrderView.hide();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any pending stat request is cancelled by its tag before a new one is issued, so at most
        // one started here is in flight.
        BaseRequest.cancel(GetMergedStatInfoRequest.class.getSimpleName());
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // The stat request runs before the auth check, so on the first resume it does nothing
            // while mIsAuthed is false; the auth reply then triggers it from onAuthEvent.
            getMergedStatInfoRequest();
            // Re-checks auth quietly on each resume, refreshing the grid, phones and badges
            // without showing error messages.
            initData(true);
            JDReportUtil.getInstance().sendPV(this, "HomeActivity");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        mProgressDialogProxy.dismissProgressDialog();
        Exception exception = (Exception) bundle.get(updateRequest.class.getSimpleName());
        if (exception != null) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(EntityUpdate entity) {
        // Matches only entities whose requestType equals the tag checkUpdate_new builds from the
        // same string plus SettingActivity's simple name, so both places must build it the same
        // way.
        if (entity != null && !TextUtils.isEmpty(entity.requestType)
                && entity.requestType.equals("https://gateway.example/client?functionId=checkLatestVersion"
                + SettingActivity.class.getSimpleName())) {
            mProgressDialogProxy.dismissProgressDialog();
            if (entity.success && entity.latestVersion != null) {
                // An update goes ahead only on success, with latestVersion present and needUpdate
                // set, and then passes through the storage permission check first.
                if (entity.latestVersion.needUpdate) {
                    update_new_permission(entity);
                }
            }
        }
    }

    private void update(EntityUpdate.LastVersion lastVersion) {
        // Opens the version's update URL in whatever app handles ACTION_VIEW for it.
        showBrowser(this, lastVersion.updateUrl);
    }

    /**
     * Static so any Context can open a URL; a failure to start the activity, such as no app
     * handling the intent, is logged and swallowed.
     */
    public static void showBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception exp) {
            LogUtils.e(TAG, exp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the EventBus and cancels the auth request by its tag, so no further
        // events reach this activity.
        EventBus.getDefault().unregister(this);
        CheckUserAuthRequest.cancel(CheckUserAuthRequest.class.getSimpleName());
    }

    private void checkUpdate_new() {
        // Starts the version check; failures become a Bundle for onExceptionEvent, and replies,
        // including a failure entity built for a null reply, are tagged for onUpdateEvent and
        // posted on the EventBus.
        updateRequest request = new updateRequest(new BaseRequest.Callback<EntityUpdate>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(updateRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityUpdate response) {
                if (response != null) {
                    response.requestType = "https://gateway.example/client?functionId=checkLatestVersion"
                            + SettingActivity.class.getSimpleName();
                    EventBus.getDefault().post(response);
                } else {
                    // A null reply is turned into a failure entity with the parse-error message;
                    // onUpdateEvent still dismisses the progress dialog for it but starts no
                    // update.
                    EntityUpdate updateResponseData = new EntityUpdate();
                    updateResponseData.code = "0xef";
                    updateResponseData.message = getString(R.string.json_parse_error);
                    updateResponseData.success = false;
                    updateResponseData.requestType = "https://gateway.example/client?functionId=checkLatestVersion"
                            + SettingActivity.class.getSimpleName();
                    EventBus.getDefault().post(updateResponseData);
                }
            }
        });
        updateRequest.Body body = new updateRequest.Body();
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute();
    }

    /**
     * Acts on a version that needs updating: a forced update starts the download or shows a
     * blocking dialog, while a normal update downloads silently, either at once after a fresh
     * start or at most once per interval otherwise. Callers pass a non-null response whose
     * latestVersion is set, because the non-forced branch reads response.latestVersion without a
     * null check.
     */
    private void update_new(EntityUpdate response) {
        if (response != null && response.latestVersion != null && response.latestVersion.forceUpdate) {
            // If the notifier reports a background download, or forced download is off, the
            // download starts directly and any blocking dialog is removed first.
            if (NotifierUtils.getInst(this).isDownloadBackground || !NotifierUtils.getInst(this).isForceDownload) {
                if (null != dialogAlarm) {
                    dialogAlarm.dismiss();
                    dialogAlarm = null;
                }
                UpdateUtils.getInst().download(this, response.latestVersion);
            } else {
                // Otherwise the blocking dialog is shown unless the stored download status tag
                // equals 3; its button and its cancel both clear the activity stack except home
                // and show the launcher.
                if (SharePreferenceUtil.getInstance().getInt("download_apk_status_tag") != 3) {
                    if (null != dialogAlarm) {
                        dialogAlarm.dismiss();
                        dialogAlarm = null;
                    }
                    dialogAlarm = DialogFactory.showDialogCantCancelable(this, getString(R.string.dialog_alarm_tip_title),
                            getString(R.string.dialog_alarm_tip_msg_downloading),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogAlarm.dismiss();
                                    ActivityStackProxy.popActivitiesWithoutHome();
                                    UIHelper.showLauncher(HomeActivity.this);
                                }
                            },
                            getString(R.string.dialog_alarm_tip_ok_btn)
                    );
                    dialogAlarm.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            ActivityStackProxy.popActivitiesWithoutHome();
                            UIHelper.showLauncher(HomeActivity.this);
                        }
                    });
                }
            }
        } else {
            // "app_is_start" defaults to false; when it is true the download starts at once and
            // the time is recorded, otherwise the recorded time throttles it.
            boolean isFirstStart = SharePreferenceUtil.getInstance().getBoolean("app_is_start", false);
            if (!isFirstStart) {
                if (null != response.latestVersion) {
                    long update_record = SharePreferenceUtil.getInstance().getLong("update_record");
                    // at most one silent download every 12 hours
                    if (System.currentTimeMillis() - update_record > 43200000L) {
                        SharePreferenceUtil.getInstance().putLong("update_record", System.currentTimeMillis());
                        UpdateUtils.getInst().download(this, response.latestVersion);
                    }
                }
            } else {
                if (null != response.latestVersion) {
                    SharePreferenceUtil.getInstance().putLong("update_record", System.currentTimeMillis());
                    UpdateUtils.getInst().download(this, response.latestVersion);
                }
            }
            // The flag is cleared after every non-forced check, so only the first check after it
            // was set downloads without the throttle.
            SharePreferenceUtil.getInstance().putBoolean("app_is_start", false);
        }
    }

    /**
     * Splits the vertical space between the image and the content by LinearLayout weight, chosen
     * from the screen height band; each band's upper bound is inclusive. A 1080 height gives 9:11,
     * so the image gets 9/20 of the height; a 1000 height gives 6:13, about 32 percent; a height
     * of zero or below falls to the even 10:10 split.
     */
    private void resizeWeight() {
        try {
            LogUtils.i(TAG, "------ initView() ------"
                    + (",density=" + DisplayUtils.getDensity()
                    + ",ScreenHeight=" + DisplayUtils.getScreenHeight()
                    + ",ScreenWidth=" + DisplayUtils.getScreenWidth()));

            int screenHeight = DisplayUtils.getScreenHeight();
            if (0 < screenHeight && screenHeight <= 1000) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 6));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 13));
            } else if (1000 < screenHeight && screenHeight <= 1100) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 9));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 11));
            } else if (1100 < screenHeight && screenHeight <= 1220) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 8));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 12));
            } else if (1220 < screenHeight && screenHeight <= 1500) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 9));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 11));
            } else if (1500 < screenHeight && screenHeight <= 1900) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 8));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 12));
            } else if (1900 < screenHeight && screenHeight <= 2600) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 9));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 11));
            } else if (2600 < screenHeight) {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 9));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 11));
            } else {
                mHomeImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 10));
                mHomeContentView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 10));
            }
        } catch (Exception exp) {
        }
    }

    private void update_new_permission(EntityUpdate updateResponseData) {
        // From API 23 on, storage permission must be granted before update_new runs; when it is
        // missing only the permission dialog is shown and update_new is not called from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isRegist = PermissionUtils.instance().hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!isRegist) {
                PermissionUtils.instance().showPermissionDialog(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, false);
            } else {
                update_new(updateResponseData);
            }
        } else {
            update_new(updateResponseData);
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call; a failure to
     * start the dialer is logged, and an empty number shows a message instead.
     */
    private void callPhone(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intentphone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            // FLAG_ACTIVITY_NEW_TASK starts the dialer in a new task.
            intentphone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intentphone);
            } catch (Exception e) {
                Log.e(TAG, "------ callPhone() ------", e);
            }
        } else {
            mMessageProxy.showMessage("电话号码为空");
        }
    }
}
