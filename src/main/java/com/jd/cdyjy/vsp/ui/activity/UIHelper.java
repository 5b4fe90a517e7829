/*
 * Static entry points that build intents for the message screens and the home screen.
 * startMessageDetailActivity first marks an unread message as read, both locally and by a server
 * request. It then chooses between the approval order screen and the plain message detail screen.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.RequestFactory;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.json.entity.EntityMessageExtraApprove;
import com.jd.cdyjy.vsp.json.entity.EntityOrderList;

import java.util.ArrayList;
import java.util.List;

public class UIHelper {

    /**
     * Returns false only for a null msg; the message's fields are not read otherwise. From an
     * Activity, the screen opens for a result with request code 1001. From any other Context it
     * needs FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity outside an
     * Activity.
     */
    public static boolean startMessageListActivity(Context c, EntityMessage msg,int turnType){
        if(msg == null){
            return false;
        }
        Intent intent = new Intent(c, MessageListActivity.class);
        intent.putExtra("t_title", R.string.message_title);
        intent.putExtra("type", turnType);
        intent.putExtra("t_r_drawable", R.drawable.icon_toolbar_more);
        if (c instanceof Activity) {
            ((Activity) c).startActivityForResult(intent, 1001);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
        return true;
    }

    /**
     * 转到 消息详情
     */
    public static boolean  startMessageDetailActivity(Context c, EntityMessage msg) {
        if(msg != null) {

            // Status 1 is switched to 2 on the passed object, and a read request for its id is
            // sent with a null callback, so its outcome is not observed.
            if (msg.msgStatus == 1) {
                msg.msgStatus = 2;
                List<String> msgList = new ArrayList<>();
                msgList.add(String.valueOf(msg.msgId));
                BaseRequest req = RequestFactory.requestMessageRead(null, msgList);
                req.execute();
            }
            Intent intent = null;
            if (msg.firstType == 2) {
                // For firstType 2 the target order comes from the JSON in msgParam. If that yields
                // null, the method returns false after the read request has already been sent.
                EntityMessageExtraApprove approve = EntityMessageExtraApprove.getEntityMessageExtraApproveFromJson(msg.msgParam);
                if (approve == null) {
                    return false;
                }
                intent = new Intent(c, AuditOrderDetailActivity.class);
                EntityOrderList.Order order = new EntityOrderList.Order();
                order.jdOrderId = approve.orderId;
                order.pin = approve.pin;
                // processTaskId is passed only when the auth userType is 6.
                if (AuthInfo.getInstance().getAuth().userType == 6) {
                    intent.putExtra("processTaskId", approve.processTaskId);
                }
                intent.putExtra("jdOrderId", order.jdOrderId);
                intent.putExtra("orderPin", order.pin);
                intent.putExtra("order", order);
                intent.putExtra("isMaster", true);
            } else {
                intent = new Intent(c, MessageDetailActivity.class);
                intent.putExtra("t_title_str", msg.title);
                intent.putExtra("id", String.valueOf(msg.msgId));
            }
            c.startActivity(intent);
            return true;
        }
        return false;
    }

    /****
     * 显示桌面
     */
    public static void showLauncher(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
    }

}
