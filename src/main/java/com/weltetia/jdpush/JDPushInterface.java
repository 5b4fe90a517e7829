/*
 * Static entry points for the host app: starting the push service and sending bind, unbind and
 * message-opened requests. Every request is sent as a broadcast through SendBroadcastUtil with a
 * numeric type, so these methods never touch the socket directly.
 */
package com.weltetia.jdpush;

import android.content.Context;
import android.widget.Toast;

import com.weltetia.jdpush.connect.ConnectUtil;
import com.weltetia.jdpush.util.CommonUtil;
import com.weltetia.jdpush.util.SendBroadcastUtil;

public class JDPushInterface {
	private final static String TAG = JDPushInterface.class.getSimpleName();
	
	public static void startPush(Context context){
		if(context == null){
			Toast.makeText(context, "传参可能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The service is started only when the app ID, host and port are all configured; otherwise
		// the call returns silently without connecting.
		if (CommonUtil.getAppID(context) != null && CommonUtil.getHost(context) != null
				&& CommonUtil.getPort(context) != null) {
			ConnectUtil.startService(context);
		}
	}
	
	/**
	 * 绑定push Id
	 * 
	 * @param context
	 *            :环境变量
	 * @param clientId
	 *            :push Id
	 */
	public static void bindClientId(Context context, String clientId) {
		// The third argument tells the request kinds apart: bind uses 1, unbind 2, and the
		// opened-message report 3.
		SendBroadcastUtil.sendCenterBroadcast(context, clientId, 1);
	}

	/**
	 * 解绑定push Id
	 * 
	 * @param context
	 *            :环境变量
	 * @param clientId
	 *            :push Id
	 */
	public static void unBindClientId(Context context, String clientId) {
		SendBroadcastUtil.sendCenterBroadcast(context, clientId, 2);

	}

	/**
	 * 推送消息监控（点击后调用）
	 * 
	 * @param context
	 *            :环境变量
	 * @param mesSeq
	 *            :消息ID
	 */
	public static void recordOpenPushInfo(Context context, String mesSeq) {
		// Here the message sequence travels in the same parameter slot that bind and unbind use
		// for the client ID.
		SendBroadcastUtil.sendCenterBroadcast(context, mesSeq, 3);

	}
}
