/*
 * Lists top-level message categories in a recycler list that the base loadable activity fills from
 * the message preview request. Each row uses the item_message_group layout as holder type 0, and
 * tapping a row's content opens the message list for that category. A result for request code 1001
 * with RESULT_OK sends the main request again. onResume and onPause forward to the JDMa analytics
 * interface and report a page view, only when phone-state permission is granted.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.RequestFactory;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.json.entity.EntityMessageGroup;
import com.jd.cdyjy.vsp.ui.widget.RecyclerViewDivider;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.weltetia.jdma.JDMaInterface;

/**
 * 消息一级分类列表
 * <p>
 */
public class MessageGroupActivity extends BaseRecyclerViewLoadableAcitity {
    private static final String TAG = MessageGroupActivity.class.getSimpleName();

    @Override
    protected BaseRequest onRequestCreateByTag(int reqTag) {
        // The same preview request is returned whatever tag is asked for.
        return  RequestFactory.requestMessagePreviewList(this);
    }

    @Override
    protected void initHolderTypeViewMap(SparseArray<Integer> mAdapterHolderArray) {
        super.initHolderTypeViewMap(mAdapterHolderArray);

        // Holder type 0 maps to the category row layout; any entries the base class adds first are
        // kept.
        mAdapterHolderArray.append(0, R.layout.item_message_group);
    }

    @Override
    protected void initRecyclerViewItemDecoration(RecyclerView recyclerView) {
        // Draws default dividers between rows but none after the last row.
        recyclerView.addItemDecoration(
                RecyclerViewDivider.RecyclerViewDividerBuilder.builder()
                        .excludeEndDivider()
                        .buildDefault()
        );
    }

    /**
     * 隐藏加载更多信息
     */
    @Override
    protected void showFooterEnd() {
        footerStatus(0);
    }

    @Override
    protected boolean handleClick(View v, int id) {
        boolean result = true;
        switch (id) {
            case R.id.divContent:
                // Row data is read from the view tag stored under R.id.tag. A tag that is not a
                // group is ignored, but the click still counts as handled.
                Object tag = v.getTag(R.id.tag);
                if(tag instanceof EntityMessageGroup) {
                    EntityMessageGroup entityMessageGroup = (EntityMessageGroup) tag;
                    EntityMessage message = entityMessageGroup.message;
                    // A group without a latest message gets a placeholder whose title is the
                    // category name, so the opened list still has a title.
                    if(message == null) {
                        message = new EntityMessage();
                        message.title = entityMessageGroup.firstmsgtypename;
                    }
                    UIHelper.startMessageListActivity(this, message, entityMessageGroup.firstType);
                }
                break;
            default:
                // Other ids fall back to the base class, and its result is returned.
                result = super.handleClick(v, id);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 returning RESULT_OK triggers the reload; cancelled or other
        // results leave the list unchanged.
        if(requestCode == 1001 && resultCode == RESULT_OK) {
            //重新请求一次数据
            sendHttpRequest(getMainRequestTag(), true);
        }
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
            JDReportUtil.getInstance().sendPV(this, "MessageGroupActivity");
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
