/*
 * Turns a command code and its string data into a MessagePage and hands it to PushSocket for
 * sending. JDPushHandler calls sendMessage for each send-to-server message. Client-id bind and
 * unbind pages are also stored as pending pages through NecessaryPageDbUtil.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.jdpush.connect.PushSocket;
import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;
import com.weltetia.jdpush.db.NecessaryPageDbUtil;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.entity.db.JDPushMsg;
import com.weltetia.jdpush.entity.db.NecessaryPage;
import com.weltetia.jdpush.jsonformat.JdPushMsgFormat;
import com.weltetia.jdpush.log.Log;

import java.util.Date;

public class JDPushMsgPackage {

	private final static String TAG = JDPushMsgPackage.class.getSimpleName();
	private static JDPushMsgPackage msgPackage;

	public static JDPushMsgPackage getInstance() {

		if (null == msgPackage) {
			msgPackage = new JDPushMsgPackage();
		}
		return msgPackage;
	}

	/**
	 * 打包消息，然后发送消息
	 * 
	 * @param ctx
	 * @param command
	 * @param msgData
	 */
	public void sendMessage(Context ctx, short command, String msgData) {

		// The page is null for a rejected command or one the switch doesn't build, and it is
		// passed to sendMsg as is.
		MessagePage page = packageMessage(ctx, command, msgData);
		PushSocket.getInstance().sendMsg(ctx, page);
	}

	/**
	 * 根据命令包装消息体
	 * 
	 * @param ctx
	 * @param command
	 * @param msgData
	 * @return
	 */
	private MessagePage packageMessage(Context ctx, short command, String msgData) {
		MessagePage msgPage = null;
		//如果非定义的命令，不予发送
		if (Command.isValidSendCommand(command)) {
			switch (command) {
			case Command.REQ_HEART_BEAT:
				// 发送心跳包
				msgPage = JdPushMsgFormat.getHeartBeatPage(ctx);
				break;
			case Command.REQ_MAKE_DEVTOKEN:
				// 发送DT请求
				msgPage = JdPushMsgFormat.getMakeDtPage(ctx);
				break;
			case Command.REQ_BIND_CLIENTID:
				msgPage = JdPushMsgFormat.getBindClientIDPage(ctx, msgData);
				updateNecessayPage(ctx, msgPage);
				break;
			case Command.REQ_UNBIND_CLIENTID:
				// 解除绑定CLIENTID
				msgPage = JdPushMsgFormat.getUnBindClientIDPage(ctx, msgData);
				updateNecessayPage(ctx, msgPage);
				break;
			case Command.REQ_ANDROID_APP_LOGIN:
				// 发送登陆
				msgPage = JdPushMsgFormat.getLoginPage(ctx, msgData);
				break;
			case Command.REQ_JDPUSH_MESSAGE:
				//消息接收确认包
				JDPushMsg msg = JDPushMsg.parseJson(msgData);
				msgPage = JdPushMsgFormat.getReceiptPage(ctx, msg);
				break;
			case Command.REQ_OPEN_MSG:
				//消息打开包
				JDPushMsg item = JDPushMsgDbUtil.getInstance(ctx).findPushMsgByMsgSEQ(msgData);
				Log.i(TAG, JDPushMsg.toJson(item));
				msgPage = JdPushMsgFormat.getOpenMsgPage(ctx, item);
				break;

			default:
				break;
			}
		}else{
			Log.e(TAG, " No such command : "+command);
		}
		return msgPage;
	}

	/**
	 * 更新进待发送队列
	 * @param ctx
	 * @param msgPage
	 */
	private void updateNecessayPage(Context ctx, MessagePage msgPage) {
		NecessaryPage item = new NecessaryPage();
		// The id is the app id followed by the command: app id "A" with command 2012 gives
		// "A2012". Each app therefore has one id per command, so a repeated bind reuses its id,
		// while bind and unbind keep separate ids. RunningData.appInfo must already be set.
		item.setId(RunningData.appInfo.getAppId() + "" + msgPage.getCommand());
		item.setAppId(RunningData.appInfo.getAppId());
		item.setCommand(String.valueOf(msgPage.getCommand()));
		item.setMsgBody(msgPage.getMsgBody());
		// Each call resets the status to "0" and sets both times to now.
		item.setStatus("0");
		item.setCreateTime(String.valueOf(new Date().getTime()));
		item.setUpdateTime(String.valueOf(new Date().getTime()));
		NecessaryPageDbUtil.getInstance(ctx).updateItem(item);
	}
}
