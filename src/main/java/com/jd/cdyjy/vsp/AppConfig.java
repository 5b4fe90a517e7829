/*
 * Holds app-wide settings: a login-screen flag, a lock time of ten seconds, a gesture-shown flag,
 * and the gesture password, which is read from shared preferences once, when the single instance
 * is built.
 */
package com.jd.cdyjy.vsp;

import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

public class AppConfig {
	public static boolean m_sIsLoginUI = false;
	public static final String TAG = AppConfig.class.getSimpleName();
	private static AppConfig __instance = null;
	//锁定时间
	public static final int LOCK_TIME = 10 * 1000;

	public boolean mIsGestureShow = false;

	public static AppConfig getInst() {
		if (__instance == null) {
			synchronized (AppConfig.class) {
				__instance = new AppConfig();
			}
		}
		return __instance;
	}

	public String gesture_password  = SharePreferenceUtil.getInstance().getString("unlock_password");

}
