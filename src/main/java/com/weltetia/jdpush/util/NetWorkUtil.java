/*
 * Asks ConnectivityManager for the active network and sorts the answer into the NETWORK_* codes:
 * no active network, known but down, still coming up, or connected and by which transport. Both
 * public checks share one lookup, so a missing service and a missing network give the same answer.
 */
package com.weltetia.jdpush.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类.
 * getNetWorkType 的 0、1、2 表示当前不能联网（无网络、未连接、连接中），其余为已连接的网络类型.
 */
public class NetWorkUtil {

    /** 无网络 **/
    public static final int NETWORK_NONE = 0;
    /** 有网络但未连接 **/
    public static final int NETWORK_DISCONNECTED = 1;
    /** 正在连接 **/
    public static final int NETWORK_CONNECTING = 2;
    /** WIFI **/
    public static final int NETWORK_WIFI = 3;
    /** 移动网络 **/
    public static final int NETWORK_MOBILE = 4;
    /** 其他已连接网络 **/
    public static final int NETWORK_OTHER = 5;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is treated like no active network, so both callers give their
        // not-connected answer instead of throwing.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @return 当前是否已连接网络
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 当前网络类型，见 NETWORK_* 常量
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return NETWORK_NONE;
        }
        if (!info.isConnected()) {
            // A network that is not connected is split by isConnectedOrConnecting: true means it
            // is coming up (NETWORK_CONNECTING); false means it exists but is down
            // (NETWORK_DISCONNECTED).
            return info.isConnectedOrConnecting() ? NETWORK_CONNECTING : NETWORK_DISCONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            // Any connected transport other than Wi-Fi or mobile, such as Ethernet, is reported as
            // NETWORK_OTHER.
            default:
                return NETWORK_OTHER;
        }
    }
}
