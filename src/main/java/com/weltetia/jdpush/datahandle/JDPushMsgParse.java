/*
 * Turns server replies and pushed messages into local state changes and broadcasts to the host
 * app. parseMessage picks a handler by command number. Reply handlers read a STATUS field from the
 * JSON body and, on 0, do one or more of three things: update rows through the app info and
 * necessary page database utilities, keep RunningData.appInfo in step, or send a follow-up through
 * JDPushHandler. Pushed messages (2018) become JDPushMsg objects, are broadcast only when they
 * belong to the running app and are not repeats, and are answered with a 2019 receipt.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;
import com.weltetia.jdpush.db.NecessaryPageDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.entity.db.NecessaryPage;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.SendBroadcastUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1.解析收到的消息<br/>
 * 2.根据不同的command、做不同的动作
 */
public class JDPushMsgParse {
    private static final String TAG = JDPushMsgParse.class.getSimpleName();
    /**
     * Single shared instance, created by getInstance on its first call and reused afterwards.
     */
    private static JDPushMsgParse msgParse;

    public static JDPushMsgParse getInstance(){
        if(msgParse == null){
            msgParse = new JDPushMsgParse();
        }
        return msgParse;
    }

    /**
     * 解析command并派发到相应的处理
     * @param command
     */
    public void parseMessage(Context context, short command, String msgData){
        // Commands that pass the validity check but have no case below fall to default and are
        // ignored without a log line. Both 1 and 2009 go to the same bind-tag handler.
        if(Command.isValidRecCommand(command)){
            switch (command){
                case 1:
                    doAfterBindTAG(context, msgData); break;
                case 2001:
                    doAfterMakeDT(context, msgData); break;
                case 2003:
                    doAfterAPPLogin(context, msgData); break;
                case 2007:
                    doAfterUnBindTAG(context, msgData); break;
                case 2009:
                    doAfterBindTAG(context, msgData); break;
                case 2011:
                    doAfterCreatClientId(context, msgData); break;
                case 2013:
                    doAfterBindClient(context, msgData); break;
                case 2015:
                    doAfterUnBindClientId(context, msgData); break;
                case 2017:
                    doAfterOpenMessage(context, msgData); break;
                case 2018:
                    parseJDPushMsg(context, msgData); break;
                default: break;
            }
        }else{
            Log.e(TAG, " No such command : " + command);
        }
    }

    private void doAfterBindTAG(Context context, String msg) {
    }

    private void doAfterUnBindTAG(Context context, String msg) {
    }

    private void doAfterOpenMessage(Context context, String msg) {
        Log.i(TAG, "OpenMessage success!");

    }

    private void doAfterUnBindClientId(Context context, String msg) {
        try {
            final JSONObject resJson = new JSONObject(msg);
            // optInt yields 0 when STATUS is missing or not a number, so such a reply is handled
            // as a success.
            final int status = resJson.optInt("STATUS");
            if (status == 0) {
                Log.d(TAG, "bind clientid sucessed...");
                // appId is a String, so the page id is built by concatenation: app id "123" looks
                // up page "1232014". Setting the page status to "1" records that this pending
                // request was answered.
                NecessaryPage necessaryPage = NecessaryPageDbUtil.getInstance(context).findPageByID(RunningData.appInfo.getAppId() + 2014);
                necessaryPage.setStatus("1");
                NecessaryPageDbUtil.getInstance(context).updateItem(necessaryPage);

                // Broadcast type 1 carries the raw reply to the host app; the bind handler uses
                // type 0 and pushed messages use type 2.
                SendBroadcastUtil.sendMsgToAppBroadcast(context, 1, msg);
            } else {
                Log.e(TAG, "parserRspbindClientIDJson fail ---> status :" + status);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parserRspbindClientIDJson fail ---> parser json fail!");
        }
    }

    private void doAfterCreatClientId(Context context, String msg) {
    }

    private void doAfterBindClient(Context context, String msg) {
        try {
            final JSONObject resJson = new JSONObject(msg);
            final int status = resJson.optInt("STATUS");
            if (status == 0) {
                Log.d(TAG, "bind clientid sucessed...");
                // Same concatenated key as in the unbind handler, but with suffix 2012: app id
                // "123" gives page "1232012".
                NecessaryPage necessaryPage = NecessaryPageDbUtil.getInstance(context).findPageByID(RunningData.appInfo.getAppId() + 2012);
                necessaryPage.setStatus("1");
                NecessaryPageDbUtil.getInstance(context).updateItem(necessaryPage);
                SendBroadcastUtil.sendMsgToAppBroadcast(context, 0, msg);
            } else {
                Log.e(TAG, "parserRspbindClientIDJson fail ---> status :" + status);
            }
        } catch (JSONException e) {
            Log.e(TAG, "parserRspbindClientIDJson fail ---> parser json fail!");
        }
    }

    private void doAfterAPPLogin(Context context, String msg) {
        try {
            final JSONObject resJson = new JSONObject(msg);
            final int status = resJson.optInt("STATUS");
            if (status == 0) {
                // The heartbeat is switched on before any database work, so it starts even if the
                // later steps fail.
                HeartbeatManager.openOrCloseHeartBeat(context, true);
                Log.d(TAG, "App Login sucessed !");

                // findAppByAppid also replaces RunningData.appInfo with the row it has just read.
                AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(RunningData.appInfo.getAppId());
                // Update status "1" is the flag doAfterMakeDT sets after storing a new device
                // token. A successful login stamps the update time and clears the flag back to
                // "0".
                if (TextUtils.equals("1", appInfo.getUpdateStatus())) {
                    Log.d(TAG, "Update DT sucessed !");
                    appInfo.setUpdateTime(String.valueOf(new Date().getTime()));
                    appInfo.setUpdateStatus("0");
                    AppInfoDbUtil.getInstance(context).updateItem(appInfo);
                }
                // After login, the newest stored pending request is sent again.
                sendNecessaryPage(context);
            } else {
                Log.e(TAG, "客户端登录失败！ status = " + status);
            }
        } catch (JSONException e) {
            Log.e(TAG, "客户端登录失败！ Exception = " + e);
            e.printStackTrace();
        }
    }

    /**
     * 发送未成功提交的消息
     * @param context
     */
    private void sendNecessaryPage(Context context) {
        try {
            List<NecessaryPage> nPageList = NecessaryPageDbUtil.getInstance(context).findAllNecessaryPage();
            // Picks the page with the largest create time; create times are stored as millisecond
            // strings and parsed here. For times 100, 300, 200, the first page becomes the
            // candidate, 300 replaces it and 200 does not, so 300 is chosen. On a tie the earlier
            // entry stays. Only this one page is sent, not the whole list.
            if (nPageList.size() > 0) {

                //取创建时间最新的一条消息
                NecessaryPage necessaryPage = null;
                for (NecessaryPage mNecessaryPage : nPageList) {

                    if(necessaryPage == null){
                        necessaryPage = mNecessaryPage;
                    }

                    Long createTime = Long.valueOf(mNecessaryPage.getCreateTime());
                    Long createTimeThis = Long.valueOf(necessaryPage.getCreateTime());
                    if((createTime - createTimeThis)>0){
                        necessaryPage = mNecessaryPage;
                    }
                }

                JSONObject body = new JSONObject(necessaryPage.getMsgBody());
                String clientId = body.optString("CLIENTID");
                // The client id from the stored message body is resent under the page's own stored
                // command, parsed to a short.
                JDPushHandler.getInstance().sendJDMessage(4, Short.valueOf(necessaryPage.getCommand()), clientId);
            } else {
                Log.i(TAG, "NecessaryPageList is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void doAfterMakeDT(Context context, String msg) {
        AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(RunningData.appInfo.getAppId());
        try {
            JSONObject json = new JSONObject(msg);
            // Unlike the other handlers, getInt throws when STATUS is missing, so such a reply
            // ends in the catch. A non-zero status is ignored silently.
            int status = json.getInt("STATUS");
            if (status == 0) {
                String dt = json.optString("DEVTOKEN");
                Log.i(TAG, "Server made deviceToken is :" + dt);
                appInfo.setDeviceToken(dt);
                // Flag "1" marks the token as newly set until the next successful login clears it.
                appInfo.setUpdateStatus("1");
                AppInfoDbUtil.getInstance(context).updateItem(appInfo);

                // Command 2002 is sent only after the token has been saved.
                JDPushHandler.getInstance().sendJDMessage(4, (short) 2002, "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析消息，并对非空消息发送回执
     * @param msg
     */
    public void parseJDPushMsg(Context context, String msg){
        JDPushMsg mJDPushMsg = null;
        try {
            Log.d(TAG,"parse jmpMsg, msg:"+msg);
            // Empty or null input builds nothing and sends no receipt.
            if(!TextUtils.isEmpty(msg)){
                JSONObject mJson = new JSONObject(msg);
                mJDPushMsg = new JDPushMsg();
                // Numeric fields go through optInt, so a missing or non-numeric APPID, SETID,
                // MSGTYPE or SERIAL_NO becomes "0". APPID 123 becomes "123", which is later
                // compared with the running app id as text.
                mJDPushMsg.setAppId(String.valueOf(mJson.optInt("APPID")));
                mJDPushMsg.setSetId(String.valueOf(mJson.optInt("SETID")));
                mJDPushMsg.setDevtoken(mJson.optString("DEVTOKEN"));
                mJDPushMsg.setDevType("2");
                mJDPushMsg.setMsgseq(mJson.optString("MSGSEQ"));
                mJDPushMsg.setMsgType(String.valueOf(mJson.optInt("MSGTYPE")));
                mJDPushMsg.setSerial_no(String.valueOf(mJson.optInt("SERIAL_NO")));
                mJDPushMsg.setStatus("0");
                mJDPushMsg.setMsg(mJson.optString("MSG"));
                // Create and update time both take the device's current time in milliseconds, not
                // a time carried in the message.
                mJDPushMsg.setCreateTime(String.valueOf(new Date().getTime()));
                mJDPushMsg.setUpdateTime(String.valueOf(new Date().getTime()));

                checkMsgAndDispatch(context, mJDPushMsg);
            }
        } catch (JSONException e) {
            Log.e(TAG,"Json解析错误，发送回执 "+e.getMessage());
        } finally {
            // The 2019 receipt is sent for every non-empty input, even when JSON parsing failed
            // and mJDPushMsg is still null.
            if(!TextUtils.isEmpty(msg)){
                JDPushHandler.getInstance().sendJDMessage(4, (short) 2019, JDPushMsg.toJson(mJDPushMsg));
            }
        }
    }

    /**
     * 发送广播到APP
     * @param mJDPushMsg 推送过来的消息
     */
    private void checkMsgAndDispatch(Context context, JDPushMsg mJDPushMsg) {

        // 只派发AppId与当前应用一致且未重复的消息
        if(TextUtils.equals(mJDPushMsg.getAppId(), RunningData.appInfo.getAppId())){
            // Both checks must pass. A message for another app id, or one that checkRepeated
            // reports as already seen, is dropped without a log line.
            if(!JDPushMsgDbUtil.getInstance(context).checkRepeated(mJDPushMsg)){
                Log.i(TAG, "Dispatch Msg");
                JSONObject json = null;
                try {
                    // The host app receives only the sequence number and the body, as msgSeq and
                    // msgBody, in a type 2 broadcast.
                    json= new JSONObject();
                    json.put("msgSeq", mJDPushMsg.getMsgseq());
                    json.put("msgBody", mJDPushMsg.getMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                SendBroadcastUtil.sendMsgToAppBroadcast(context, 2, json.toString());
            }
        }

    }
}
