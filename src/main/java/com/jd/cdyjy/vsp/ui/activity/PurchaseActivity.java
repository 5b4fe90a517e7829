/*
 * Loads a list of extra purchase fields for a trade model, shows one editable row per field, and
 * sends the entered values back to the server. Each request's callback does not touch the UI. It
 * posts a result entity, or a Bundle holding the exception, to EventBus, and the main-thread
 * subscribers pick out their own results by requestType or Bundle key. Each row carries its
 * ExtendInfo as its view tag, so submission can read the keys back from the views. A successful
 * save returns RESULT_OK and closes the screen.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.GetExtendInfoPageRequest;
import com.jd.cdyjy.vsp.http.request.StageSettlementInfoRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetExtendInfoPage;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 采购明细
 */
public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds one inflated item_purchase row per field, in server order, each tagged with its
     * ExtendInfo.
     */
    private LinearLayout mPurchaseContainer;
    /**
     * Stays hidden until a non-empty field list arrives, so an empty form cannot be submitted.
     */
    private TextView mPurchaseSave;
    /**
     * Holds the most recent non-empty field list received.
     */
    private ArrayList<EntityGetExtendInfoPage.ExtendInfo> mExtendInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_purchase);
        // Registered before any request starts so posted results can reach the subscribers below;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initToolbar();
        initView();
        // A fetch starts here only when READ_PHONE_STATE is already granted; otherwise onCreate
        // sends no request.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            getExtendInfoPage();
        }
    }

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
        // The custom title's left offset is only known after layout, so the margin is adjusted in
        // a layout listener.
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                int x = customView.getLeft();
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
                // Mirroring the left offset into the right margin centres the title, e.g. a left
                // of 48px gives a rightMargin of 48px.
                layoutParams.rightMargin = x;
                ((TextView)findViewById(R.id.title)).setText(R.string.title_activity_purchase);
                // Removing the listener makes the adjustment run once instead of on every later
                // layout pass.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

        });
    }

    private void initView() {
        mPurchaseContainer = (LinearLayout) findViewById(R.id.purchase_container);
        mPurchaseSave = (TextView) findViewById(R.id.purchase_save);
        mPurchaseSave.setOnClickListener(this);
        mPurchaseSave.setVisibility(View.GONE);
    }

    /**
     * 获取采购信息
     */
    private void getExtendInfoPage() {
        // Both callbacks only post events; the EventBus subscribers update the UI on the main
        // thread.
        GetExtendInfoPageRequest getExtendInfoPageRequest = new GetExtendInfoPageRequest(new BaseRequest.Callback<EntityGetExtendInfoPage>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                // The exception is keyed by the request's class name so onExceptionEvent can tell
                // a fetch failure from a save failure.
                bundle.putSerializable(GetExtendInfoPageRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityGetExtendInfoPage response) {
                // A null response is replaced by a failed entity carrying the parse-error message,
                // so the subscriber still runs and dismisses the progress dialog.
                if (response == null) {
                    EntityGetExtendInfoPage entityGetExtendInfoPage = new EntityGetExtendInfoPage();
                    entityGetExtendInfoPage.success = false;
                    entityGetExtendInfoPage.code = "0xef";
                    entityGetExtendInfoPage.message = getString(R.string.json_parse_error);
                    entityGetExtendInfoPage.requestType = GetExtendInfoPageRequest.class.getSimpleName();
                    EventBus.getDefault().post(entityGetExtendInfoPage);
                } else {
                    // Stamping requestType lets each subscriber ignore results that belong to the
                    // other request.
                    response.requestType = GetExtendInfoPageRequest.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }
            }
        });

        GetExtendInfoPageRequest.Body body = new GetExtendInfoPageRequest.Body();
        if (getIntent() != null) {
            // Left null when the extra is missing; the same value is sent again on save.
            body.tradeModel  = getIntent().getStringExtra("tradeModel");
        }
        getExtendInfoPageRequest.body = JGson.instance().gson().toJson(body);
        getExtendInfoPageRequest.cookie = UserInfo.getInstance().getUser().a2;
        // This tag is the one onDestroy passes to BaseRequest.cancel.
        getExtendInfoPageRequest.execute(GetExtendInfoPageRequest.class.getSimpleName());
        // Dismissed by onGetExtendInfoEvent or onExceptionEvent when the result arrives.
        mProgressDialogProxy.showProgressDialog(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExtendInfoEvent(final EntityGetExtendInfoPage response) {
        if (response.requestType.equals(GetExtendInfoPageRequest.class.getSimpleName())) {
            mProgressDialogProxy.dismissProgressDialog();
            if (response.success) {
                // A null or empty list falls through to the no-data view, the same as a failed
                // response.
                if (response.extendInfo != null && response.extendInfo.size() > 0) {
                    if (mNoDataViewProxy.isViewShow()) {
                        mNoDataViewProxy.dismissNoDataView();
                    }
                    mPurchaseSave.setVisibility(View.VISIBLE);
                    mExtendInfo = response.extendInfo;
                    for (int i=0; i<response.extendInfo.size(); i++) {
                        EntityGetExtendInfoPage.ExtendInfo extendInfo = response.extendInfo.get(i);
                        LinearLayout purchaseLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_purchase, mPurchaseContainer, false);
                        // The tag links the row to its key and required flag for SubmitExtendInfo.
                        purchaseLayout.setTag(extendInfo);
                        TextView name = (TextView) purchaseLayout.findViewById(R.id.purchase_key);
                        EditText value = (EditText) purchaseLayout.findViewById(R.id.purchase_value);
                        name.setText(extendInfo.name + ": ");
                        value.setText(extendInfo.defValue);
                        // setMaxEms limits the field's width in ems, using the server's maxLength
                        // as the value.
                        value.setMaxEms(extendInfo.maxLength);
                        mPurchaseContainer.addView(purchaseLayout);
                    }
                } else {
                    // The isViewShow guard keeps an already shown no-data view from being set up
                    // again. Its reload click calls getExtendInfoPage again.
                    if (!mNoDataViewProxy.isViewShow()) {
                        mNoDataViewProxy.showNoDataView();
                        mNoDataViewProxy.setText(R.string.tips_no_purchase_information);
                        mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                        mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getExtendInfoPage();
                            }
                        });
                    }
                }
            } else {
                // A response with success false shows the same reloadable no-data view as an empty
                // list.
                if (!mNoDataViewProxy.isViewShow()) {
                    mNoDataViewProxy.showNoDataView();
                    mNoDataViewProxy.setText(R.string.tips_no_purchase_information);
                    mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                    mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getExtendInfoPage();
                        }
                    });
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        mProgressDialogProxy.dismissProgressDialog();
        // The Bundle key shows which request failed: a fetch failure also offers a reload, and a
        // save failure only shows a message.
        Exception e = (Exception) bundle.getSerializable(GetExtendInfoPageRequest.class.getSimpleName());
        if (e != null) {
            mMessageProxy.showMessage(false, R.string.tips_response_content_null);
            if (!mNoDataViewProxy.isViewShow()) {
                mNoDataViewProxy.showNoDataView();
                mNoDataViewProxy.setText(R.string.tips_no_purchase_information);
                mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getExtendInfoPage();
                    }
                });
            }
        } else {
            e = (Exception) bundle.getSerializable(StageSettlementInfoRequest.class.getSimpleName());
            if (e != null) {
                mMessageProxy.showMessage(false, R.string.tips_response_error);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The save button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.purchase_save:
                SubmitExtendInfo();
                break;
            default:
                break;
        }
    }

    private void SubmitExtendInfo() {
        StageSettlementInfoRequest stageSettlementInfoRequest = new StageSettlementInfoRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(StageSettlementInfoRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                if (response == null) {
                    EntityBase entityBase = new EntityBase();
                    entityBase.success = false;
                    entityBase.requestType = StageSettlementInfoRequest.class.getSimpleName();
                    entityBase.code = "0xef";
                    entityBase.message = getString(R.string.json_parse_error);
                    EventBus.getDefault().post(entityBase);
                } else {
                    response.requestType = StageSettlementInfoRequest.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }
            }
        });

        StageSettlementInfoRequest.Body body = new StageSettlementInfoRequest.Body();
        body.extAttr = new HashMap<>();
        // Rows are read in order. The first required field that is empty shows its name in a
        // message and returns before execute, so nothing is sent.
        for (int i=0; i<mPurchaseContainer.getChildCount(); i++) {
            LinearLayout purchaseLayout = (LinearLayout) mPurchaseContainer.getChildAt(i);
            EditText value = (EditText) purchaseLayout.findViewById(R.id.purchase_value);
            EntityGetExtendInfoPage.ExtendInfo extendInfo = (EntityGetExtendInfoPage.ExtendInfo) purchaseLayout.getTag();
            String key = extendInfo.key;
            String text = value.getText().toString();
            // Optional fields are sent even when empty, as empty strings.
            if (extendInfo.must && TextUtils.isEmpty(text)) {
                mMessageProxy.showMessage(extendInfo.name + "不能为空");
                return;
            }
            // Rows with the same key overwrite each other, so the last row's text wins.
            body.extAttr.put(key, text);
        }
        if (getIntent() != null) {
            body.tradeModel  = getIntent().getStringExtra("tradeModel");
        }
        stageSettlementInfoRequest.body = JGson.instance().gson().toJson(body);
        stageSettlementInfoRequest.cookie = UserInfo.getInstance().getUser().a2;
        // This tag matches the cancel call in onDestroy and the Bundle key used by
        // onExceptionEvent.
        stageSettlementInfoRequest.execute(StageSettlementInfoRequest.class.getSimpleName());
        mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * Besides the request check inside, the dialog is dismissed only for save results.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEntitiyBaseEvent(EntityBase response) {
        if (response.requestType.equals(StageSettlementInfoRequest.class.getSimpleName())) {
            mProgressDialogProxy.dismissProgressDialog();
            if (response.success) {
                // RESULT_OK tells the calling screen that the values were saved. On failure the
                // screen stays open and keeps the entered text for a retry.
                setResult(RESULT_OK);
                finish();
            } else {
                mMessageProxy.showMessage(false, R.string.tips_purchase_save_failed);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // In-flight requests are cancelled by their tags before the subscribers are unregistered.
        BaseRequest.cancel(GetExtendInfoPageRequest.class.getSimpleName());
        BaseRequest.cancel(StageSettlementInfoRequest.class.getSimpleName());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
