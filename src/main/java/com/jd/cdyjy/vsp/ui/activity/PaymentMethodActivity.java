/*
 * Lets the user pick a payment method for an order and saves the choice. On creation it lays out
 * the order's product images from the intent extras and, when phone-state permission is held,
 * requests the user's payment options. Each network callback posts its result, or its exception
 * wrapped in a Bundle, to the default EventBus, and main-thread subscribers update the screen,
 * telling requests apart by a requestType tag or a bundle key. Choosing a method that supports
 * balance starts a balance request that fills the balance rows. Tapping save sends the chosen
 * payment id and, on success, the activity finishes with RESULT_OK.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.GetBalanceRequest;
import com.jd.cdyjy.vsp.http.request.GetUserPaymentInfoRequest;
import com.jd.cdyjy.vsp.http.request.StageSettlementInfoRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityGetBalance;
import com.jd.cdyjy.vsp.json.entity.EntityPaymentInfo;
import com.jd.cdyjy.vsp.json.entity.EntitySettlement;
import com.jd.cdyjy.vsp.ui.adapter.MethodAdapter;
import com.jd.cdyjy.vsp.ui.widget.MeasuredGridView;
import com.jd.cdyjy.vsp.utils.DisplayUtils;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The grid click listener, the default-selection step and the balance handler write the selection
 * and balance fields; the save button reads the selected id when it builds the staging request.
 */
public class PaymentMethodActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag used when the balance response has no usable available amount.
     */
    private static final String TAG = PaymentMethodActivity.class.getSimpleName();

    private TextView mSaveView;
    private LinearLayout mProductLayout, mPaymentParent, mBalanceLayout;
    private LinearLayout mCurrentBalanceLayout, mAvailableBalanceLayout;
    private TextView mCurrentBalanceView, mAvailableBalanceView;
    private String mCurrentBalance, mAvailableBalance;
    /**
     * Name of the method picked in the grid or chosen by default; written alongside
     * mSelectedPaymentId but only the id goes into the save request.
     */
    private String mSelectedPayment;
    /**
     * Id of the selected method, sent as a string by the save button. It keeps the int default 0
     * until a selection happens, for example when no method is available.
     */
    private int  mSelectedPaymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_payment_method);
        // Registration must come before any request starts, because the responses only reach this
        // activity through the bus; onDestroy unregisters.
        EventBus.getDefault().register(this);
        initToolbar();
        initView();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentMethodActivity.this.onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        // The title layout is inflated straight into the toolbar, so the listener below can look
        // it up by id.
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        //获得 Title 中居中的间距
        ViewTreeObserver vto = toolbar.getViewTreeObserver();
        // Positions are only known after layout, so centering waits for the first global layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View title = toolbar.findViewById(R.id.title_layout);
                int left = title.getLeft();
                Toolbar.LayoutParams param = (Toolbar.LayoutParams) title.getLayoutParams();
                // Gives the title a right margin equal to its left offset, so the space on both
                // sides matches and the title sits centered; for example, a title starting 56px in
                // also ends 56px before the right edge.
                param.rightMargin = left;
                TextView title_name = (TextView) findViewById(R.id.title);
                title_name.setText(R.string.title_activity_payment);
                // Removing the listener makes this run once; otherwise setting the margin would
                // trigger another layout and run it again.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView(){

        // The caller passes the order's SKUs as a serializable list; a missing or empty list hides
        // the product strip.
        ArrayList<EntitySettlement.OrderInfo.Sku> skus = (ArrayList)getIntent().getSerializableExtra("skus");
        mPaymentParent = (LinearLayout) findViewById(R.id.payment_parent);
        // The payment area stays hidden until the payment-info response arrives, whether that
        // response succeeds or fails.
        mPaymentParent.setVisibility(View.GONE);
        mProductLayout = (LinearLayout) findViewById(R.id.product_layout);
        if (skus != null && skus.size() > 0) {
            for (int i = 0; i < skus.size(); i++) {
                EntitySettlement.OrderInfo.Sku sku = skus.get(i);
                ImageView image = new ImageView(this);
                // The view is added before its params are read: getLayoutParams returns null on a
                // detached view, and adding it to the LinearLayout supplies
                // LinearLayout.LayoutParams for the cast below.
                mProductLayout.addView(image);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image.getLayoutParams();
                params.width = DisplayUtils.dip2px(80);
                params.height = DisplayUtils.dip2px(80);
                // Only images after the first get a gap, so three SKUs give 80dp, 5dp, 80dp, 5dp,
                // 80dp.
                if (i != 0) {
                    params.leftMargin = DisplayUtils.dip2px(5);
                }
                image.setLayoutParams(params);
                ImageLoaderUtils.displayImage(this, sku.wareImage, image, R.drawable.default_image);
            }
        } else {
            mProductLayout.setVisibility(View.GONE);
        }

        mBalanceLayout = (LinearLayout) findViewById(R.id.balance_layout);
        mCurrentBalanceLayout = (LinearLayout) findViewById(R.id.current_balance_layout);
        mCurrentBalanceView =(TextView) findViewById(R.id.current_balance);
        mAvailableBalanceLayout = (LinearLayout) findViewById(R.id.available_balance_layout);
        mAvailableBalanceView =(TextView) findViewById(R.id.available_balance);

        mSaveView = (TextView) findViewById(R.id.pay_save);
        mSaveView.setOnClickListener(this);

        // Payment options are requested only with this permission; without it the payment area
        // stays hidden and nothing is loaded.
        if (PermissionUtils.instance().hasPermission(this, "android.permission.READ_PHONE_STATE")) {
            getPaymentMethod();
        }
    }

    private void getPaymentMethod() {
        // Both callbacks turn the outcome into a bus event: a failure becomes a Bundle keyed by
        // this request's class name, and a response becomes an EntityPaymentInfo tagged with that
        // same name for onPaymentMethodEvent.
        GetUserPaymentInfoRequest request = new GetUserPaymentInfoRequest(new BaseRequest.Callback<EntityPaymentInfo>() {

            @Override
            public void onFailure(Call call, IOException exception) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(GetUserPaymentInfoRequest.class.getSimpleName(), exception);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityPaymentInfo response) {
                if (response == null) {
                    // A null response, shown as a parse error, becomes a synthetic failure, so the
                    // subscriber still runs, dismisses the dialog and offers a retry.
                    EntityPaymentInfo info = new EntityPaymentInfo();
                    info.success = false;
                    info.code = "0xef";
                    info.requestType = GetUserPaymentInfoRequest.class.getSimpleName();
                    info.message = PaymentMethodActivity.this.getString(R.string.json_parse_error);
                    EventBus.getDefault().post(info);
                } else {
                    response.requestType = GetUserPaymentInfoRequest.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }

            }
        });

        GetUserPaymentInfoRequest.Body body = new GetUserPaymentInfoRequest.Body();
        body.tradeModel = getIntent().getStringExtra("tradeModel");
        // paymentId arrives as a string extra; it must parse as a decimal integer, or
        // Integer.valueOf throws.
        if (getIntent().getStringExtra("paymentId") != null){
            body.paymentType = Integer.valueOf(getIntent().getStringExtra("paymentId"));
        }
        request.body = JGson.instance().gson().toJson(body);
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The class name is the request's tag, which onDestroy uses to cancel it.
        request.execute(GetUserPaymentInfoRequest.class.getSimpleName());
        mProgressDialogProxy.showProgressDialog(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentMethodEvent(EntityPaymentInfo entityPaymentInfo) {
        mProgressDialogProxy.dismissProgressDialog();
        // Only results tagged by getPaymentMethod are handled here; other EntityPaymentInfo posts
        // are ignored apart from the dialog being dismissed.
        if (entityPaymentInfo.requestType.equals(GetUserPaymentInfoRequest.class.getSimpleName())) {
            mPaymentParent.setVisibility(View.VISIBLE);
            if (entityPaymentInfo.success) {
                if (entityPaymentInfo.paymentType != null) {
                    if (entityPaymentInfo.paymentType.size() > 0) {
                        // A successful reload after an earlier failure removes the no-data view
                        // shown by that failure.
                        if (mNoDataViewProxy.isViewShow()) {
                            mNoDataViewProxy.dismissNoDataView();
                        }
                        // Only methods flagged available are offered; every index used below (grid
                        // position or default) refers to this filtered list, not to the server's
                        // list.
                        final ArrayList<Object> paymentMethodsPresent = new ArrayList<>();
                        for (int i = 0; i < entityPaymentInfo.paymentType.size(); i++) {
                            EntityPaymentInfo.PaymentType payment = entityPaymentInfo.paymentType.get(i);
                            if (payment.available)
                                paymentMethodsPresent.add(payment);
                        }

                        final MeasuredGridView gridView = (MeasuredGridView) findViewById(R.id.pay_grid);
                        final MethodAdapter adapter = new MethodAdapter(this);
                        adapter.setItems(paymentMethodsPresent);

                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The adapter tracks the highlighted cell; notifying it redraws
                                // the grid so only the tapped cell appears selected.
                                adapter.setCurrentSelect(position);
                                adapter.notifyDataSetChanged();
                                EntityPaymentInfo.PaymentType item = (EntityPaymentInfo.PaymentType) adapter.items().get(position);
                                mSelectedPayment = item.name;
                                mSelectedPaymentId = item.id;
                                // Methods without balance support hide the whole balance block at
                                // once; those with it fetch the balance, and onBalanceEvent
                                // decides what to show.
                                if(item.balanceSupport) {
                                    getBalance(item.id);
                                } else {
                                    mBalanceLayout.setVisibility(View.GONE);
                                }
                            }
                        });

                        if (paymentMethodsPresent.size() > 0) {
                            // The default selection is the first available method the server
                            // marked selected. With [A, B(selected), C] the loop stops at i = 1;
                            // with none marked it ends at i = 3, which the check below resets to
                            // 0, picking A.
                            int i = 0;
                            for (; i < paymentMethodsPresent.size(); i++) {
                                EntityPaymentInfo.PaymentType paymentTypePresent = (EntityPaymentInfo.PaymentType) paymentMethodsPresent.get(i);
                                if (paymentTypePresent.selected) {
                                    break;
                                }
                            }
                            if (i >= paymentMethodsPresent.size()){
                                i = 0;
                            }
                            EntityPaymentInfo.PaymentType item = (EntityPaymentInfo.PaymentType) paymentMethodsPresent.get(i);
                            adapter.setCurrentSelect(i);
                            mSelectedPayment = item.name;
                            mSelectedPaymentId = item.id;
                            // The default gets the same balance handling as a tap, so a
                            // balance-supporting default starts a second request and shows the
                            // dialog again.
                            if (item.balanceSupport){
                                getBalance(item.id);
                            } else {
                                mBalanceLayout.setVisibility(View.GONE);
                            }
                        }
                        // The adapter is attached after setCurrentSelect, so the first draw
                        // already shows the default highlighted.
                        gridView.setAdapter(adapter);
                    } else {
                        // An empty payment list from a successful call is treated like a failure:
                        // a no-data view with a reload action that repeats getPaymentMethod. The
                        // isViewShow guard keeps repeat failures from setting it up again.
                        if(!mNoDataViewProxy.isViewShow()) {
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.payment_get_info_failed);
                            mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                            mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getPaymentMethod();
                                }
                            });
                        }
                    }
                } else {
                    // A missing paymentType list gets the same retry view as an empty one.
                    if(!mNoDataViewProxy.isViewShow()) {
                        mNoDataViewProxy.showNoDataView();
                        mNoDataViewProxy.setText(R.string.payment_get_info_failed);
                        mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                        mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPaymentMethod();
                            }
                        });

                    }
                }

            } else {

                // A response with success false, including the synthetic parse-error result, also
                // ends here.
                if(!mNoDataViewProxy.isViewShow()) {
                    mNoDataViewProxy.showNoDataView();
                    mNoDataViewProxy.setText(R.string.payment_get_info_failed);
                    mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                    mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getPaymentMethod();
                        }
                    });
                }
            }
        }
    }

    private void getBalance(int paymentType) {
        // Balance results are tagged with EntityGetBalance's class name, not the request's, and
        // onBalanceEvent checks for that same tag. Failures are keyed by GetBalanceRequest's name
        // in the Bundle.
        GetBalanceRequest request = new GetBalanceRequest(new BaseRequest.Callback<EntityGetBalance>() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(GetBalanceRequest.class.getSimpleName(), exception);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityGetBalance response) {
                if (response == null) {
                    // A null response becomes a failed entity, so onBalanceEvent hides the balance
                    // block and shows the error message.
                    EntityGetBalance entity = new EntityGetBalance();
                    entity.requestType = EntityGetBalance.class.getSimpleName();
                    entity.success = false;
                    entity.code = "0xef";
                    EventBus.getDefault().post(entity);
                } else {
                    response.requestType = EntityGetBalance.class.getSimpleName();
                    EventBus.getDefault().post(response);
                }
            }
        });

        GetBalanceRequest.Body body = new GetBalanceRequest.Body();
        body.paymentType = paymentType;
        // Each tap on a balance-supporting method sends a fresh request for that method's id;
        // earlier requests are not cancelled here.
        request.body= JGson.instance().gson().toJson(body, GetBalanceRequest.Body.class);
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute(GetBalanceRequest.class.getSimpleName());
        mProgressDialogProxy.showProgressDialog(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBalanceEvent(EntityGetBalance entityGetBalance) {
        mProgressDialogProxy.dismissProgressDialog();
        if (entityGetBalance.requestType.equals(EntityGetBalance.class.getSimpleName())) {
            if (entityGetBalance.success) {
                if (entityGetBalance.balanceInfo != null) {
                    // Empty or "-1" totals hide only the current-balance row. The
                    // available-balance check below controls the whole block.
                    if (TextUtils.isEmpty(entityGetBalance.balanceInfo.total) || entityGetBalance.balanceInfo.total.equals("-1")) {
                        mCurrentBalanceView.setText("");
                        mCurrentBalanceLayout.setVisibility(View.GONE);
                    } else {
                        mCurrentBalance = entityGetBalance.balanceInfo.total;
                        // The symbol_money string is a format pattern that gets the raw total
                        // string as its argument.
                        mCurrentBalanceView.setText(String.format(getString(R.string.symbol_money), entityGetBalance.balanceInfo.total));
                        mCurrentBalanceLayout.setVisibility(View.VISIBLE);
                    }

                    // An available balance that is empty or "-1" hides the whole balance block,
                    // even if a total was shown above, and tells the user the balance could not be
                    // loaded.
                    if (TextUtils.isEmpty(entityGetBalance.balanceInfo.balance) || entityGetBalance.balanceInfo.balance.equals("-1")) {
                        mAvailableBalanceView.setText("");
                        mBalanceLayout.setVisibility(View.GONE);
                        mMessageProxy.showMessage(false, R.string.payment_get_balance_failed);
                        LogUtils.e(TAG, "balance is null or empty");
                    } else {
                        // The raw strings are kept in fields; only the formatted text is shown.
                        mAvailableBalance = entityGetBalance.balanceInfo.balance;
                        mAvailableBalanceView.setText(String.format(getString(R.string.symbol_money), entityGetBalance.balanceInfo.balance));
                        mAvailableBalanceLayout.setVisibility(View.VISIBLE);
                        mBalanceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCurrentBalanceView.setText("");
                    mBalanceLayout.setVisibility(View.GONE);
                    mMessageProxy.showMessage(false, R.string.payment_get_balance_failed);
                }
            } else {
                mCurrentBalanceView.setText("");
                mBalanceLayout.setVisibility(View.GONE);
                mMessageProxy.showMessage(false, R.string.payment_get_balance_failed);
            }
        }
    }

    /**
     * Handles the save result. On success the caller receives RESULT_OK and this screen closes; on
     * failure the user stays here to retry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStagePaymentEvent(EntityBase entity) {
        mProgressDialogProxy.dismissProgressDialog();
        // The tag check means only results tagged by stageAddress close the screen.
        if (entity.requestType.equals(StageSettlementInfoRequest.class.getSimpleName())) {
            if (entity.success) {
                setResult(RESULT_OK);
                finish();
            } else {
                mMessageProxy.showMessage(false, R.string.payment_change_failed);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        mProgressDialogProxy.dismissProgressDialog();
        // Bundle.get returns null for a key that is absent, so each lookup doubles as a test of
        // which request failed.
        Exception e = (Exception)bundle.get(GetBalanceRequest.class.getSimpleName());
        if (e != null) {
            mCurrentBalanceView.setText("");
            mBalanceLayout.setVisibility(View.GONE);
            mMessageProxy.showMessage(false, R.string.payment_get_balance_failed);
        } else {
            e = (Exception)bundle.get(StageSettlementInfoRequest.class.getSimpleName());
            if (e != null) {
                mMessageProxy.showMessage(false, R.string.payment_change_failed);
            } else {
                e = (Exception)bundle.get(GetUserPaymentInfoRequest.class.getSimpleName());
                if (e != null) {
                    // Only a failed payment-info load shows both a message and the retry view,
                    // since without it there is nothing to choose from.
                    mMessageProxy.showMessage(false, R.string.payment_get_info_failed);
                    if(!mNoDataViewProxy.isViewShow()) {
                        mNoDataViewProxy.showNoDataView();
                        mNoDataViewProxy.setText(R.string.payment_get_info_failed);
                        mNoDataViewProxy.setReloadVisibility(View.VISIBLE);
                        mNoDataViewProxy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getPaymentMethod();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag stops pending payment-info and balance callbacks from posting after
        // this screen is gone; unregistering then stops delivery of any events already posted.
        BaseRequest.cancel(GetUserPaymentInfoRequest.class.getSimpleName());
        BaseRequest.cancel(GetBalanceRequest.class.getSimpleName());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_save:
                // Sends whatever id is selected at the moment of the tap, 0 if none has been set.
                stageAddress(String.valueOf(mSelectedPaymentId));
                break;
        }
    }

    public void stageAddress(String paymentType) {
        // A null response is turned into a failure, and every response is then tagged so
        // onStagePaymentEvent accepts it.
        StageSettlementInfoRequest request = new StageSettlementInfoRequest(new BaseRequest.Callback<EntityBase>() {

            @Override
            public void onFailure(Call call, IOException exception) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(StageSettlementInfoRequest.class.getSimpleName(), exception);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                if (response == null) {
                    response = new EntityBase();
                    response.success = false;
                }
                response.requestType = StageSettlementInfoRequest.class.getSimpleName();
                EventBus.getDefault().post(response);
            }
        });

        StageSettlementInfoRequest.Body body = new StageSettlementInfoRequest.Body();
        Intent intent = getIntent();
        // The trade model comes from the same intent extra used to load the payment options, so
        // the server stages the choice for the same order type.
        if (intent != null) {
            body.tradeModel = intent.getStringExtra("tradeModel");
        }
        body.paymentType = paymentType;
        request.body = JGson.instance().gson().toJson(body);
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute(StageSettlementInfoRequest.class.getSimpleName());
        // The dialog is shown after the request starts and is dismissed by whichever event comes
        // back: onStagePaymentEvent on a response, onExceptionEvent on a failure.
        mProgressDialogProxy.showProgressDialog(true);
    }

}
