/*
 * Moves the SDK's work onto the main thread. Callers post a type, plus an optional command code
 * and string, and handleMessage dispatches on the type. It parses server data, reacts to a new
 * connection, packages and sends a request, or responds to a network change. One instance, built
 * lazily on the Looper of RunningData.context, is shared, so InitPushSdk.init must run first.
 * After a connection it either asks for a device token or logs in with a flag for a token older
 * than thirty days.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.weltetia.jdpush.connect.PushSocket;
import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.Constants;
import com.weltetia.jdpush.constant.Constants.HandlerActionType;
import com.weltetia.jdpush.constant.Constants.HandlerExtraKey;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.NetWorkUtil;

import java.util.Date;

public class JDPushHandler extends Handler {

	private static final String TAG = JDPushHandler.class.getSimpleName();

	private static JDPushHandler handler;
	
	public JDPushHandler(Looper looper) {
		super(looper);
	}

	public static JDPushHandler getInstance() {
		if (null == handler) {
			Looper looper = RunningData.context.getMainLooper();
			handler = new JDPushHandler(looper);
		}
		return handler;

	}

	/**
	 * 通用Hander发送消息
	 * 
	 * @param type
	 * @return
	 */
	public boolean sendJDMessage(int type) {

		// No Bundle is set, so handleMessage reads command 0 (REQ_HEART_BEAT) and a null string
		// for this message.
		Message msg = obtainMessage();
		msg.what = type;// 标识
		return handler.sendMessage(msg);
	}

	/**
	 * 通用Hander发送消息
	 * 
	 * @param type
	 * @param command
	 * @return
	 */
	public boolean sendJDMessage(int type, short command) {

		// The string slot stays empty and is read back as null.
		Bundle bundle = new Bundle();
		bundle.putShort(Constants.HandlerExtraKey.HD_ACTION_COMMAND, command);

		Message msg = obtainMessage();
		msg.what = type;// 标识
		msg.setData(bundle);
		return handler.sendMessage(msg);
	}

	/**
	 * 通用Hander发送消息
	 * 
	 * @param type
	 * @param msgStr
	 * @return
	 */
	public boolean sendJDMessage(int type, String msgStr) {

		Bundle bundle = new Bundle();
		bundle.putString(Constants.HandlerExtraKey.HD_ACTION_MSG, msgStr);

		Message msg = obtainMessage();
		msg.what = type;// 标识
		msg.setData(bundle);
		return handler.sendMessage(msg);
	}

	/**
	 * 通用Hander发送消息
	 * 
	 * @param type
	 * @param command
	 * @param msgStr
	 * @return
	 */
	public boolean sendJDMessage(int type, short command, String msgStr) {

		Bundle bundle = new Bundle();
		bundle.putShort(Constants.HandlerExtraKey.HD_ACTION_COMMAND, command);
		bundle.putString(Constants.HandlerExtraKey.HD_ACTION_MSG, msgStr);

		Message msg = new Message();
		msg.what = type;// 标识
		msg.setData(bundle);
		return handler.sendMessage(msg);
	}

	/**
	 * Runs on the main Looper. It reads both Bundle keys for every type, even if the sender set
	 * neither, then routes by type. Unknown types are dropped.
	 */
	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		int type = msg.what;
		Bundle bundle = msg.getData();
		short command = bundle.getShort(HandlerExtraKey.HD_ACTION_COMMAND);
		String msgStr = bundle.getString(HandlerExtraKey.HD_ACTION_MSG);
		Context ctx = RunningData.context;
		switch (type) {
		case HandlerActionType.ACTION_TYPE_RECEIVED_SERVER_MSG:
			// 收到服务器消息
			JDPushMsgParse.getInstance().parseMessage(ctx, command, msgStr);
			break;

		case HandlerActionType.ACTION_TYPE_SOCKET_CONNECT_SUCCESS:
			// 连接成功
			connectSuccess(ctx);
			break;

		case HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER:
			// 发送数据至服务器
			JDPushMsgPackage.getInstance().sendMessage(ctx, command,msgStr);
			break;

		case HandlerActionType.ACTION_TYPE_NETWORK_CHANGED:
			// 网络状态改变
			netWorkChanged(ctx);
			break;

		default:
			break;
		}
	}

	/**
	 * 连接成功回调方法
	 * 
	 * @param context
	 */
	private void connectSuccess(Context context) {
		// RunningData.appInfo must already be set. TextUtils.isEmpty treats null and "" alike, so
		// either sends a device-token request (2000) instead of a login.
		if (TextUtils.isEmpty(RunningData.appInfo.getDeviceToken())) {
			// 发送设置DT命令
			Log.i(TAG, "RunningData appInfo DT = null");
			JDPushHandler.getInstance().sendJDMessage(HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER, Command.REQ_MAKE_DEVTOKEN);
		} else {
			// The stored row, not RunningData.appInfo, receives the new update status and is saved
			// before the login is queued.
			AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(RunningData.appInfo.getAppId());
			// 发送登陆命令
			Log.i(TAG, "RunningData appInfo DT = " + RunningData.appInfo.getDeviceToken());
			// 超过30天未更新或无更新时间时，要求更新DT
			boolean outOfDay = (RunningData.appInfo.getUpdateTime() == null) ? true
					: ((new Date().getTime()) - Long.valueOf(RunningData.appInfo.getUpdateTime())) > Constants.OUT_OF_DAY_TIME;
			// Example: an update time 31 days old gives a gap of 2,678,400,000 ms, above
			// 2,592,000,000, so the status is "1". A missing update time also gives "1". The
			// update time must parse as a long, or Long.valueOf throws.
			String OUT_DAY_STATUS = outOfDay ? "1" : "0";
			appInfo.setUpdateStatus(OUT_DAY_STATUS);
			AppInfoDbUtil.getInstance(context).updateItem(appInfo);
			// The login is queued rather than sent here, so it runs after this message finishes.
			// The status string becomes its message data.
			JDPushHandler.getInstance().sendJDMessage(HandlerActionType.ACTION_TYPE_SEND_MSG_TO_SERVER,
					Command.REQ_ANDROID_APP_LOGIN, OUT_DAY_STATUS);
		}
	}

	/**
	 * 网络状态改变
	 * 
	 * @param context
	 */
	private void netWorkChanged(Context context) {
		int netWorkType = NetWorkUtil.getNetWorkType(context);
		// Types 0, 1 and 2 stop the heartbeat. Any other type opens the socket connection.
		if (netWorkType == 0 || netWorkType == 2
				|| netWorkType == 1){
			Log.d(TAG,"NetWork type is : "+netWorkType);
			// 网络连接中断处理
			HeartbeatManager.openOrCloseHeartBeat(context, false);
		}else{
			//当连接网络连接的时候
			PushSocket.getInstance().connect(context);
		}
	}
}
