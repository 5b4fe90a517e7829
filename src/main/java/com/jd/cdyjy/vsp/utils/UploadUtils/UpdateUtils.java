package com.jd.cdyjy.vsp.utils.UploadUtils;

import android.content.Context;

import com.jd.cdyjy.vsp.json.entity.EntityUpdate;

import java.io.File;

/**
 * @Description: 下载新版本安装包，通知栏显示进度，下载完成后安装
 */
public class UpdateUtils {

    private static final String APK_NAME = "vsp_update.apk";

    private static UpdateUtils mInst;

    /**
     * One instance per process, made on first use; synchronized so two threads calling at once
     * cannot each create one.
     */
    public static synchronized UpdateUtils getInst() {
        if (mInst == null) {
            mInst = new UpdateUtils();
        }
        return mInst;
    }

    /**
     * Downloads the version's package into the app's external cache; a forced update marks the
     * download as forced, which keeps the screens from starting another check meanwhile.
     */
    public void download(Context context, EntityUpdate.LastVersion version) {
        NotifierUtils notifier = NotifierUtils.getInst(context.getApplicationContext());
        notifier.isForceDownload = version.forceUpdate;

        DownloadApk downloadApk = DownloadApk.getInstance();
        downloadApk.isStopDownload = false;
        downloadApk.isDownloadMode = true;
        // The name is always vsp_update.apk, so every download targets the same path. When
        // external storage is unavailable getExternalCacheDir returns null and the file becomes a
        // relative path.
        File file = new File(context.getExternalCacheDir(), APK_NAME);
        downloadApk.download(context.getApplicationContext(), version.updateUrl, file.getAbsolutePath(), notifier);
    }
}
