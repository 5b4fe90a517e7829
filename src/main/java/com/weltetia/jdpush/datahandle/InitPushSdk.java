/*
 * Prepares the SDK by storing the Context in RunningData and writing the app's configuration into
 * the local AppInfo table. init runs initApp under the class lock. initApp loads the row for the
 * configured app id, or starts a new one, refreshes its fields and saves it. initRunningData
 * copies a stored row into RunningData.appInfo, which JDPushHandler reads when a connection
 * succeeds.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;
import android.widget.Toast;

import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil;

import java.util.Date;

/**
 * 初始化SDK，将应用配置信息写入本地数据库
 * 
 *
 */
public class InitPushSdk {

	private static final String TAG = InitPushSdk.class.getSimpleName();

	/**
	 * 当调用者成功调用初始化方法之后，方可使用JDPUSH的SDK所有方法
	 * 
	 * @param ctx
	 *            : 上下文因子
	 * @return void: 无返回值
	 */
	public static synchronized void init(Context ctx) {

		Log.i(TAG, "init SDK");
		initApp(ctx);
	}

	/**
	 * 加载后台/Application中的信息
	 * @param context
	 */
	private static void initApp(Context context) {
		// Set first, because JDPushHandler.getInstance takes its main Looper from this Context.
		RunningData.context = context;//为上下文因子
		AppInfo item = AppInfoDbUtil.getInstance(context).findAppByAppid(CommonUtil.getAppID(context));
		if (item == null) {
			item = new AppInfo();
		}
		// If reading the configuration throws, a toast reports the missing AppID. The row is still
		// saved with whatever fields were set before the failure.
		try {
			item.setAppId(CommonUtil.getAppID(context));
			item.setHost(CommonUtil.getHost(context));
			item.setPort(CommonUtil.getPort(context));
			// Creation time is milliseconds since the epoch, as a string, and is rewritten on
			// every init.
			item.setCreateTime(String.valueOf(new Date().getTime()));
		} catch (Exception e) {
			Toast.makeText(context, "没有配置京东云推送的AppID", Toast.LENGTH_SHORT).show();
		}
		item.setPackageName(CommonUtil.getPackageName(context));
		AppInfoDbUtil.getInstance(context).updateItem(item);
	}

	/**
	 * 将本地数据库的数据加入到RunningData中
	 * 
	 * @param ctx
	 *            : 上下文因子
	 * @return void: 无返回值
	 */
	private static void initRunningData(Context ctx) {
		String appId = CommonUtil.getAppID(ctx);
		// Expects a stored row for the id, because a null result makes the toString call below
		// throw.
		AppInfo appInfo = AppInfoDbUtil.getInstance(ctx).findAppByAppid(appId.toString());
		Log.i(TAG, "appInfo ="+appInfo.toString());
		RunningData.appInfo = appInfo;
	}

}
