/*
 * Receives push broadcasts, turns app messages into system notifications and reports each
 * message's sequence for push statistics. onReceive parses the payload with PushMessageRoot, whose
 * body is itself a JSON string decoded into PushMessage. showNotification builds a tap intent to
 * MessageGroupActivity that carries the raw JSON. getCompactNotifaction builds the Notification in
 * a way that depends on the API level.
 */
package com.jd.cdyjy.vsp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.activity.MessageGroupActivity;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.weltetia.jdpush.JDPushInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

public class JDPushReceiver extends BroadcastReceiver {
	private static final String TAG = "myTag";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to -1 when the extra is absent; only type 2 is handled and every other type
		// falls through the switch unhandled.
		int dwType = intent.getIntExtra("bc_app_action_type", -1); // 获取消息类型

		switch (dwType) {

		case 2:
			String szMessage = intent.getStringExtra("bc_app_action_msg"); // 获取APP消息内容

			// Gson returns null for a null or empty payload, which the check below covers.
			PushMessageRoot messageRoot = PushMessageRoot.getPushMessageRoot(szMessage);
			if (messageRoot != null) {
				PushMessage message = messageRoot.getPushMessage();
				// 设置 → 消息提醒 (saved as "message_setting", on by default) turns the notification off.
				if (message != null && message.isValidate()
						&& SharePreferenceUtil.getInstance().getBoolean("message_setting", true)) {
					this.showNotification(context, R.mipmap.ic_launcher, message.getPushTitle(), message.getPushContent(), szMessage);
				}
				/* 必要，京推消息统计模块 */
				if (!TextUtils.isEmpty(messageRoot.getPushSeq())) {
					// Recorded even when no notification was shown because of the setting or an
					// invalid message.
					JDPushInterface.recordOpenPushInfo(context, messageRoot.getPushSeq());
				}
			}

			break;
		}
	}
	
	private void showNotification(Context context, int nResId, String szTitle, String szContent, String szJson){
		// Used both as the notification id and as the PendingIntent request code, so each message
		// gets its own notification rather than replacing the previous one.
		int nid = new Random().nextInt();
		Intent i = new Intent(context, MessageGroupActivity.class);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("nid", nid);
		i.putExtra("show", szJson);
		// FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so the
		// extras are always the ones just set.
		PendingIntent contentIntent = PendingIntent.getActivity(context, nid, i, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification noti = getCompactNotifaction(context, contentIntent, nResId,szTitle, szContent);
		// 显示LED灯
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;
		// 用户触摸时，当前通知消失
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		// 制定了sound,vibrate,ledargb的默认参数
		noti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		// 制定 便签的时间，排序使用
		noti.when = System.currentTimeMillis();

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(nid, noti);
	}
	
	@SuppressWarnings("ResourceType")
	private Notification getCompactNotifaction(Context context, PendingIntent i,
			int small_icon, CharSequence title, String contentText) {
		Notification notification = null;

		// On Honeycomb and later the Builder is used, with getNotification as its build call;
		// title and text are set only when non-null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(context)
					.setSmallIcon(small_icon);
			    if (title != null) {
				    builder.setContentTitle(title);
				}
				if (contentText != null) {
					builder.setContentText(contentText);
				}
				builder.setContentIntent(i);
			notification = builder.getNotification();
		} else {
			// On older versions setLatestEventInfo is called by reflection with null content text,
			// so only the title shows; any failure is logged and the bare notification is
			// returned.
			notification = new Notification();
			notification.icon = small_icon;
			Method deprecatedMethod;
			try {
				deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
				deprecatedMethod.invoke(notification, context, title, null, i);
			} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				Log.w(TAG, "Method not found", e);
			}
		}

		return notification;
	}
}
