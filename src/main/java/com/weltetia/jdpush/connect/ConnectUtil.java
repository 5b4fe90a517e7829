package com.weltetia.jdpush.connect;

import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.JDPushService;

/**
 * Starts the push service, which connects to the push server.
 */
public class ConnectUtil {

	/**
	 * Starting a service that is already running delivers the intent again and does not create a
	 * second instance.
	 */
	public static void startService(Context context) {
		context.startService(new Intent(context, JDPushService.class));
	}
}
