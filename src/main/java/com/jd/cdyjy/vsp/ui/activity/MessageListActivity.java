/*
 * Shows one type of message in a refreshable list and lets the user delete one message, clear all,
 * or mark all as read. Each action is a request tag. onRequestCreateByTag builds the request for
 * that tag, and onRequestWillSend adds the delete body. The success and failure handlers show a
 * toast and then reload the list through the main tag. A delete depends on showDelDialog filling
 * mDelMsgList before sendHttpRequest, because the body is built from that list at send time. At
 * most one dialog is kept in mCrtDialog, and one reusable dropdown in mCrtPopWindow.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequestGet;
import com.jd.cdyjy.vsp.http.request.RequestFactory;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.ui.widget.OverflowPopWindow;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.DisplayUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.StringUtils;
import com.jd.cdyjy.vsp.utils.ViewUtils;
import com.weltetia.jdma.JDMaInterface;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseRecyclerViewLoadableAcitity {
    private static final String TAG = MessageListActivity.class.getSimpleName();

    /**
     * Message type read from the "type" extra, defaulting to 1. It is passed to the list,
     * mark-read and clear requests, so all of them act on the same type.
     */
    private int mMsgType = 1;

    private Dialog mCrtDialog;
    private OverflowPopWindow mCrtPopWindow;
    /**
     * Ids for the next delete request. The delete confirmation replaces this list just before
     * sending, and onRequestWillSend reads it.
     */
    private List<String> mDelMsgList = null;

    /**
     * The action tags follow the main request tag in sequence. If the main tag is N, then delete
     * is N+1, mark-read is N+2 and clear is N+3. They must differ from the main tag, because every
     * handler tells the requests apart only by tag.
     */
    private final int REQ_TAG_DEL_MSG = getMainRequestTag() + 1;
    private final int REQ_TAG_MARK_READ = REQ_TAG_DEL_MSG + 1;
    private final int REQ_TAG_CLEAR = REQ_TAG_MARK_READ + 1;

    @Override
    protected void initArgs(Intent intent) {
        super.initArgs(intent);
        mMsgType = intent.getIntExtra("type", 1);
    }

    @Override
    protected void showRefreshCompleted() {
        super.showRefreshCompleted();
        // The toolbar's right button is shown only after a refresh completes, so the dropdown
        // cannot be opened before the list has loaded.
        ViewUtils.setViewVisible(mToolbarRightImageButton, View.VISIBLE);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // INVISIBLE hides the button but keeps its space in the toolbar. showRefreshCompleted
        // makes it visible later.
        ViewUtils.setViewVisible(mToolbarRightImageButton, View.INVISIBLE);
    }

    @Override
    protected int getNoDateTipStringRes() {
        return R.string.message_no_date;
    }

    @Override
    protected BaseRequest onRequestCreateByTag(int reqTag) {
        // Any tag not matched below returns null.
        if (reqTag == getMainRequestTag()) {
            return RequestFactory.requestMessageList(this, 0, mMsgType);
        } else if (reqTag == REQ_TAG_DEL_MSG) {
            return RequestFactory.requestMessageDel(this);
        } else if (reqTag == REQ_TAG_MARK_READ) {
            return RequestFactory.requestMessageMarkRead(this, mMsgType);
        } else if (reqTag == REQ_TAG_CLEAR) {
            return RequestFactory.requestMessageClear(this, mMsgType);
        }
        return null;
    }

    @Override
    protected void onRequestWillSend(int reqTag, boolean refresh, BaseRequest req) {
        super.onRequestWillSend(reqTag, refresh, req);

        // Only the delete request gets a body: the ids in mDelMsgList as JSON under the key
        // "msgIdList".
        if (reqTag == REQ_TAG_DEL_MSG) {
            BaseRequestGet reqGet = (BaseRequestGet) req;
            reqGet.body(StringUtils.appendListToKeyAsJson(mDelMsgList, "msgIdList"));
        }
    }

    @Override
    protected void initHolderTypeViewMap(SparseArray<Integer> mAdapterHolderArray) {
        super.initHolderTypeViewMap(mAdapterHolderArray);

        // View type 0 uses the normal message layout and view type 1 uses the approval layout.
        mAdapterHolderArray.append(0, R.layout.item_message_normal);
        mAdapterHolderArray.append(1, R.layout.item_message_approve);
    }

    /**
     * This override does not call super, so the base class's item decoration is not added.
     */
    @Override
    protected void initRecyclerViewItemDecoration(RecyclerView recyclerView) {
    }

    @Override
    protected void handleOtherHttpFailed(int reqTag, EntityBase entityBase, Exception e) {
        super.handleOtherHttpFailed(reqTag, entityBase, e);

        // A failed delete gets its own text. Every other tag gets the generic failure text.
        if (reqTag == REQ_TAG_DEL_MSG) {
            mMessageProxy.showMessage(false, R.string.delete_fail);
        } else {
            mMessageProxy.showMessage(false, R.string.operate_fail);
        }

        // After any of the three actions, the list is reloaded with the refresh indicator, whether
        // the action failed or succeeded.
        if (reqTag == REQ_TAG_DEL_MSG || reqTag == REQ_TAG_CLEAR || reqTag == REQ_TAG_MARK_READ) {
            showRefreshing();
            sendHttpRequest(getMainRequestTag(), true);
        }
    }

    @Override
    protected void handleOtherHttpSuccess(int reqTag, EntityBase entity) {
        super.handleOtherHttpSuccess(reqTag, entity);

        if (reqTag == REQ_TAG_DEL_MSG) {
            mMessageProxy.showMessage(true, R.string.delete_success);
        } else {
            mMessageProxy.showMessage(true, R.string.operate_success);
        }

        // Same reload as on failure, so the list reflects the server after the action.
        if (reqTag == REQ_TAG_DEL_MSG || reqTag == REQ_TAG_CLEAR || reqTag == REQ_TAG_MARK_READ) {
            showRefreshing();
            sendHttpRequest(getMainRequestTag(), true);
        }
    }

    @Override
    protected boolean handleClick(View v, int id) {
        boolean handle = true;

        switch (id) {
            case R.id.divContent:
                // The item view carries its EntityMessage under R.id.tag and its adapter position
                // under R.id.tag_postion. The row is refreshed, and RESULT_OK is set for the
                // caller, only when the detail screen actually opened.
                Object object = v.getTag(R.id.tag);
                if (object instanceof EntityMessage) {
                    EntityMessage message = ((EntityMessage) object);
                    boolean success = UIHelper.startMessageDetailActivity(this, message);
                    if (success) {
                        // 刷新被打开的条目
                        object = v.getTag(R.id.tag_postion);
                        if (object instanceof Integer) {
                            int postion = (Integer) object;
                            notifyDateChangedAtPostion(postion);
                            setResult(Activity.RESULT_OK);
                        }
                    }
                }
                break;
            // Both dropdown items close the popup first. Item 1 asks for confirmation before
            // clearing. Item 2 sends mark-read at once, with no dialog.
            case R.id.popwindow_item_1:
                ensurePopWindowSafe();
                showClearDialog();
                break;
            case R.id.popwindow_item_2:
                ensurePopWindowSafe();
                sendHttpRequest(REQ_TAG_MARK_READ, true);
                break;
            default:
                handle = super.handleClick(v, id);
                break;
        }

        return handle;
    }

    /**
     * Dismisses and forgets the current dialog. It returns true only if one existed. It is called
     * before a new dialog is shown and in every dialog button, so no dialog is left stranded.
     */
    private boolean ensureDialogSafe() {
        boolean dismiss =  false;

        if (mCrtDialog != null) {
            mCrtDialog.dismiss();
            mCrtDialog = null;
            dismiss = true;
        }

        return dismiss;
    }

    /**
     * Unlike the dialog, the popup is only dismissed and not nulled, so togglePopWindow can reuse
     * it. The return value tells onBackPressed whether the popup was open.
     */
    private boolean ensurePopWindowSafe() {
        boolean dismiss = false;

        if (mCrtPopWindow != null && mCrtPopWindow.isShowing()) {
            mCrtPopWindow.dismiss();
            dismiss = true;
        }

        return dismiss;
    }

    private void showDelDialog(EntityMessage message) {
        if (message == null) {
            return;
        }

        ensureDialogSafe();
        mCrtDialog = DialogFactory.showNormalDialog(this, null, getString(R.string.message_del_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureDialogSafe();
                // The old list is cleared and then replaced by a new list holding only this
                // message's id, so each delete sends exactly one id.
                if (mDelMsgList != null) {
                    mDelMsgList.clear();
                }
                mDelMsgList = new ArrayList<>();
                mDelMsgList.add(String.valueOf(message.msgId));
                sendHttpRequest(REQ_TAG_DEL_MSG, true);
            }
        }, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureDialogSafe();
            }
        }, null);
    }

    private void showClearDialog() {
        ensureDialogSafe();
        mCrtDialog = DialogFactory.showNormalDialog(this, null, getString(R.string.message_drop_down_clear_hint), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureDialogSafe();
                sendHttpRequest(REQ_TAG_CLEAR, true);
                // RESULT_OK is set as soon as the clear request is sent, before its outcome is
                // known.
                setResult(Activity.RESULT_OK);
            }
        }, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ensureDialogSafe();
            }
        }, null);
    }

    private void togglePopWindow(View anchor) {
        if (mCrtPopWindow != null && mCrtPopWindow.isShowing()) {
            ensurePopWindowSafe();
        } else {
            // The popup is built once, on first use. Its two items use this activity as click
            // listener, so taps arrive in handleClick.
            if (mCrtPopWindow == null) {
                View rightflow = LayoutInflater.from(this).inflate(R.layout.popwindow_message_dropdown, null, false);
                rightflow.findViewById(R.id.popwindow_item_1).setOnClickListener(this);
                rightflow.findViewById(R.id.popwindow_item_2).setOnClickListener(this);

                mCrtPopWindow = new OverflowPopWindow(this, rightflow, R.style.AnimationPreview_Right);
                mCrtPopWindow.setWidth(DisplayUtils.dip2px(140.0f));
            }
            // The popup is shown 94dp to the left of the anchor and 10dp above it, with a width of
            // 140dp.
            mCrtPopWindow.showPopupWindow(anchor, -DisplayUtils.dip2px(94.0f), -DisplayUtils.dip2px(10.0f));
        }
    }

    @Override
    protected boolean handleLongClick(View v, int id) {
        boolean handle = true;
        switch (id) {
            case R.id.divContent:
                // A long press on a message row opens the delete confirmation. Other ids go to the
                // base class.
                Object object = v.getTag(R.id.tag);
                if (object instanceof EntityMessage) {
                    EntityMessage message = (EntityMessage) object;
                    showDelDialog(message);
                }
                break;
            default:
                handle = super.handleLongClick(v, id);
                break;
        }
        return handle;
    }

    @Override
    protected boolean handleToolBarRightClick(View target) {
        togglePopWindow(target);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back only closes the dropdown if it is open. Otherwise it leaves the screen as usual.
        if (!ensurePopWindowSafe()) {
            super.onBackPressed();
        }
    }

    // ******************************************************************************
    // 生命周期函数处理
    // ******************************************************************************

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics run only when READ_PHONE_STATE is granted. Exceptions from JDMaInterface are
        // swallowed so they cannot break the lifecycle call.
        if(PermissionUtils.instance().hasPermission(this,Manifest.permission.READ_PHONE_STATE)) {
            try {
                JDMaInterface.onResume(this);
            } catch (Exception e) {
            }
            JDReportUtil.getInstance().sendPV(this,"MessageListActivity");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(PermissionUtils.instance().hasPermission(this,Manifest.permission.READ_PHONE_STATE)) {
            try {
                JDMaInterface.onPause();
            } catch (Exception e) {
            }
        }
    }
}
