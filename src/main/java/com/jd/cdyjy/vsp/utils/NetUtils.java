/*
 * Gives static helpers that classify the device's connection, find a local IP address and open
 * HttpURLConnections through the system proxy when one applies. Connectivity and telephony
 * managers are always taken from the BaseApplication singleton, so callers pass no context.
 * getNetType feeds the 2G/3G/4G/Wi-Fi checks, and those checks in turn feed getNetworkType.
 * getConncetion asks getProxyHost and getSummaryType whether a proxy applies, and records the
 * answer in the static sIsUseProxy flag that every later call shares.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jd.cdyjy.vsp.BaseApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class NetUtils {

    private static final String TAG = NetUtils.class.getSimpleName();

    private static final int TIMEOUT_2G = 25000;
    private static final int TIMEOUT_3G = 18000;
    private static final int TIMEOUT_4G_WIFI = 10000;

    /**
     * Internal summary codes compared against one another only. A connected mobile link counts as
     * MOBILE even when Wi-Fi is also up.
     */
    private final static int SUMMARY_TYPE_OTHER = 0;
    private final static int SUMMARY_TYPE_WIFI = 1;
    private final static int SUMMARY_TYPE_MOBILE = 2;


    /**
     * Connect and read timeouts are both 10000 ms for every connection, whatever the network type.
     */
    private static final int sConnectionTimeout = TIMEOUT_4G_WIFI;
    private static final int sReadTimeout = TIMEOUT_4G_WIFI;
    /**
     * Process-wide flag that only ever moves from true to false. Once a call finds no proxy, every
     * later getConncetion call skips the proxy lookup.
     */
    private static boolean sIsUseProxy = true;

    /**
     * Returns OTHER without asking for per-type state when isNetworkAvailable finds no connected
     * network.
     */
    private static int getNetType() {
        int netType = SUMMARY_TYPE_OTHER;
        if (isNetworkAvailable()) {
            netType = getSummaryType();
        }
        return netType;
    }

    /**
     * A missing manager, or a failed lookup for one transport type, leaves that state null. A null
     * state matches neither branch below, so the result stays OTHER.
     */
    private static int getSummaryType() {
        int netType = SUMMARY_TYPE_OTHER;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectivityManager == null) {
            return netType;
        }
        NetworkInfo.State gprs = null;
        try {
            gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        NetworkInfo.State wifi = null;
        try {
            wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Mobile is tested first, so a device with both links up reports MOBILE. CONNECTING counts
        // the same as CONNECTED.
        if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
            netType = SUMMARY_TYPE_MOBILE;
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            netType = SUMMARY_TYPE_WIFI;
        }
        return netType;
    }


    /**
     * Returns "2G", "3G", "4G", "WIFI" or null. If the manager is null, the lookups throw inside
     * their try blocks and both states stay null, which gives null.
     */
    public static String getNetworkType() {
        String netType = null;
        ConnectivityManager connectivityManager = null;
        try {
            connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo.State gprs = null;
        try {
            gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        NetworkInfo.State wifi = null;
        try {
            wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A mobile link whose radio type is none of the listed 2G/3G/LTE codes leaves the result
        // null rather than falling back to "WIFI".
        if (gprs == NetworkInfo.State.CONNECTED || gprs == NetworkInfo.State.CONNECTING) {
            if (is2GNetwork()) netType = "2G";
            else if (is3GNetwork()) netType = "3G";
            else if (is4GNetwork()) netType = "4G";
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            netType =  "WIFI";
        }
        return netType;
    }

    /**
     * True whenever the system reports an active network, even one that is not yet connected. This
     * is looser than isNetworkAvailable.
     */
    public static boolean hasNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean available = false;
        if (info != null) {
            available = true;
        }
        return available;
    }


    /**
     * Scans every NetworkInfo and stops at the first connected one. A failed getAllNetworkInfo
     * call leaves info null and yields false.
     */
    public static boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager conMgr = (ConnectivityManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = null;
        try {
            info = conMgr.getAllNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (info != null) {
            for (int i = 0, len = info.length; i < len; i++) {
                if (info[i].isConnected()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Each generation check rejects only Wi-Fi. With no network at all the summary is OTHER, so
     * the telephony radio type is still read and may match.
     */
    public static boolean is2GNetwork() {
        boolean result = false;
        int type = getNetType();
        if (type != SUMMARY_TYPE_WIFI) {
            TelephonyManager m = (TelephonyManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = m.getNetworkType();
            Log.d(TAG, "Net work type:" + networkType);
            // Only EDGE, GPRS and CDMA radio codes count as 2G here.
            if (TelephonyManager.NETWORK_TYPE_EDGE == networkType || TelephonyManager.NETWORK_TYPE_GPRS == networkType || TelephonyManager.NETWORK_TYPE_CDMA == networkType) {
                result = true;
            }
        }
        return result;
    }

    public static boolean is3GNetwork() {
        boolean result = false;
        int type = getNetType();
        if (type != SUMMARY_TYPE_WIFI) {
            TelephonyManager m = (TelephonyManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = m.getNetworkType();
            Log.d(TAG, "Net work type:" + networkType);
            if (TelephonyManager.NETWORK_TYPE_HSDPA == networkType || TelephonyManager.NETWORK_TYPE_UMTS == networkType || TelephonyManager.NETWORK_TYPE_HSPA == networkType || TelephonyManager.NETWORK_TYPE_HSUPA == networkType || TelephonyManager.NETWORK_TYPE_EVDO_0 == networkType || TelephonyManager.NETWORK_TYPE_EVDO_A == networkType || TelephonyManager.NETWORK_TYPE_EHRPD == networkType || TelephonyManager.NETWORK_TYPE_HSPAP == networkType || TelephonyManager.NETWORK_TYPE_EVDO_B == networkType) {
                result = true;
            }
        }
        return result;
    }

    /**
     * LTE is the only radio type treated as 4G.
     */
    public static boolean is4GNetwork() {
        boolean result = false;
        int type = getNetType();
        if (type != SUMMARY_TYPE_WIFI) {
            TelephonyManager m = (TelephonyManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = m.getNetworkType();
            Log.d(TAG, "Network type: " + networkType);
            if (TelephonyManager.NETWORK_TYPE_LTE == networkType) {
                result = true;
            }
        }
        return result;
    }

    public static boolean isWifi() {
        int type = getNetType();
        return type == SUMMARY_TYPE_WIFI;
    }

    /**
     * Returns the first address that is not loopback or link-local and is site-local, such as one
     * in 10.x or 192.168.x. The order follows the enumeration of interfaces and then addresses.
     * Returns null when none matches or enumeration throws.
     */
    public static String getIPAddress() {
        String ipAddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && inetAddress.isSiteLocalAddress()) {
                        ipAddress = inetAddress.getHostAddress().toString();
                        return ipAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ipAddress;
    }

    /**
     * Starts from the system default proxy host but returns null on Wi-Fi. A Wi-Fi check therefore
     * switches sIsUseProxy off for good on the next connection request.
     */
    private static String getProxyHost() {
        String proxyHost = Proxy.getDefaultHost();
        Log.d(TAG, "getProxyHost() proxyHost" + proxyHost);
        if (SUMMARY_TYPE_WIFI == getSummaryType()) {
            Log.d(TAG, "getProxyHost() WIFI");
            proxyHost = null;
        } else {
            Log.d(TAG, "getProxyHost() proxyHost:" + proxyHost);
        }
        return proxyHost;
    }

    private static Integer getProxyPort() {
        return Proxy.getDefaultPort();
    }

    /**
     * Returns null for an empty URL or when the URL is malformed or opening fails. The context
     * argument is not read. The connection is only created here, not connected.
     */
    public static HttpURLConnection getConncetion(Context context, String url) {
        HttpURLConnection conn = null;
        if (TextUtils.isEmpty(url))
            return conn;
        URL NET_URL;
        String proxyHost = null;
        Integer proxyPort = null;

        try {
            if (sIsUseProxy) {
                proxyHost = getProxyHost();
                proxyPort = getProxyPort();
            }
            // A missing host or port takes the direct path and also clears sIsUseProxy, so later
            // calls never ask for proxy settings again.
            if (!sIsUseProxy || null == proxyHost || null == proxyPort) {
                sIsUseProxy = false;
                Log.d("HttpGroup", "no proxy url:" + url);
                NET_URL = new URL(url);
                conn = (HttpURLConnection) NET_URL.openConnection();
            } else {
                Log.d(TAG, "use proxy  url:" + url + "- proxy -->> " + proxyHost + "," + proxyPort);
                NET_URL = new URL(url);
                // Routes through an HTTP proxy built from the system default host and port.
                conn = (HttpURLConnection) NET_URL.openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            }
            // Timeouts are set before returning so they apply when the caller connects.
            conn.setConnectTimeout(sConnectionTimeout);
            conn.setReadTimeout(sReadTimeout);

        } catch (MalformedURLException e) {
            e.printStackTrace();
            conn = null;
        } catch (IOException e) {
            e.printStackTrace();
            conn = null;
        }

        return conn;
    }
}
