/*
 * Long-running started service that owns the push connection. On creation it initialises the SDK,
 * goes foreground, registers the shared broadcast receiver and opens the socket, in that order.
 * When the user removes the app's task it schedules its own restart about a second later.
 */
package com.weltetia.jdpush;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.weltetia.jdpush.connect.MsgCenterReceiver;
import com.weltetia.jdpush.connect.PushSocket;
import com.weltetia.jdpush.datahandle.InitPushSdk;
import com.weltetia.jdpush.log.Log;

@SuppressLint("NewApi")
public class JDPushService extends Service {
    final static String TAG = JDPushService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent arg0) {
	// Binding is not supported, so the service runs only through startService.
	return null;
    }

    @Override
    public void onCreate() {
	super.onCreate();
	Log.d(TAG,"start service and begin push connect");
	InitPushSdk.init(this);
	setForeground();
	// Registration must be paired with the unregister in onDestroy, because both use the same
	// singleton receiver.
	MsgCenterReceiver.getReceiver().registBroadcastReceiver(this);
	Log.d(TAG,"service start connect");
	// The connection is opened last, after the receiver is registered, so handler messages and
	// broadcasts produced once it is connected can already be handled.
	PushSocket.getInstance().connect(this);
    }

    @Override
    public void onDestroy() {
	MsgCenterReceiver.getReceiver().unregisterReceiver(this);
	super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
	Log.d(TAG, "app progress be killed ...");
	Intent restartServiceIntent = new Intent(getApplicationContext(),
		this.getClass());
	// Request code 1 together with FLAG_ONE_SHOT gives a pending intent that can fire only once
	// per schedule.
	PendingIntent restartServicePendingIntent = 
		PendingIntent.getService(getApplicationContext(), 1,
		restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
	AlarmManager alarmService = (AlarmManager) getApplicationContext()
		.getSystemService(Context.ALARM_SERVICE);
	// ELAPSED_REALTIME counts time since boot and does not wake the device, so the restart may
	// wait until the device is awake.
	alarmService.set(AlarmManager.ELAPSED_REALTIME,
		SystemClock.elapsedRealtime() + 1000,
		restartServicePendingIntent);
	super.onTaskRemoved(rootIntent);
    }

    private void setForeground() {
	@SuppressWarnings("deprecation")
	NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	Notification note = builder.build();
	note.flags |= Notification.FLAG_FOREGROUND_SERVICE;
	// Notification ID 1 is built from an empty builder; startForeground keeps the service at
	// foreground priority.
	startForeground(1, note);
    }
}
