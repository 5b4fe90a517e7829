package com.weltetia.jdma;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK (not the real one): it sends nothing anywhere, it only logs what
 * the app reports (page views, clicks, page resume/pause).
 */
public class JDMaInterface {

    private static final String TAG = "JDMaInterface";

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static void sendPvData(Context context, String page) {
        Log.d(TAG, "pv " + page);
    }

    public static void sendClickData(Context context, String eventId, String page, String param) {
        Log.d(TAG, "click " + eventId + " page=" + page + " param=" + param);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.d(TAG, "pause");
    }
}
