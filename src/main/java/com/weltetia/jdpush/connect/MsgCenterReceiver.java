package com.weltetia.jdpush.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.datahandle.HeartbeatManager;
import com.weltetia.jdpush.datahandle.JDPushHandler;
import com.weltetia.jdpush.log.Log;

public class MsgCenterReceiver extends BroadcastReceiver {
    private static MsgCenterReceiver mReceiver;
    private final static String TAG = MsgCenterReceiver.class.getSimpleName();

    private MsgCenterReceiver() {

    }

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
	filter.addAction("com.weltetia.jdpush.msgcenter.action");
	filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	    appContext.registerReceiver(getReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
	} else {
	    appContext.registerReceiver(getReceiver(), filter);
	}
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	String action = intent.getAction();
	if ("com.weltetia.jdpush.msgcenter.action".equals(action)) {
	    int actionType = intent.getIntExtra(
		    "bc_center_action_type", -1);
	    String msgData = intent
		    .getStringExtra("bc_center_action_msg");
	    String packName = intent.getStringExtra("bc_center_action_packagename");
	    if(TextUtils.equals(packName, RunningData.appInfo.getPackageName())){
		switch (actionType) {
		case 1:
		    Log.i(TAG, "Send bing clientId");
		    JDPushHandler.getInstance().sendJDMessage(
			    4,
			    (short) 2012, msgData);
		    break;
		case 2:
		    Log.i(TAG, "Send unbing clientId");
		    JDPushHandler.getInstance().sendJDMessage(
			    4,
			    (short) 2014, msgData);
		    break;
		case 0:
		    Log.i(TAG, "Send heart beat");
		    JDPushHandler.getInstance().sendJDMessage(
			    4,
			    (short) 0);
		    break;
		case 3:
		    Log.i(TAG, "Send open msg");
		    JDPushHandler.getInstance().sendJDMessage(
			    4,
			    (short) 2016, msgData);
		    break;
		}
	    }
	} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
	    Log.i(TAG, "NetWork changed");
	    JDPushHandler.getInstance().sendJDMessage(5);
	} else if ("android.intent.action.SCREEN_ON".equals(action)) {
	    Log.i(TAG, "Screen on");
	    HeartbeatManager.openOrCloseHeartBeat(context, true);
	}
    }
}
