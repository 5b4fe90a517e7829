/*
 * Shows one message's title, time and description, fetched using the id from the launching intent.
 * initArgs stores that id, initViews finds the text views and hides the content block, and
 * onRequestCreateByTag builds the main request from the id. The main-request success hook fills
 * and reveals the block or shows the no-data state, and the failure hook shows the no-data state.
 * onResume and onPause forward to the JDMa analytics interface and report a page view, only when
 * phone-state permission is granted.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.RequestFactory;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.json.entity.EntityMessageDetail;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.TextViewUtils;
import com.weltetia.jdma.JDMaInterface;

public class MessageDetailActivity extends BaseDataActivity {
    private View mDivContent;
    private TextView mTvTitle, mTvTime, mTvDesc;

    private String messageId;

    @Override
    protected void initArgs(Intent intent) {
        super.initArgs(intent);
        messageId = intent.getStringExtra("id");
    }

    @Override
    protected void initViews() {
        super.initViews();

        mDivContent = findViewById(R.id.divContent);
        // The content block stays hidden until a successful detail arrives, so an empty frame is
        // never shown.
        mDivContent.setVisibility(View.GONE);

        mTvTitle = (TextView) mDivContent.findViewById(R.id.title);
        mTvTime = (TextView) mDivContent.findViewById(R.id.time);
        mTvDesc = (TextView) mDivContent.findViewById(R.id.desc);
    }

    @Override
    protected BaseRequest onRequestCreateByTag(int reqTag) {
        BaseRequest baseRequest = null;
        // For an empty or missing id, or for any tag other than the main one, null is returned and
        // no request is built.
        if(!TextUtils.isEmpty(messageId)) {
            if(reqTag == getMainRequestTag()) {
                baseRequest = RequestFactory.requestMessageDetail(this, messageId);
            }
        }
        return  baseRequest;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_message_normal_detail;
    }

    /**
     * A successful EntityMessageDetail sets each text through TextViewUtils with INVISIBLE and
     * VISIBLE as its two states, then reveals the block. If msgInfo is null, the block is still
     * revealed with the texts as laid out. A successful entity of any other type changes nothing,
     * and an unsuccessful one shows the no-data state.
     */
    protected void handleSingle(EntityBase data) {
        if(data.getSuccess()) {
            if(data instanceof EntityMessageDetail) {
                EntityMessageDetail entityMessageDetail = (EntityMessageDetail) data;
                EntityMessage msgInfo = entityMessageDetail.msgInfo;
                if(msgInfo != null) {
                    TextViewUtils.setTextViewVisibleIfPossiable(mTvTitle, View.INVISIBLE, View.VISIBLE, msgInfo.title());
                    TextViewUtils.setTextViewVisibleIfPossiable(mTvTime, View.INVISIBLE, View.VISIBLE, msgInfo.timeFullString());
                    TextViewUtils.setTextViewVisibleIfPossiable(mTvDesc, View.INVISIBLE, View.VISIBLE, msgInfo.desc());
                }
                mDivContent.setVisibility(View.VISIBLE);
            }
        } else {
            showNoDate();
        }
    }

    @Override
    protected void handleMainHttpSuccess(EntityBase entityBase) {
        // The base class handles the result first, then this page fills its own views.
        super.handleMainHttpSuccess(entityBase);

        handleSingle(entityBase);
    }

    @Override
    protected void handleMainHttpFailed(EntityBase entityBase, Exception e) {
        super.handleMainHttpFailed(entityBase, e);
        showNoDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            try {
                // Any analytics exception is swallowed so it cannot break the lifecycle callback.
                JDMaInterface.onResume(this);
            }catch (Exception e) {
            }
            //埋点
            JDReportUtil.getInstance().sendPV(this, "MessageDetailActivity");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The same permission check as in onResume keeps the analytics resume and pause calls
        // paired.
        if(PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            try {
                JDMaInterface.onPause();
            }catch (Exception e) {
            }
        }
    }
}
