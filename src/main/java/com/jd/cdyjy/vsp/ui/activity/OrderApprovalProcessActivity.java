/*
 * Shows the approval nodes of one order in a list. onCreate sets up the toolbar and an adapter
 * over an empty list. Then, only if READ_PHONE_STATE is granted, initData reads jdOrderId and
 * sends the approval-process request. The callback dismisses the progress dialog, and on success
 * hands the node list to the adapter on the UI thread; otherwise it shows an error.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.OrderApprovalProcessRequest;
import com.jd.cdyjy.vsp.http.request.OrderDetailRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityOrderApprovalProcess;
import com.jd.cdyjy.vsp.ui.adapter.OrderApprovalProcessAdapter;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

public class OrderApprovalProcessActivity extends BaseActivity {
    private RecyclerView mRvOrderApprovalProcess;
    private OrderApprovalProcessAdapter mRvAdapter;
    private TextView mTvOrderId;
    /**
     * List given to the adapter at construction. It stays empty until a successful response calls
     * setItems.
     */
    private ArrayList<EntityOrderApprovalProcess.nodeList> mLRvItems = new ArrayList<>();
    /**
     * Order id from the "jdOrderId" extra, or -1 when the extra is absent. It is shown in the
     * header and sent in the request body.
     */
    private long mJdOrderId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_order_approval_process);
        initToolbar();
        mTvOrderId = (TextView) findViewById(R.id.tv_order_id);
        mRvOrderApprovalProcess = (RecyclerView) findViewById(R.id.rv_order_approval_process);
        mRvAdapter = new OrderApprovalProcessAdapter(this, mLRvItems, null);
        mRvOrderApprovalProcess.setAdapter(mRvAdapter);
        mRvOrderApprovalProcess.setLayoutManager(new LinearLayoutManager(this));
        mRvAdapter.notifyDataSetChanged();
        // Without this permission no request is sent, and the list stays empty.
        if(PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            initData();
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
        // Runs once after the first layout. It sets the title block's right margin equal to its
        // left offset; for example, a left of 56px gives a 56px right margin, which keeps the
        // title centred. The listener removes itself so later layout passes do not repeat this.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        View titleLayout = toolbar.findViewById(R.id.title_layout);
                        int leftMargin = titleLayout.getLeft();
                        Toolbar.LayoutParams lp = (Toolbar.LayoutParams) titleLayout.getLayoutParams();
                        lp.rightMargin = leftMargin;
                        TextView tvTitle = (TextView) findViewById(R.id.title);
                        tvTitle.setText(R.string.title_order_approval_process);
                        toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );
    }

    private void initData() {
        // If there is no intent, mJdOrderId keeps its current value, which is 0 on first use.
        if (getIntent() != null) {
            mJdOrderId = getIntent().getLongExtra("jdOrderId", -1);
            mTvOrderId.setText("订单编号：" + mJdOrderId);
        }
        OrderApprovalProcessRequest request = new OrderApprovalProcessRequest(new BaseRequest.Callback<EntityOrderApprovalProcess>() {
            @Override
            public void onFailure(Call call, IOException e) {
                mProgressDialogProxy.dismissProgressDialog();
                // An error toast is shown only when the failure carries an exception.
                if (e != null) {
                    mMessageProxy.showMessage(false, R.string.tips_response_error);
                }
            }

            @Override
            public void onResponse(Call call, EntityOrderApprovalProcess response) {
                mProgressDialogProxy.dismissProgressDialog();

                // A null response is turned into an unsuccessful one, so it takes the same error
                // path.
                if (response == null) {
                    response = new EntityOrderApprovalProcess();
                    response.success = false;
                }

                if (response.success) {
                    final EntityOrderApprovalProcess finalResponse = response;
                    // Only the adapter update is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRvAdapter.setItems(finalResponse.orderApprovalProcessVO.nodeList);
                        }
                    });
                } else {
                    mMessageProxy.showMessage(false, R.string.tips_response_error);
                }
            }
        });
        // The body reuses OrderDetailRequest's body type, holding just the order id, serialized to
        // JSON with Gson. The cookie is taken from the current UserInfo user.
        OrderDetailRequest.Body body = new OrderDetailRequest.Body();
        body.jdOrderId = mJdOrderId;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The progress dialog is shown only when the network is available, but the request is
        // executed either way. Both callbacks dismiss the dialog.
        if (NetUtils.isNetworkAvailable()) {
            mProgressDialogProxy.showProgressDialog(true);
        }
        request.execute();
    }
}
