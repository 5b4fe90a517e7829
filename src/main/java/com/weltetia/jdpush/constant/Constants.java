/*
 * Groups the keys and values that the SDK's parts share: names in the SDK's xml data, Handler
 * message types and Bundle keys, broadcast actions and extras, JSON field names for push messages,
 * and preference keys. The Handler constants drive JDPushHandler's dispatch, and the broadcast
 * constants are what HeartbeatManager puts on its alarm intent. The timing values are in
 * milliseconds: heartbeat every 300000 (five minutes), connect timeout 30000. OUT_OF_DAY_TIME uses
 * long literals because 1000*60*60*24*30 = 2,592,000,000 exceeds the int maximum of 2,147,483,647.
 */
package com.weltetia.jdpush.constant;

import android.net.ConnectivityManager;

public class Constants {
	
	/**SDK 中的xml 数据集合中出现了几次哪种类型的 key value */
	public class DataKey{
		
		public final static  String Save_Log  = "save_log";
		public final static String  Print_Log = "print_log";
		public final static String  JDPUSH_APPID = "JDPUSH_APPID";
		public final static String  JDPUSH_HOST = "JDPUSH_HOST";
		public final static String  JDPUSH_PORT = "JDPUSH_PORT";
	}

	/**协议data中出现 =boolean类型分别为 true false*/
	public class BooleanKey{
		
		/**
		 * Booleans travel in protocol data as the strings "1" and "0". JDPushHandler writes the
		 * same literals for the update status.
		 */
		public final static String TRUE  = "1";
		public final static String FALSE = "0";
	}
	/**类中 Hnadler 消息类型*/
	public class HandlerActionType{
		
		/**
		 * Used as Message.what in JDPushHandler. The values are 1, 2, 4 and 5, and any other value
		 * is ignored there.
		 */
		public static final int  ACTION_TYPE_RECEIVED_SERVER_MSG = 0X0001; // 收到服务器消息
		
		public static final int  ACTION_TYPE_SOCKET_CONNECT_SUCCESS = 0X0002;//连接成功
		
		public static final int  ACTION_TYPE_SEND_MSG_TO_SERVER = 0X0004;//发送数据至服务器
		
		public static final int  ACTION_TYPE_NETWORK_CHANGED = 0X0005;//网络状态该表
	}
	
	public class HandlerExtraKey{
		
		/**
		 * Bundle keys: HD_ACTION_COMMAND holds a short and HD_ACTION_MSG a String. JDPushHandler
		 * reads both on every message, so an absent one comes back as 0 or null.
		 */
		public final static String HD_ACTION_TYPE = "hd_action_type";

		public final static String HD_ACTION_COMMAND = "hd_action_command";
	
		public final static String HD_ACTION_MSG = "hd_action_msg";
	}
	
	/**广播需要作用的action*/
	public class BroadcastAction{
		
		/**
		 * Same string as the platform's connectivity-change action, so a receiver for it gets
		 * network changes.
		 */
		public final static String ACTION_NETWORK_ACTION = ConnectivityManager.CONNECTIVITY_ACTION; // 网络变该表action
		
		public final static String ACTION_READ_FORM_SERVER = "com.weltetia.jdpush.readformserver.action";// 通知JDPush Service 接受来自服务器数据action
		
		/**
		 * Action of the repeating heartbeat broadcast that HeartbeatManager schedules.
		 */
		public final static String ACTION_MSG_CENTER = "com.weltetia.jdpush.msgcenter.action"; // 提供App 给服务发送命令的action

		public final static String ACTION_SEND_TO_APP = "com.weltetia.jdpush.sendtoapp.action"; // 提供 JDPushService给App发送广播的action
	}
	
	public class BCActionType{
		
		/**
		 * Value placed under BC_CENTER_ACTION_TYPE. The heartbeat alarm sends 0.
		 */
		public final static int  BC_CENTER_ACTION_SEND_HEARTBEAT = 0;//发送心跳包

		public final static int  BC_CENTER_ACTION_TYPE_BIND_CLIENT = 1; // 绑定 clientID 广播类型
		
		public final static int  BC_CENTER_ACTION_TYPE_UNBIND_CLIENT = 2; // 解除clientID绑定
		
		public final static int  BC_CENTER_ACTION_TYPE_OPEN_MSG = 3; // 上传消息打开标记
	}
	
	public class BCExtraKey{
		
		public final static String BC_CENTER_ACTION_TYPE = "bc_center_action_type";

		public final static String BC_CENTER_ACTION_MSG = "bc_center_action_msg";
		
		public final static String BC_APP_ACTION_TYPE = "bc_app_action_type";
		
		public final static String BC_APP_ACTION_MSG = "bc_app_action_msg";	
		
		/**
		 * The heartbeat alarm puts the app's package name under this key, next to the action type.
		 */
		public final static String BC_CENTER_ACTION_PACKAGENAME = "bc_center_action_packagename";
	}
	
	/**
	 * 推送消息给APP分发的时候需要用到的key
	 *
	 */
	public class JdPushMsg{

		/**
		 * Keys under which push message fields are read and written as JSON.
		 */
		public static final String  JSON_KEY_APPID = "APPID";
		
		public static final String  JSON_KEY_MSG = "MSG";
		
		public static final String  JSON_KEY_CLIENTID = "CLIENTID";
		
		public static final String  JSON_KEY_DEVTOKEN = "DEVTOKEN";
		
		public static final String  JSON_KEY_MSGSEQ = "MSGSEQ";
		
		public static final String  JSON_KEY_SERIAL_NO = "SERIAL_NO";
		
		public static final String  JSON_KEY_TAGID = "TAGID";
		
		public static final String  JSON_KEY_MSGTYPE = "MSGTYPE";
		
		public static final String  JSON_KEY_SET_ID = "SETID";
		
		public static final String  JSON_KEY_BINDTYPE = "BINDTYPE";
		
		public static final String  JSON_KEY_OS_VERSION = "OS_VERSION";
		
		public static final String  JSON_KEY_DEVTYPE = "DEVTYPE";
		
		public static final String  JSON_KEY_APP_VERSION = "APP_VERSION";
		
		public static final String  JSON_KEY_STATUS = "STATUS";
		
		public static final String  JSON_KEY_UPDATE_DEVTOKE = "UPDATE_DEVTOKEN";
	}
	/**SDK 放在 SharePreference 中的key*/
	public class SDKMsg{
		
		public final static String SP_DEVICE_TOKEN = "deviceToken";
		
		public final static String SP_SDK_VERSION = "sdk_version";
	}
	
	/**心跳包间隔(毫秒)*/
	public final static int JD_PUSH_HEART_BEAT_STEP =  300000;
	
	/**socket 连接超时*/
	public final static int JD_PUSH_CONNECT_TIMEOUT = 30000;
	
	/**
	 * 1000 * 60 * 60 * 24 * 30 = 30天(毫秒)
	 */
	public final static long OUT_OF_DAY_TIME = 1000L * 60L * 60L * 24L * 30L;

}
