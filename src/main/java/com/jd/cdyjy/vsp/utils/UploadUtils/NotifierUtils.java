/*
 * Acts as the download listener, turning DownloadApk events into a status notification and a
 * status value stored in shared preferences. When isDownloadBackground is false, start shows a
 * progress notification, progress updates it, and error or finish cancels it; finish then installs
 * the file. START, ERROR and FINISH are stored under DOWNLOAD_STATUS_TAG in both modes.
 * updateDownloadProgress needs showDowloadProgressNotify to have run first, because that method
 * creates mNotification.
 */
package com.jd.cdyjy.vsp.utils.UploadUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.activity.HomeActivity;
import com.jd.cdyjy.vsp.utils.ManifestUtil;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import java.io.File;

/**
 * @Description: 通知栏对象处理
 */
public class NotifierUtils {

    private static final String LOGTAG = NotifierUtils.class.getSimpleName();

    /**
     * A single id is used for show, update and cancel, so they all act on the same notification
     * entry.
     */
    public static final int ID_DOWNLOAD_NOTIFICATION = 0;
    public static final int ID_NOTIFICATION = 580;

    private NotificationManager notificationManager;
    private Notification mNotification;
    private Context context;
    /**
     * 标示下载模式（true->后台下载）
     */
    public boolean isDownloadBackground = false;
    /**
     * 强制最新版本
     */
    public boolean isForceDownload = false;


    /**
     * 下载状态
     */
    public static final int STATUS_DOWNLOAD_START = 1;
    public static final int STATUS_DOWNLOAD_PROGRESS = 2;
    public static final int STATUS_DOWNLOAD_FINISH = 3;
    public static final int STATUS_DOWNLOAD_ERROR = 4;
    public static final String DOWNLOAD_STATUS_TAG = "download_apk_status_tag";

    public static NotifierUtils inst = null;

    /**
     * Lazily created without synchronization; the public constructor also allows separate
     * instances.
     */
    public static NotifierUtils getInst(Context appContext) {
        if (inst == null) {
            inst = new NotifierUtils(appContext);
        }

        return inst;
    }

    public NotifierUtils(Context mcontext) {
        context = mcontext;
        notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }


    public  void  cancel(int id){
        if(notificationManager!=null) {
            notificationManager.cancel(id);
        }
    }


    /***
     * 显示下载进度通知
     * @param tickerText
     */
    public void showDowloadProgressNotify(int id, String tickerText) {
        Intent intent = new Intent(context, HomeActivity.class);
        int requestCode = id;
        // Tapping opens HomeActivity; the request code equals the notification id.
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent, 0);

        // A fresh Notification each call means contentView is always null here, so a new
        // view_update_content layout is built.
        mNotification = new Notification();
        mNotification.icon = R.mipmap.ic_launcher;
        mNotification.tickerText = tickerText;

        if (mNotification.contentView == null) {
            mNotification.contentView = new RemoteViews(context.getPackageName(), R.layout.view_update_content);
        }
        mNotification.contentIntent = pIntent;

        notificationManager.notify(id, mNotification);
    }

    /**
     * 更新进度
     * @param progress
     */
    public void updateDownloadProgress(int id, int progress) {
        // With progress 42 the text reads "42%" and the bar shows 42 of 100.
        mNotification.contentView.setTextViewText(R.id.content_view_text, progress + "%");
        mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
        notificationManager.notify(id, mNotification);
    }


    /**
     * 开始下载
     */
    public void onStartDownload() {

        if (!isDownloadBackground) {
            showDowloadProgressNotify(ID_DOWNLOAD_NOTIFICATION,
                    context.getApplicationContext().getString(R.string.dialog_download_title));
        }
        // START is stored even in background mode, when no notification is shown.
        SharePreferenceUtil.getInstance().putInt(DOWNLOAD_STATUS_TAG, STATUS_DOWNLOAD_START);
    }


    /**
     * 下载进度
     *
     * @param progress
     */
    public void onProgressDownload(int progress) {

        // Progress is never stored, only shown.
        if (!isDownloadBackground) {
            updateDownloadProgress(ID_DOWNLOAD_NOTIFICATION, progress);
        }
    }

    /**
     * 下载失败
     *
     * @param filePath
     */
    public void onErrorDownload(String filePath, Exception e) {
        File file = new File(filePath);
        // The force flag is cleared on both error and finish.
        isForceDownload = false;
        if (file.exists()) {
            // Deleting the partial file keeps a failed download from leaving content at filePath.
            boolean deleteRst = file.delete();
        }
        if (!isDownloadBackground) {
            cancel(ID_DOWNLOAD_NOTIFICATION);
            if (e != null) {
                String errMsg = e.getMessage();
            } else {
                String errMsg = context.getResources().getString(R.string.download_app_network_error_tips_network_error);
            }
        }
        SharePreferenceUtil.getInstance().putInt(DOWNLOAD_STATUS_TAG, STATUS_DOWNLOAD_ERROR);
    }


    /**
     * 下载完成 开始安装
     *
     * @param file
     */
    public void onFinishDownload(File file) {
        isForceDownload = false;
        // FINISH is stored before install; the install runs only when not downloading in the
        // background.
        SharePreferenceUtil.getInstance().putInt(DOWNLOAD_STATUS_TAG, STATUS_DOWNLOAD_FINISH);
        if (!isDownloadBackground) {
            cancel(ID_DOWNLOAD_NOTIFICATION);
            ManifestUtil.installApk(context,file);
        }
    }

}
