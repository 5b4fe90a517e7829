/*
 * Adds a request pipeline. Subclasses map integer tags to BaseRequest objects in
 * onRequestCreateByTag; sendHttpRequest caches each request per tag and executes it. The Call
 * callbacks wrap the result with the tag and this instance's PAGE id and post it to EventBus.
 * onEventHttp receives it on the main thread, keeps only its own events, and routes them to
 * main-request or other-request success/failure hooks. The main tag (100 by default) is sent from
 * onCreate when READ_PHONE_STATE is held, and its outcome dismisses the loading dialog and can
 * show the error view; onDestroy cancels cached requests and unregisters from EventBus.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequestGetPage;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.StringUtils;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于上层网络数据获取
 */
public abstract class BaseDataActivity extends BaseSimpleToolBarActivity implements BaseRequest.Callback<EntityBase> {

    private static final String TAG = BaseDataActivity.class.getSimpleName();

    /**
     * Carries either an entity or an exception (the other stays null), plus the request tag and
     * the sender's page id used for filtering.
     */
    public static class EntityBaseWrapper {
        public EntityBaseWrapper(int reqTag, String reqPage, EntityBase entityBase) {
            this.mEntity = entityBase;
            this.reqTag = reqTag;
            this.reqPage = reqPage;
        }

        public EntityBaseWrapper(int reqTag, String reqPage, Exception e) {
            this.exception = e;
            this.reqTag = reqTag;
            this.reqPage = reqPage;
        }

        public EntityBase mEntity;
        public int reqTag;
        public Exception exception;
        public String reqPage;
    }

    /**
     * 集合
     */
    private SparseArray<BaseRequest> mRequestList = new SparseArray<>(2);
    /**
     * The full class name plus the identity hash identifies this instance in EventBus events,
     * because every instance receives every EntityBaseWrapper.
     */
    private final String PAGE = getClass().getName() + "@" + System.identityHashCode(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration precedes the first request so that its result event has a subscriber.
        EventBus.getDefault().register(this);
        // Without the permission no main request is sent; on API 23+ onResume then redirects to
        // FlashActivity.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            sendHttpRequest(getMainRequestTag(), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionsToCheck = new String[]{
                    PermissionUtils.instance().READ_PHONE_STATE
            };
            // 获取需要被请求权限的列表
            for (int i = 0; i < permissionsToCheck.length; i++) {
                if (!PermissionUtils.instance().hasPermission(this, permissionsToCheck[0])) {
                    startActivity(new Intent(this, FlashActivity.class));
                    ActivityStackProxy.popActivities();
                    finishAffinity();
                    break;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The no-data view attaches under getHintViewParentId, R.id.divRoot by default; a subclass
        // whose layout lacks that id overrides it.
        mNoDataViewProxy.setParentView(getHintViewParentId());
    }

    public int getHintViewParentId() {
        return R.id.divRoot;
    }


    /**
     * 网络请求封装，加入根据getRequestByReqTag（onRequestCreateByTag默认返回null）自动缓存的能力
     *
     * @param reqTag  请求id，如果返回null则请求无效
     * @param refresh
     */
    protected final void sendHttpRequest(int reqTag, boolean refresh) {
        // Each tag's BaseRequest is reused across calls, so state kept in it, such as a page
        // number, persists. A null from the factory is cached as null, which get cannot tell from
        // a missing entry, so such a tag asks the factory again on every call.
        if (mRequestList != null) {
            BaseRequest req = mRequestList.get(reqTag);
            if (req == null) {
                req = getRequestByReqTag(reqTag);
                mRequestList.put(reqTag, req);
            }
            // A null request sends nothing and shows no loading dialog.
            if (req != null) {
                onRequestWillSend(reqTag, refresh, req);
                if (req != null) {
                    req.execute(reqTag);
                }
            }
        }
    }

    protected final BaseRequest getRequestByReqTag(int reqTag) {
        BaseRequest result = mRequestList.get(reqTag);
        if (result == null) {
            result = onRequestCreateByTag(reqTag);
            mRequestList.put(reqTag, result);
        }
        return result;
    }

    /**
     * 根据reqTag创建对应的请求，内部会缓存，以加快获取
     *
     * @param reqTag
     * @return 如果返回null，则无法执行请求
     */
    protected BaseRequest onRequestCreateByTag(int reqTag) {
        return null;
    }

    /**
     * By default only refresh calls show the loading dialog, so a call with refresh false (e.g.
     * loading another page) shows none.
     */
    protected boolean isShowLoadingDialog(int reqTag, boolean refresh, BaseRequest req) {
        return refresh;
    }

    protected boolean isShowErrorIfRuqestFail(int reqTag, EntityBase result, Exception e) {
        return true;
    }

    /**
     * 1.展示加载中的提示
     * 2.处理BaseRequestGetPage的页数显示
     *
     * @param reqTag
     * @param refresh
     * @param req
     */
    protected void onRequestWillSend(int reqTag, boolean refresh, BaseRequest req) {
        // Any shown no-data or error view is hidden before each send, so a retry clears the
        // previous error.
        mNoDataViewProxy.dismissNoDataView();
        if (isShowLoadingDialog(reqTag, refresh, req)) {
            mProgressDialogProxy.showProgressDialog(true);
        }
        if (req instanceof BaseRequestGetPage) {
            BaseRequestGetPage reqPage = (BaseRequestGetPage) req;
            // Runs before execute, so the request is sent with the page number already adjusted
            // for refresh.
            reqPage.notifyPageChanged(refresh);// 会自动修改当前页数
        }
    }

    /**
     * 主请求的reqTag
     *
     * @return
     */
    public int getMainRequestTag() {
        return 100;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!checkDestroyed()) {
            // The cast expects the Call's request tag to be the Integer given to execute.
            int reqTag = (Integer) call.request().tag();
            EventBus.getDefault().post(new EntityBaseWrapper(reqTag, PAGE, e));
        }
    }

    @Override
    public void onResponse(Call call, EntityBase response) {
        // Results arriving after destruction, and null responses, are dropped, so no hook fires
        // for them.
        if (!checkDestroyed() && response != null) {
            int reqTag = (Integer) call.request().tag();
            EventBus.getDefault().post(new EntityBaseWrapper(reqTag, PAGE, response));
        }
    }

    /**
     * 用于处理网络异步结果
     *
     * @param response
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventHttp(EntityBaseWrapper response) {
        // Events carrying another page's identifier are ignored.
        if (PAGE.equals(response.reqPage)) {
            int reqTag = -1;
            if (response == null) {
                onHttpFail(reqTag, null, null);
            } else {
                EntityBase entityBase = response.mEntity;
                reqTag = response.reqTag;
                if (entityBase == null) {
                    onHttpFail(reqTag, entityBase, response.exception);
                } else {
                    // A parsed entity whose getSuccess is false counts as a failure, with its
                    // message wrapped in a new Exception; only a successful entity reaches
                    // onHttpSuccess.
                    if (!entityBase.getSuccess()) {
                        onHttpFail(reqTag, entityBase, new Exception(entityBase.message));
                    } else {
                        onHttpSuccess(reqTag, entityBase);
                    }
                }
            }
        }
    }

    /**
     * 无数据提示文案，返回0为不显示
     *
     * @return
     */
    protected int getNoDateTipStringRes() {
        return 0;
    }

    /**
     * 无数据提示图片资源，返回0为不显示
     *
     * @return
     */
    protected int getNoDateTipIconRes() {
        return 0;
    }

    /**
     * 显示自动无数据
     */
    protected void showNoDate() {
        // A string resource of 0 leaves the tip text null; the icon id is passed as-is, with a
        // horizontal padding of 20.
        CharSequence tipString = null;
        int tipsRes = getNoDateTipStringRes();
        if (tipsRes != 0) {
            tipString = BaseApplication.getInstance().getString(tipsRes);
        }
        int tipIcon = getNoDateTipIconRes();
        mNoDataViewProxy.showNoDateViewWithTipsAndHorizontalPadding(20, tipString, tipIcon, false);
    }

    /**
     * 显示错误信息
     *
     * @param tipText      信息
     * @param tipId        信息前的图标id
     * @param isCanRefresh 重新点击标识
     */
    protected void showError(CharSequence tipText, int tipId, boolean isCanRefresh) {
        // Retry clicks are routed to this activity only when isCanRefresh is true.
        mNoDataViewProxy.showNoDateViewWithTips(tipText, tipId, isCanRefresh);
        if (isCanRefresh) {
            mNoDataViewProxy.setOnClickListener(this);
        }
    }

    /**
     * 主请求网络成功
     *
     * @param entityBase
     */
    protected void handleMainHttpSuccess(EntityBase entityBase) {
    }

    /**
     * 主请求网络失败
     *
     * @param entityBase
     * @param t
     */
    protected void handleMainHttpFailed(EntityBase entityBase, Exception t) {
        // Uses the entity's message when there is one, otherwise R.string.loading_error via
        // getSafeString, and shows it with no icon and retry enabled.
        if (isShowErrorIfRuqestFail(getMainRequestTag(), entityBase, t)) {
            String message = null;
            if (entityBase != null) {
                message = entityBase.getMessage();
            }
            showError(StringUtils.getSafeString(message, R.string.loading_error), 0, true);
        }
    }

    protected void handleOtherHttpSuccess(int reqTag, EntityBase entity) {
    }

    protected void handleOtherHttpFailed(int reqTag, EntityBase entity, Exception t) {
    }

    /**
     * Only the main tag dismisses the progress dialog here; for other tags the dialog is left as
     * it is.
     */
    public void onHttpSuccess(int reqTag, EntityBase entity) {
        if (reqTag == getMainRequestTag()) {
            mProgressDialogProxy.dismissProgressDialog();
        }
        if (reqTag == getMainRequestTag()) {
            handleMainHttpSuccess(entity);
        } else {
            handleOtherHttpSuccess(reqTag, entity);
        }
    }

    public void onHttpFail(int reqTag, EntityBase entity, Exception t) {
        if (reqTag == getMainRequestTag()) {
            mProgressDialogProxy.dismissProgressDialog();
        }
        if (reqTag == getMainRequestTag()) {
            handleMainHttpFailed(entity, t);
        } else {
            handleOtherHttpFailed(reqTag, entity, t);
        }
    }

    @Override
    protected boolean handleToolBarRightClick(View v) {
        // Goes back first, then returns the parent's result for the click.
        onBackPressed();
        return super.handleToolBarRightClick(v);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first (stack pop, receiver unregister); cached requests are then
        // cancelled, skipping tags cached as null, and the cache cleared; EventBus unregistration
        // comes last.
        super.onDestroy();
        if (mRequestList != null) {
            for (int i = 0; i < mRequestList.size(); i++) {
                // requests that could not be created are cached as null
                BaseRequest req = mRequestList.valueAt(i);
                if (req != null) {
                    req.cancel();
                }
            }
            mRequestList.clear();
        }
        EventBus.getDefault().unregister(this);
    }
}
