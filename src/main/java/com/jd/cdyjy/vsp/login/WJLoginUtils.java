/*
 * Builds the client description that the login SDK needs, and holds one shared login helper built
 * from it. getClientInfo fills a new ClientInfo with fixed app constants and with device values:
 * OS version, screen size, uuid, brand, model and product name. It reads each device value from
 * shared preferences first; if the value is missing, it takes it from the device and saves it.
 * getWJLoginHelper creates the helper on first use, passing it that ClientInfo.
 */
package com.jd.cdyjy.vsp.login;

import android.text.TextUtils;
import android.util.Log;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.utils.DisplayUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.model.ClientInfo;

public class WJLoginUtils {
    private static final String TAG = WJLoginUtils.class.getSimpleName();
    /**
     * Replaced by a new object on every getClientInfo call, so it only holds the most recent
     * result.
     */
    private static ClientInfo sClientInfo;
    /**
     * Preference keys under which the first-seen device values are stored; renaming one means
     * values saved under the old key are no longer read.
     */
    public static final String PRODUCT = "osProduct";
    public static final String MODEL = "osModle";
    public static final String MANUFACTURER = "osManufacturer";
    public static final String OS_VAR = "osVer";
    public static final String APP_PX = "osPx";
    public static final String UUID = "osUuid";

    /**
     * Synchronized so two callers cannot interleave the read-then-save steps on the same
     * preference keys.
     */
    public static synchronized ClientInfo getClientInfo() {
        sClientInfo = new ClientInfo();
        sClientInfo.setDwAppID((short) 227);
        sClientInfo.setClientType("android");
        // Each device field uses the same rule: a non-empty stored value wins, otherwise the live
        // value is used and committed, so after an OS update the first recorded version keeps
        // being reported.
        if (!TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(OS_VAR))) {
            sClientInfo.setOsVer(SharePreferenceUtil.getInstance().getString(OS_VAR));
        } else {
            sClientInfo.setOsVer(android.os.Build.VERSION.RELEASE);
            SharePreferenceUtil.getInstance().commitString(OS_VAR, android.os.Build.VERSION.RELEASE);
        }
        sClientInfo.setDwAppClientVer(String.valueOf(TelephoneUtils.getAppVersionName()));
        if (!TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(APP_PX))) {
            sClientInfo.setScreen(SharePreferenceUtil.getInstance().getString(APP_PX));
        } else {
            // Stored as width*height, for example 1080*1920.
            sClientInfo.setScreen(DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight());
            SharePreferenceUtil.getInstance().commitString(APP_PX, DisplayUtils.getScreenWidth() + "*" + DisplayUtils.getScreenHeight());
        }
        sClientInfo.setAppName("vspmobile");
        sClientInfo.setArea("SHA");
        if (!TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(UUID))) {
            sClientInfo.setUuid(SharePreferenceUtil.getInstance().getString(UUID));
        } else {
            sClientInfo.setUuid(TelephoneUtils.getDeviceUuid());
            SharePreferenceUtil.getInstance().commitString(UUID, TelephoneUtils.getDeviceUuid());
        }
        sClientInfo.setDwGetSig(1);

        if (!TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(MANUFACTURER))) {
            sClientInfo.setDeviceBrand(SharePreferenceUtil.getInstance().getString(MANUFACTURER));
        } else {
            // Cut to 12 characters, then spaces removed, e.g. "Sample Phone Brand" gives "Sample
            // Phone", then "SamplePhone".
            sClientInfo.setDeviceBrand(splitSubString(android.os.Build.MANUFACTURER, 12).replaceAll(" ", ""));
            SharePreferenceUtil.getInstance().commitString(MANUFACTURER, splitSubString(android.os.Build.MANUFACTURER, 12).replaceAll(" ", ""));
        }

        if (!TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(MODEL))) {
            sClientInfo.setDeviceModel(SharePreferenceUtil.getInstance().getString(MODEL));
        } else {
            sClientInfo.setDeviceModel(splitSubString(android.os.Build.MODEL, 12).replaceAll(" ", ""));
            SharePreferenceUtil.getInstance().commitString(MODEL, splitSubString(android.os.Build.MODEL, 12).replaceAll(" ", ""));
        }

        if (!TextUtils.isEmpty(SharePreferenceUtil.getInstance().getString(PRODUCT))) {
            sClientInfo.setDeviceName(SharePreferenceUtil.getInstance().getString(PRODUCT));
        } else {
            sClientInfo.setDeviceName(splitSubString(android.os.Build.PRODUCT, 12).replaceAll(" ", ""));
            SharePreferenceUtil.getInstance().commitString(PRODUCT, splitSubString(android.os.Build.PRODUCT, 12).replaceAll(" ", ""));
        }

        sClientInfo.setReserve("");
        return sClientInfo;
    }

    /**
     * Returns the first len characters when the string is longer; shorter strings and null come
     * back unchanged.
     */
    private static String splitSubString(String str, int len) {
        try {
            if (str != null && str.length() > len) {
                str = str.substring(0, len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * wjHelper为一个单例对象
     */
    private static WJLoginHelper sWJLoginHelper;

    /**
     * The outer null check skips locking once the helper exists; the inner check under the class
     * lock lets only the first caller construct it. If the constructor throws, the field stays
     * null, null is returned and the next call tries again.
     */
    public static WJLoginHelper getWJLoginHelper() {
        if (sWJLoginHelper == null) {
            synchronized (WJLoginUtils.class) {
                if (sWJLoginHelper == null) {
                    try {
                        sWJLoginHelper = new WJLoginHelper(BaseApplication.getInstance(), getClientInfo());
                        sWJLoginHelper.SetDevleop(false);// 这里控制wjloginsdk使用测试服务器。true - 使用测试服务器， false – 使用线上服务器
                        sWJLoginHelper.createGuid();//初始化设备UUID
                    } catch (Exception e) {
                        Log.i(TAG, "exception caught", e);
                    }
                }
            }
        }
        return sWJLoginHelper;
    }

}
