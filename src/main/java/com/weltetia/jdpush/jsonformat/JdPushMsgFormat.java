package com.weltetia.jdpush.jsonformat;

import android.content.Context;
import android.os.Build;

import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.Constants.JdPushMsg;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the frame of each outgoing command: its command number and JSON body, keyed as in
 * Constants.JdPushMsg. Every body carries the app id and the device token of RunningData.appInfo.
 */
public class JdPushMsgFormat {

	/** Device type of this client: 2 is Android. */
	private static final String DEV_TYPE = "2";

	/**
	 * A new object on each call, so callers may add keys to it. RunningData.appInfo must be set
	 * first: a null appInfo throws NullPointerException, which the callers do not catch.
	 */
	private static JSONObject head(Context ctx) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JdPushMsg.JSON_KEY_APPID, RunningData.appInfo.getAppId());
		json.put(JdPushMsg.JSON_KEY_DEVTOKEN, RunningData.appInfo.getDeviceToken());
		return json;
	}

	private static MessagePage page(short command, JSONObject body) {
		MessagePage page = new MessagePage();
		page.setCommand(command);
		// A missing body stays null rather than becoming the text "null".
		page.setMsgBody(body == null ? null : body.toString());
		return page;
	}

	public static MessagePage getHeartBeatPage(Context ctx) {
		// The heartbeat has no body, so unlike the other pages it does not need
		// RunningData.appInfo.
		return page(Command.REQ_HEART_BEAT, null);
	}

	public static MessagePage getMakeDtPage(Context ctx) {
		try {
			JSONObject json = head(ctx);
			json.put(JdPushMsg.JSON_KEY_DEVTYPE, DEV_TYPE);
			json.put(JdPushMsg.JSON_KEY_OS_VERSION, Build.VERSION.RELEASE);
			json.put(JdPushMsg.JSON_KEY_APP_VERSION, CommonUtil.getAppVersion(ctx));
			return page(Command.REQ_MAKE_DEVTOKEN, json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static MessagePage getLoginPage(Context ctx, String updateDevToken) {
		try {
			JSONObject json = head(ctx);
			json.put(JdPushMsg.JSON_KEY_DEVTYPE, DEV_TYPE);
			// On Android, putting a null value removes the key, so a null updateDevToken leaves
			// the key out of the body. The same holds for a null clientId or versionName.
			json.put(JdPushMsg.JSON_KEY_UPDATE_DEVTOKE, updateDevToken);
			json.put(JdPushMsg.JSON_KEY_OS_VERSION, Build.VERSION.RELEASE);
			json.put(JdPushMsg.JSON_KEY_APP_VERSION, CommonUtil.getAppVersion(ctx));
			return page(Command.REQ_ANDROID_APP_LOGIN, json);
		} catch (JSONException e) {
			return null;
		}
	}

	public static MessagePage getBindClientIDPage(Context ctx, String clientId) {
		return clientPage(ctx, Command.REQ_BIND_CLIENTID, clientId);
	}

	public static MessagePage getUnBindClientIDPage(Context ctx, String clientId) {
		return clientPage(ctx, Command.REQ_UNBIND_CLIENTID, clientId);
	}

	private static MessagePage clientPage(Context ctx, short command, String clientId) {
		try {
			JSONObject json = head(ctx);
			json.put(JdPushMsg.JSON_KEY_CLIENTID, clientId);
			return page(command, json);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The receipt of a received message; msg is null when the message could not be read. */
	public static MessagePage getReceiptPage(Context ctx, JDPushMsg msg) {
		return msgPage(ctx, Command.REQ_JDPUSH_MESSAGE, msg);
	}

	/** Tells the server the message was opened; item is null when it is not stored. */
	public static MessagePage getOpenMsgPage(Context ctx, JDPushMsg item) {
		return msgPage(ctx, Command.REQ_OPEN_MSG, item);
	}

	/**
	 * With a null msg the body carries only the app id and the device token.
	 */
	private static MessagePage msgPage(Context ctx, short command, JDPushMsg msg) {
		try {
			JSONObject json = head(ctx);
			if (msg != null) {
				json.put(JdPushMsg.JSON_KEY_MSGSEQ, msg.getMsgseq());
				json.put(JdPushMsg.JSON_KEY_SERIAL_NO, msg.getSerial_no());
				json.put(JdPushMsg.JSON_KEY_MSGTYPE, msg.getMsgType());
			}
			return page(command, json);
		} catch (JSONException e) {
			return null;
		}
	}
}
