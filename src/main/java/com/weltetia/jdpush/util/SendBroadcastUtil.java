package com.weltetia.jdpush.util;

import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.constant.Constants;

/**
 * The two broadcasts of the push client: commands from the app to the push service's
 * MsgCenterReceiver, and results and messages from the service to the app's receiver.
 */
public class SendBroadcastUtil {

	/**
	 * The argument order is (msg, type) here but (type, msg) in sendMsgToAppBroadcast.
	 */
	public static void sendCenterBroadcast(Context context, String msg, int type) {
		// No package is set, so every receiver registered for the action gets this broadcast. The
		// sender's package name goes along as an extra.
		Intent intent = new Intent(Constants.BroadcastAction.ACTION_MSG_CENTER);
		intent.putExtra(Constants.BCExtraKey.BC_CENTER_ACTION_TYPE, type);
		intent.putExtra(Constants.BCExtraKey.BC_CENTER_ACTION_MSG, msg);
		intent.putExtra(Constants.BCExtraKey.BC_CENTER_ACTION_PACKAGENAME, context.getPackageName());
		context.sendBroadcast(intent);
	}

	public static void sendMsgToAppBroadcast(Context context, int type, String msg) {
		Intent intent = new Intent(Constants.BroadcastAction.ACTION_SEND_TO_APP);
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(Constants.BCExtraKey.BC_APP_ACTION_TYPE, type);
		intent.putExtra(Constants.BCExtraKey.BC_APP_ACTION_MSG, msg);
		context.sendBroadcast(intent);
	}
}
