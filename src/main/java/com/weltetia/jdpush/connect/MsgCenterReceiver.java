/*
 * Single broadcast receiver that turns system and SDK broadcasts into work for the push handler.
 * Bind, unbind, heartbeat and open-message requests are forwarded as send-to-server handler
 * messages carrying the matching Command. A connectivity change is passed on as a network-changed
 * message, and screen-on turns the heartbeat on. The service registers it in onCreate and
 * unregisters it in onDestroy, both through the one lazily created instance.
 */
package com.weltetia.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.Constants;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.datahandle.HeartbeatManager;
import com.weltetia.jdpush.datahandle.JDPushHandler;
import com.weltetia.jdpush.log.Log;

public class MsgCenterReceiver extends BroadcastReceiver {
    private static MsgCenterReceiver mReceiver;
    private final static String TAG = MsgCenterReceiver.class.getSimpleName();

    private MsgCenterReceiver() {

    }

    /**
     * Created lazily on first call; register and unregister both go through this method, so they
     * always act on the same object.
     */
    public static MsgCenterReceiver getReceiver() {
	if (mReceiver == null) {
	    mReceiver = new MsgCenterReceiver();
	}
	return mReceiver;
    }

    /**
     * 销毁广播
     * 
     * @param appContext
     */
    public void unregisterReceiver(Context appContext) {
	// Android throws IllegalArgumentException if this receiver is not currently registered, so
	// this call must follow a successful registration.
	appContext.unregisterReceiver(getReceiver());
    }

    /**
     * 注册广播监听
     * 
     * @param appContext
     */
    public void registBroadcastReceiver(Context appContext) {
	IntentFilter filter = new IntentFilter();
	filter.addAction("android.intent.action.SCREEN_ON");
	filter.addAction(Constants.BroadcastAction.ACTION_MSG_CENTER);
	filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	// From API 33 (TIRAMISU) a flag is required. RECEIVER_NOT_EXPORTED blocks broadcasts from
	// other apps, while system broadcasts such as SCREEN_ON still arrive.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    appContext.registerReceiver(getReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
	} else {
	    appContext.registerReceiver(getReceiver(), filter);
	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if (Constants.BroadcastAction.ACTION_MSG_CENTER.equals(action)) {
	    // A missing action type defaults to -1, which matches no case below, so such a broadcast
	    // is ignored.
	    int actionType = intent.getIntExtra(
		    Constants.BCExtraKey.BC_CENTER_ACTION_TYPE, -1);
	    String msgData = intent
		    .getStringExtra(Constants.BCExtraKey.BC_CENTER_ACTION_MSG);
	    String packName = intent.getStringExtra(Constants.BCExtraKey.BC_CENTER_ACTION_PACKAGENAME);
	    // Requests whose package-name extra differs from this app's package, or is absent, are
	    // ignored, so only requests meant for this app reach the server.
	    if(TextUtils.equals(packName, RunningData.appInfo.getPackageName())){
		switch (actionType) {
		case Constants.BCActionType.BC_CENTER_ACTION_TYPE_BIND_CLIENT:
		    Log.i(TAG, "Send bing clientId");
		    JDPushHandler.getInstance().sendJDMessage(
			    Constants.HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER,
			    Command.REQ_BIND_CLIENTID, msgData);
		    break;
		case Constants.BCActionType.BC_CENTER_ACTION_TYPE_UNBIND_CLIENT:
		    Log.i(TAG, "Send unbing clientId");
		    JDPushHandler.getInstance().sendJDMessage(
			    Constants.HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER,
			    Command.REQ_UNBIND_CLIENTID, msgData);
		    break;
		case Constants.BCActionType.BC_CENTER_ACTION_SEND_HEARTBEAT:
		    Log.i(TAG, "Send heart beat");
		    JDPushHandler.getInstance().sendJDMessage(
			    Constants.HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER,
			    Command.REQ_HEART_BEAT);
		    break;
		case Constants.BCActionType.BC_CENTER_ACTION_TYPE_OPEN_MSG:
		    Log.i(TAG, "Send open msg");
		    JDPushHandler.getInstance().sendJDMessage(
			    Constants.HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER,
			    Command.REQ_OPEN_MSG, msgData);
		    break;
		}
	    }
	} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
	    Log.i(TAG, "NetWork changed");
	    JDPushHandler.getInstance().sendJDMessage(Constants.HandlerActionType.ACTION_TYPE_NETWORK_CHANGED);
	} else if ("android.intent.action.SCREEN_ON".equals(action)) {
	    Log.i(TAG, "Screen on");
	    // Each time the screen turns on, the heartbeat is switched on through HeartbeatManager.
	    HeartbeatManager.openOrCloseHeartBeat(context, true);
	}
    }
}
