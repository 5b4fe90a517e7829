package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 读取 AndroidManifest.xml 中 application 的 meta-data，以及安装下载好的 APK.
 */
public class ManifestUtil {

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return meta-data 的布尔值，不存在时为 false
     */
    public static boolean getBooleanMetaValue(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(name, false);
    }

    /**
     * @return meta-data 的字符串值，不存在时为 null
     */
    public static String getStringMetaValue(Context context, String name) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return null;
        }
        Object value = metaData.get(name);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 打开系统安装界面安装 APK
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
