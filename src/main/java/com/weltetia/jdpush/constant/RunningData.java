/*
 * Process-wide static holders for the current app record and the Context.
 */
package com.weltetia.jdpush.constant;

import android.content.Context;

import com.weltetia.jdpush.entity.db.AppInfo;

/**
 * App运行时产生的数据，请在程序的最开始加载本地数据库中的默认数据
 */
public class RunningData {

	public static AppInfo appInfo;
	
	public static Context context;
}
