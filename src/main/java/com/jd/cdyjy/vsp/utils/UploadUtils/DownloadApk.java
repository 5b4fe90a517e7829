/*
 * Downloads a file with OkHttp and streams the response body to a local path, reporting start,
 * progress, error and finish to a NotifierUtils listener. download enqueues the request, and a
 * successful response is handed to saveFileToLocal on OkHttp's callback thread. State is shared
 * across calls: the listener is replaced on each download, isStopDownload is polled between
 * chunks, and isDownloadMode is cleared on each end path. cancel and reset only toggle the
 * InterruptObject flag.
 */
package com.jd.cdyjy.vsp.utils.UploadUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.utils.FileUtils;
import com.jd.cdyjy.vsp.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 下载apk
 */
public class DownloadApk {

    private static final String TAG = "DownloadApk";

    /**
     * Created lazily by getInstance under the class lock, so all callers share one listener and
     * one set of flags.
     */
    private static DownloadApk mInstance;
    /**
     * Polled once per 4096-byte chunk; when true, the next loop pass closes the file and reports
     * an error.
     */
    public boolean isStopDownload = false;
    /**
     * This class only ever sets it to false, once on each ending path.
     */
    public boolean isDownloadMode = false;
    /**
     * Overwritten by each download call, so overlapping downloads report to the most recent
     * listener.
     */
    private NotifierUtils listener;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int progress = msg.arg1;
                    break;

            }
        }
    };

    /**
     * Flag object toggled by cancel and reset.
     */
    private InterruptObject mInterruptObject = new InterruptObject();

    public static synchronized DownloadApk getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadApk();
        }
        return mInstance;
    }


    public void download(final Context context, String downloadUrl, final String filePath, NotifierUtils notify) {
        listener = notify;
        // shown before the call starts, so a quick end (finish or error) is not undone by it
        if (listener != null) {
            listener.onStartDownload();
        }
        Request request = new Request.Builder().url(downloadUrl).build();//发请求下载文件
        Call call = OkHttpUtils.getInstance().getClient().newCall(request);
        // OkHttp runs these callbacks on a background thread, so every listener call from here on
        // happens off the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, e);
                isDownloadMode = false;
                if (listener != null) {
                    listener.onErrorDownload(filePath, e);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response that is not successful is closed to release the connection and
                // reported with a generic error message.
                if (response != null && response.isSuccessful()) {
                    saveFileToLocal(context, response, filePath);
                } else {
                    if (response != null) {
                        response.close();
                    }
                    isDownloadMode = false;
                    if (listener != null) {
                        String msg = context.getResources().getString(R.string.dialog_update_tip_msg_error);
                        listener.onErrorDownload(filePath, new Exception(msg));
                    }
                }
            }
        });

    }

    public String saveFileToLocal(Context context, Response response, String filePath) {
        BufferedInputStream bis;
        long total;
        long start = System.currentTimeMillis();

        // contentLength is -1 when the length is unknown; total > 0 below then fails and the else
        // branch reports an error.
        total = response.body().contentLength();
        // The free-space check happens before any file is touched; when it fails with a listener
        // set, an error is reported and nothing is written.
        if (!FileUtils.sdcardAvailable(total)) {
            if (listener != null) {
                isStopDownload = true;
                isDownloadMode = false;
                String msg = context.getResources().getString(R.string.download_app_not_space);
                Exception exception = new Exception(msg);

                listener.onErrorDownload(filePath, exception);
                cancel();

                if (listener instanceof NotifierUtils && !listener.isDownloadBackground) {
                }
                return filePath;
            }
        }
        bis = new BufferedInputStream(response.body().byteStream());
        if (bis != null && total > 0) {
            FileOutputStream fileOutputStream = null;
            File file = new File(filePath);
            // Any earlier file at the path is removed so writing starts from an empty file.
            if (file.exists())
                file.delete();
            try {
                file.createNewFile();

                fileOutputStream = new FileOutputStream(file);
                if (fileOutputStream != null) {
                    long progressL = 0L;
                    byte[] buf = new byte[4096];
                    int ch;
                    try {
                        while ((ch = bis.read(buf)) != -1) {
                            // Honoring the stop flag mid-stream leaves a partial file.
                            // onErrorDownload in the listener deletes it.
                            if (isStopDownload) {
                                if (fileOutputStream != null) {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                    fileOutputStream = null;
                                    // 下载被停止，按下载失败处理
                                    isDownloadMode = false;
                                    String msg = context.getResources().getString(R.string.dialog_update_tip_msg_error);
                                    Exception exception = new Exception(msg);
                                    listener.onErrorDownload(filePath, exception);
                                }
                                return filePath;
                            }
                            fileOutputStream.write(buf, 0, ch);
                            progressL = progressL + (long) ch;
                            long newTime = System.currentTimeMillis();
                            if ((listener != null) && ((newTime - start) > 500)) {
                                // Computed in long before the cast: 500,000 of 2,000,000 bytes
                                // gives 500,000*100/2,000,000 = 25. Updates are throttled to one
                                // per 500 ms, so a quick download may finish without any progress
                                // report.
                                listener.onProgressDownload((int) (progressL * 100 / total));
                                LogUtils.i(TAG, "------ saveFileToLocal() ------" + progressL);
                                start = newTime;
                            }
                        }
                        if (!isStopDownload) {
                            isDownloadMode = false;
                        }
                    } catch (IOException ex) {
                        if (listener != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            isDownloadMode = false;
                            listener.onErrorDownload(filePath, ex);
                            return filePath;
                        }
                    }
                    // The stream is closed before onFinishDownload so the listener receives a
                    // complete file.
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    if (listener != null) {
                        listener.onFinishDownload(file);
                    }
                    isDownloadMode = false;
                }


            } catch (FileNotFoundException e) {
                isDownloadMode = false;
                if (listener != null) {
                    listener.onErrorDownload(filePath, e);
                }
            } catch (IOException e) {
                isDownloadMode = false;
                if (listener != null) {
                    listener.onErrorDownload(filePath, e);
                }
            }
        } else {
            isDownloadMode = false;
            String msg = context.getResources().getString(R.string.dialog_update_tip_msg_error);
            Exception exception = new Exception(msg);
            listener.onErrorDownload(filePath, exception);
            cancel();
        }
        return filePath;
    }

    public void reset() {
        mInterruptObject.reset();
    }

    public void cancel() {
        mInterruptObject.interrupt();
    }

    public class InterruptObject {
        public volatile boolean mInterrupted = false;

        public boolean isInterrupted() {
            // Thread.interrupted clears the current thread's interrupt status, so that part
            // reports true at most once per interrupt.
            return mInterrupted || Thread.interrupted();
        }

        public void peekInterruptStatus() throws InterruptedException {
            if (isInterrupted()) {
                // Lets a worker loop turn the flag into an InterruptedException.
                throw new InterruptedException("User was cancelled the thread");
            }
        }

        public void interrupt() {
            mInterrupted = true;
        }

        public void reset() {
            mInterrupted = false;
        }
    }


}
