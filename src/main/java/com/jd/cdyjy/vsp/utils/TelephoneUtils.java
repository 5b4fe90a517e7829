/*
 * Collects device and app identity data through the application singleton's context: telephony
 * device id, build model and OS version, app version name and code, Wi-Fi MAC, package name,
 * signing signature and top activity. The device UUID is derived once, from the stored preference,
 * ANDROID_ID or the telephony id, then saved under the DEVICE_ID key so later calls read it back.
 * getSecurityKey builds on getSignature and falls back to getAppPackageName. isRunningForeground
 * compares getPackageName with getTopActivityName.
 */
package com.jd.cdyjy.vsp.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jd.cdyjy.vsp.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * @desc 获取设备唯一标识类
 */
public class TelephoneUtils {

    private static final String TAG = TelephoneUtils.class.getSimpleName();

    /**
     * 获得设备id
     * @return 返回设备id，如果没有，返回空字符串
     */
    public static String getDeviceId() {
        BaseApplication instance = BaseApplication.getInstance();
        TelephonyManager tm = (TelephonyManager) instance.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null or empty id from the telephony service is turned into "", so callers never get
        // null from this method.
        String deviceId = tm.getDeviceId();
        if (TextUtils.isEmpty(deviceId)){
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 获得设备型号
     * @return 设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 返回手机系统sdk版本号
     * @return sdk版本号
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 得到系统版本
     * @return 系统版本
     */
    public static String getSystemVersion() {
        // The release string gets a fixed prefix, so a release of "9" yields "android 9".
        return "android " + Build.VERSION.RELEASE;
    }

    /**
     * 获得app版本名称
     * @return 如果没有，返回空字符串
     */
    public static String getAppVersionName() {
        // Starting from "" means a failed package lookup, caught below, still returns an empty
        // name.
        String versionName = "";
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName is also normalized to "", matching the failure case.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Builds the persistent device UUID. A stored DEVICE_ID value wins; otherwise ANDROID_ID is
     * hashed into a name-based UUID, with the telephony id or a random UUID as fallbacks. Only the
     * newly derived value is written back.
     */
    private static UUID DeviceUuidFactory() {
        UUID uuid = null;
        Context context = BaseApplication.getInstance().getApplicationContext();
        String deviceId = SharePreferenceUtil.getInstance().getString("DEVICE_ID");
        if (deviceId != null) {
            try{
                // UUID.fromString throws IllegalArgumentException on malformed text, which the
                // catch turns into a random UUID.
                uuid = UUID.fromString(deviceId);
            }catch(Exception e){
                uuid = UUID.randomUUID();
            }
        } else {
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                if (androidId == null) {
                    uuid = UUID.randomUUID();
                } else if (!"9774d56d682e549c".equals(androidId)) {
                    // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to
                    // the same UUID.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    // 该固定的android_id不可用，改用设备id
                    deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    if(deviceId!=null){
                        uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                    } else {
                        uuid = UUID.randomUUID();
                    }
                }
            } catch (UnsupportedEncodingException | AssertionError e) {
                uuid = UUID.randomUUID();
            }
            // Every branch above assigns uuid, so it is non-null here. Committing it makes the
            // next call take the stored-value path.
            SharePreferenceUtil.getInstance().commitString("DEVICE_ID", uuid.toString());
        }

        return uuid;
    }

    public static String getDeviceUuid() {
        UUID device = DeviceUuidFactory();
        String dstr = null;
        if (device != null) {
            // Returns the canonical 36-character hyphenated form of the UUID.
            dstr = device.toString();
        }
        return dstr;
    }

    /**
     * 获得app 版本code
     * @return 返回当前app版本号
     */
    public static int getVersionCode() {
        // Stays 0 when the package lookup throws, so callers can treat 0 as unknown.
        int version = 0;
        try {
            Context context = BaseApplication.getInstance().getApplicationContext();
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 返回本机WIFI的mac地址
     */
    public static String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Returns whatever WifiInfo reports, without any normalization.
        return info.getMacAddress();
    }


    /**
     * 获取应用包名
     * @return String
     */
    public static String getAppPackageName(){
        // This fixed name is returned only when reading the real package name throws.
        String pkgName = "com.jd.mobiledd.sdk";

        try {
            pkgName =  BaseApplication.getInstance().getApplicationContext().getPackageName();
        } catch (Exception e) {
        }

        return pkgName;
    }

    /**
     * 获取签名MD5码 如果无法获取签名信息，则取包名。
     * @return String
     */
    public static String getSecurityKey(){

        String key = "";

        String sigSignatureInfo = getSignature();
        // Hashes the signature text when there is any; an empty signature falls back to hashing
        // the package name, so the key is tied either to the signing certificate or to the
        // package.
        if(!TextUtils.isEmpty(sigSignatureInfo)){
            key = Md5Encrypt.md5(sigSignatureInfo);
        }else{
            key = Md5Encrypt.md5(getAppPackageName());
        }

        return key;
    }

    /**
     * 获得app签名
     * @return 返回当前app签名
     */
    public static String getSignature() {
        String result = "";
        PackageManager pm = BaseApplication.getInstance().getApplicationContext().getPackageManager();
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(BaseApplication.getInstance().getApplicationContext().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signature = packageInfo.signatures;
            // toCharsString gives each signature as hex text; multiple signatures are joined in
            // array order with no separator.
            for(Signature tmp : signature){
                sb.append(tmp.toCharsString());
            }

            // Returning only non-empty text keeps the "" result for an empty signature array,
            // which getSecurityKey relies on.
            if(!TextUtils.isEmpty(sb.toString())){
                return sb.toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获得最上层activity的名字
     * @param context
     * @return 返回当前最上层activity名字
     */
    public static String getTopActivityName(Context context){
        String topActivityClassName =null;

        ActivityManager activityManager =
                (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE)) ;
        // Only the most recent task is requested. On newer Android versions this call is
        // restricted, so what it reports is limited.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos != null && runningTaskInfos.size() > 0)
        {
            ComponentName f=runningTaskInfos.get(0).topActivity;
            topActivityClassName=f.getClassName();
        }
        // Null when the task list is null or empty; isRunningForeground then reports false.
        return topActivityClassName;
    }


    /**
     * 当前程序的包名
     * @param context
     * @return 返回包名
     */
    public static String getPackageName(Context context){
        String packageName = context.getPackageName();
        return packageName;
    }

    /**
     * 判断当前app是否在前端
     * @param context
     * @return 返回true 在前端，false 在后端
     */
    public static boolean isRunningForeground(Context context){
        String packageName = getPackageName(context);
        String topActivityClassName=getTopActivityName(context);
        // A prefix test: package "com.example.app" with top activity "com.example.app.ui.Main"
        // gives true. An activity class outside that prefix counts as background.
        if(packageName!=null&&topActivityClassName!=null&&topActivityClassName.startsWith(packageName)){
            return true;
        }else{
            return false;
        }
    }

}
