/*
 * Tracks activities in one static list and the most recently resumed activity in a static field,
 * so any code can finish all tracked activities, finish all but HomeActivity instances, or fetch
 * the current one. The list changes only through pushActivity, popActivity and popActivities, so
 * callers must push each activity and pop it again themselves.
 */
package com.jd.cdyjy.vsp.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jd.cdyjy.vsp.ui.activity.HomeActivity;

import java.util.ArrayList;

public class ActivityStackProxy {

	private final static String TAG = "ActivityStackProxy";

	/**
	 * Kept in push order; an activity pushed twice appears twice, and remove drops only its first
	 * entry.
	 */
	private static ArrayList<Activity> sActivities = new ArrayList<>();

	private static Activity sCurrentActivity = null;

	/**
	 * 需要添加一个activity时，放在此方法中
	 * 
	 * @param activity
	 *            要添加的activity
	 */
	public static void pushActivity(Activity activity) {
		sActivities.add(activity);
	}

	/**
	 * 需要删除一个activity时，放在此方法中
	 * 
	 * @param activity
	 *            要删除的activity
	 */
	public static void popActivity(Activity activity) {
		sActivities.remove(activity);
	}

	/**
	 * 关闭所有activity，放在此方法中
	 */
	public static void popActivities() {
		for (Activity activity : sActivities) {
			activity.finish();
		}
		// Cleared after the loop, since removing entries inside the for-each would throw
		// ConcurrentModificationException.
		sActivities.clear();
	}

	/**
	 * 关闭除首页外的所有activity；只剩一个activity时启动首页
	 */
	public static void popActivitiesWithoutHome(Context context){
		if (sActivities!=null){
			// With exactly one tracked activity, HomeActivity is started from the given context
			// and that activity is finished, together with its affinity on API 17 and above.
			if (sActivities.size()==1 ){
				Activity activity = sActivities.get(0);
				if (Build.VERSION.SDK_INT > 16) {
					activity.finishAffinity();
				}
				context.startActivity(new Intent(context, HomeActivity.class));
				sActivities.get(0).finish();
			}else {
				for (Activity activity : sActivities) {
					if (!(activity instanceof HomeActivity))
						activity.finish();
				}
			}
		}
	}

	public static void popActivitiesWithoutHome(){
		// Finished activities stay in the list here; they leave it only through popActivity or
		// popActivities.
		for (Activity activity : sActivities) {
			if (!(activity instanceof HomeActivity))
				activity.finish();
		}
	}

	/**
	 * 当activity生命周期为resume时调用
	 * 
	 * @param activity
	 */
	public static void setCurrentActivity(Activity activity) {
		sCurrentActivity = activity;
	}

	/**
	 * 获取当前activity，可能为空
	 * 
	 * @return 返回当前activity
	 */
	public static Activity getCurrentActivity() {
		return sCurrentActivity;
	}
}
