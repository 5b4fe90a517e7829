/*
 * Reads the host app's manifest meta-data through the PackageManager and turns each value into
 * text, so the push client's app id, host and port all come from one lookup helper. The app's
 * version name comes separately, from the package info of the same package.
 */
package com.weltetia.jdpush.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltetia.jdpush.constant.Constants;

/**
 * The push settings the host app gives in its manifest meta-data (JDPUSH_APPID, JDPUSH_HOST,
 * JDPUSH_PORT), and facts about the app; null where a setting is absent.
 */
public class CommonUtil {

	private static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// metaData is null when the manifest declares no meta-data at all. A value stored as
			// another type, such as an integer, comes back as its String.valueOf text.
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppID(Context context) {
		return getMetaValue(context, Constants.DataKey.JDPUSH_APPID);
	}

	public static String getHost(Context context) {
		return getMetaValue(context, Constants.DataKey.JDPUSH_HOST);
	}

	public static String getPort(Context context) {
		return getMetaValue(context, Constants.DataKey.JDPUSH_PORT);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty string rather than null. JdPushMsgFormat puts this
			// value into its JSON bodies, where a null would drop the key.
			return "";
		}
	}
}
