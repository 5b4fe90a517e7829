/*
 * Turns on and off a repeating wake-up alarm that broadcasts a heartbeat request every five
 * minutes. openOrCloseHeartBeat is the only entry. Opening stores the AlarmManager and
 * PendingIntent in static fields, so a later close can cancel that same alarm. isOpenHeartBeat
 * records the last choice.
 */
package com.weltetia.jdpush.datahandle;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.constant.Constants;
import com.weltetia.jdpush.log.Log;

import java.util.Calendar;

@SuppressLint("NewApi")
public class HeartbeatManager {
	
	private static final String TAG = HeartbeatManager.class.getSimpleName();
	
	/**
	 * Request code of the PendingIntent. It stays 0 here, so every start refers to the same
	 * PendingIntent.
	 */
	private static int alarmCount = 0;
	
	private static AlarmManager mAlarmManager;
	
	private static PendingIntent mPendingIntent;
	
	/**是否打开了心跳*/
	public static boolean isOpenHeartBeat;
	
	/**开始方法*/
	private static void startHeart(Context ctx){
		
		Intent alarmIntent = new Intent(Constants.BroadcastAction.ACTION_MSG_CENTER);
		alarmIntent.putExtra(Constants.BCExtraKey.BC_CENTER_ACTION_TYPE, Constants.BCActionType.BC_CENTER_ACTION_SEND_HEARTBEAT);
		alarmIntent.putExtra(Constants.BCExtraKey.BC_CENTER_ACTION_PACKAGENAME, ctx.getPackageName());
		// With the same request code, FLAG_UPDATE_CURRENT reuses the existing PendingIntent and
		// refreshes its extras. setRepeating with it replaces any earlier alarm, so opening twice
		// leaves one alarm.
		mPendingIntent = PendingIntent.getBroadcast(ctx, alarmCount, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mAlarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. The first fire is now, then it repeats every 300000 ms.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), Constants.JD_PUSH_HEART_BEAT_STEP, mPendingIntent);
	}
	
	/**
	 * 开关 JDPush 心跳功能
	 * @param isNeedOpen
	 */
	public static void openOrCloseHeartBeat(Context ctx,boolean isNeedOpen){
		
		if (isNeedOpen) {
			
			startHeart(ctx);
			
			isOpenHeartBeat = true;
			
			
		}else{
			
			isOpenHeartBeat = false;
			
			// A close before any open finds no AlarmManager and only clears the flag.
			if (null != mAlarmManager) {
				
				mAlarmManager.cancel(mPendingIntent);
			}
		}
		
		Log.i(TAG, "openOrCloseHeartBeat():" +" isOpenHeartBeat = "+isOpenHeartBeat );
	}
}
