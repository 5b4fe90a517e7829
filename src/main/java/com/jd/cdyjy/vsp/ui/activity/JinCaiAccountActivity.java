/*
 * Loads and shows an account's available credit, total credit, current debt and penalty. onCreate
 * registers with EventBus and, only when phone-state permission is granted, sends the account
 * request with the user's a2 cookie and shows a progress dialog. The request callback turns every
 * outcome into an EventBus post: the response entity, a failed entity built in place of a null
 * response, or a Bundle holding the IOException. Main-thread subscribers dismiss the dialog and
 * fill the four text views, falling back to "0.00" whenever the data cannot be used. onDestroy
 * cancels the tagged request and unregisters.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.GetJinCaiAccountInfoRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityGetJinCaiAccountInfo;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 *  京彩账户信息
 *  <p/>
 */
public class JinCaiAccountActivity extends BaseActivity {


    private TextView mAvailableCredit, mTotalCredit, mCurrentDebt, mCurrentPenalty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_jin_cai_account);
        // Registration happens before the request is sent, so events posted from the callback
        // reach this activity's subscribers.
        EventBus.getDefault().register(this);
        initToolbar();
        initView();
        // Without the permission no request is sent and no dialog is shown, so the four fields
        // keep their layout defaults.
        if(PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            getAccountInfo();
        }
    }

    public void initToolbar() {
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
        // Runs once after first layout: it mirrors the title block's left offset into its right
        // margin to centre the title, then removes itself.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View titleLayout = toolbar.findViewById(R.id.title_layout);
                int left = titleLayout.getLeft();
                Toolbar.LayoutParams titleLayoutParams = (android.support.v7.widget.Toolbar.LayoutParams) titleLayout.getLayoutParams();
                titleLayoutParams.rightMargin = left;
                TextView mTvTitle = (TextView) findViewById(R.id.title);
                mTvTitle.setText(R.string.title_activity_jincai_account);
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView() {
        mAvailableCredit = (TextView) findViewById(R.id.available_credit);
        mTotalCredit = (TextView) findViewById(R.id.total_credit);
        mCurrentDebt = (TextView) findViewById(R.id.current_debt);
        mCurrentPenalty = (TextView) findViewById(R.id.current_penalty);
    }

    private void getAccountInfo() {
        GetJinCaiAccountInfoRequest getJinCaiAccountInfoRequest = new GetJinCaiAccountInfoRequest(new BaseRequest.Callback<EntityGetJinCaiAccountInfo>() {
            @Override
            public void onFailure(Call request, IOException e) {
                Bundle bundle = new Bundle();
                // The exception is stored under the request class's simple name, but
                // onExceptionEvent does not read the Bundle's contents.
                bundle.putSerializable(GetJinCaiAccountInfoRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);

            }

            @Override
            public void onResponse(Call request, EntityGetJinCaiAccountInfo response) {
                // A null response is treated as a parse failure. An unsuccessful entity is built
                // with code "0xef" and the parse-error message and posted the same way, so
                // onGetAccountEvent shows the error toast and the zero amounts.
                if (response == null) {
                    EntityGetJinCaiAccountInfo entityGetJinCaiAccountInfo = new EntityGetJinCaiAccountInfo();
                    entityGetJinCaiAccountInfo.requestType = GetJinCaiAccountInfoRequest.class.getSimpleName();
                    entityGetJinCaiAccountInfo.success = false;
                    entityGetJinCaiAccountInfo.code = "0xef";
                    entityGetJinCaiAccountInfo.message = getString(R.string.json_parse_error);
                    EventBus.getDefault().post(entityGetJinCaiAccountInfo);
                } else {
                    // Tagging requestType lets the subscriber ignore EntityGetJinCaiAccountInfo
                    // events posted for other requests.
                    response.requestType = GetJinCaiAccountInfoRequest.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }
            }
        });
        GetJinCaiAccountInfoRequest.Body body = new GetJinCaiAccountInfoRequest.Body();
        getJinCaiAccountInfoRequest.body = JGson.instance().gson().toJson(body);
        getJinCaiAccountInfoRequest.cookie = UserInfo.getInstance().getUser().a2;
        // The same simple-name tag is used here and in onDestroy to cancel the request.
        getJinCaiAccountInfoRequest.execute(GetJinCaiAccountInfoRequest.class.getSimpleName());
        // Whichever subscriber receives the result or the failure dismisses this dialog.
        mProgressDialogProxy.showProgressDialog(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAccountEvent(EntityGetJinCaiAccountInfo response) {
        // The dialog is dismissed before the requestType check, so even an event of this type for
        // another request closes it.
        mProgressDialogProxy.dismissProgressDialog();
        if (response.requestType.equals(GetJinCaiAccountInfoRequest.class.getSimpleName())) {
            if (response.success) {

                if (response.jcAccountInfo != null) {
                    // All four amounts must be non-empty to be shown. If any one is empty, all
                    // four show "0.00" and no message appears, unlike the null-info and failure
                    // branches, which also show the error toast.
                    if (!TextUtils.isEmpty(response.jcAccountInfo.creditLimit) && !TextUtils.isEmpty(response.jcAccountInfo.remainLimit)
                            && !TextUtils.isEmpty(response.jcAccountInfo.debtSumAmt)
                            && !TextUtils.isEmpty(response.jcAccountInfo.penaltySumAmt)) {
                        mAvailableCredit.setText(response.jcAccountInfo.remainLimit);
                        // String.format fills the placeholder in the resource string with the raw
                        // amount text, for example creditLimit "5000.00".
                        mTotalCredit.setText(String.format(getString(R.string.jincai_total_credit), response.jcAccountInfo.creditLimit));
                        mCurrentDebt.setText(String.format(getString(R.string.jincai_money_present), response.jcAccountInfo.debtSumAmt));
                        mCurrentPenalty.setText(String.format(getString(R.string.jincai_money_present), response.jcAccountInfo.penaltySumAmt));
                    } else {
                        mAvailableCredit.setText("0.00");
                        mTotalCredit.setText(String.format(getString(R.string.jincai_total_credit), "0.00"));
                        mCurrentDebt.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
                        mCurrentPenalty.setText(String.format(getString(R.string.jincai_money_present), "0.00"));

                    }
                } else {
                    mMessageProxy.showMessage(false, R.string.get_jincai_data_faile);
                    mAvailableCredit.setText("0.00");
                    mTotalCredit.setText(String.format(getString(R.string.jincai_total_credit), "0.00"));
                    mCurrentDebt.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
                    mCurrentPenalty.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
                }
            } else {
                mMessageProxy.showMessage(false, R.string.get_jincai_data_faile);
                mAvailableCredit.setText("0.00");
                mTotalCredit.setText(String.format(getString(R.string.jincai_total_credit), "0.00"));
                mCurrentDebt.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
                mCurrentPenalty.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
            }
        }
    }


    /**
     * Receives every Bundle posted on the default bus while registered, not only this request's
     * failure, and always resets the fields to "0.00".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        mProgressDialogProxy.dismissProgressDialog();
        mMessageProxy.showMessage(false, R.string.get_jincai_data_faile);
        mAvailableCredit.setText("0.00");
        mTotalCredit.setText(String.format(getString(R.string.jincai_total_credit), "0.00"));
        mCurrentDebt.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
        mCurrentPenalty.setText(String.format(getString(R.string.jincai_money_present), "0.00"));
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight under the tag it was executed with, then stops
        // receiving events.
        BaseRequest.cancel(GetJinCaiAccountInfoRequest.class.getSimpleName());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page view is reported only when phone-state permission is held.
        if(PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            com.jd.cdyjy.vsp.utils.JDReportUtil.getInstance().sendPV(this, "JinCaiAccountActivity");
        }
    }

}
