package com.weltetia.jdpush.log;

/**
 * The push client's log: android.util.Log behind a switch, D, which callers check before building
 * costly messages.
 */
public class Log {
	/**
	 * Public and mutable. Clearing it silences d and i only; w and e always log.
	 */
	public static boolean D = true;
	private static final String PREFIX = "JDPush-";

	public static void d(String tag, String msg) {
		if (D) {
			// String.valueOf turns a null msg into "null", because android.util.Log throws on a
			// null message.
			android.util.Log.d(PREFIX + tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (D) {
			android.util.Log.i(PREFIX + tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(PREFIX + tag, String.valueOf(msg));
	}
}
