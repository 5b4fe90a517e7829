/*
 * Reads application meta-data values from the installed package info and launches the system
 * installer for an APK file. The meta-data Bundle is fetched again on each call, and a missing
 * package info or Bundle makes the getters fall back to false or null.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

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
            // Mapped to null, the same as having no meta-data.
            return null;
        }
    }

    /**
     * @return meta-data 的布尔值，不存在时为 false
     */
    public static boolean getBooleanMetaValue(Context context, String name) {
        Bundle metaData = getMetaData(context);
        // getBoolean returns true only for a boolean entry; an entry of another type yields the
        // default false.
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
        // Reads the raw Object so that numbers and booleans also come back as text; a value of 3
        // yields "3".
        return value == null ? null : String.valueOf(value);
    }

    /**
     * 打开系统安装界面安装 APK（Android 7 起以 FileProvider 的 content URI 交给安装程序）
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open a content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
