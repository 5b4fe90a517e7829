/*
 * Deletes files and whole directory trees depth first, and checks the free space in the app's
 * external cache directory.
 */
package com.jd.cdyjy.vsp.utils;

import java.io.File;

import com.jd.cdyjy.vsp.BaseApplication;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 删除文件或目录（含其中所有文件）
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are removed first because File.delete fails on a non-empty
                    // directory. Their results are ignored, so a failure deeper down shows only as
                    // a false return for the parent.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 外部缓存目录（下载的 APK 存放处）是否可用且剩余空间大于 size 字节
     */
    public static boolean sdcardAvailable(long size) {
        File dir = BaseApplication.getInstance().getExternalCacheDir();
        // getExternalCacheDir gives null when external storage is unavailable, which counts as not
        // enough space.
        return dir != null && dir.getUsableSpace() > size;
    }
}
