/*
 * Crash handler that turns an uncaught throwable into a compact text report of its cause chain,
 * logs it, posts it as a form to a crash-report endpoint when LogUtils.LOG is false, and then
 * kills the process. uncaughtException calls handleException, which builds the report through
 * resolve. resolve starts from the static errorDataBuffer text and lets resolveCause walk the
 * cause chain recursively, formatting each kept frame with addExceptionString. The static KEYWORD,
 * the package name set by the constructor, decides which frames count as app code.
 */
package com.jd.cdyjy.vsp.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppUncaughtExceptionHandler  implements Thread.UncaughtExceptionHandler {
    private static final int MAX_LOG_LENGTH = 2048;//日志最长长度
    private static String TAG = AppUncaughtExceptionHandler.class.getSimpleName();
    /**
     * The default handler present when the constructor ran; it is used only when handleException
     * returns false, which here happens only for a null throwable.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;//系统默认异常处理方案
    private Context context = null;//系统上下文

    private static StringBuffer errorDataBuffer = new StringBuffer();//错误存放在buffer缓冲当中
    private static String KEYWORD = null;//java包名
    /**
     * Number of leading frames of the outermost throwable that are always kept, whether or not
     * they are app code.
     */
    private static int FRIST_LINE = 3;//开始行数

    public AppUncaughtExceptionHandler(Context context){
        this.context=context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        KEYWORD = context.getPackageName();//定义包名
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e(TAG,"uncaughtException() ------>");
        // For a non-null throwable, handleException ends in exit(), so this call normally never
        // returns.
        if (!handleException(ex)) {
            if (mDefaultHandler != null) {
                //如果用户没有处理则让系统默认的异常处理器来处理
                mDefaultHandler.uncaughtException(thread, ex);
            } else {
                //如果默认为空，则自定义处理
                //延时杀死程序
                try {
                    // Wait three seconds, then call exit(), which waits one more second.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "uncaughtException->Error : ", e);
                }
                exit();
            }
        }
    }

    /**
     * 退出app
     */
    private void exit(){
        LogUtils.e(TAG,"exit()  ----->");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }
        // Finish the tracked activities first, then kill the process and stop the VM.
        ActivityStackProxy.popActivities();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 自定义异常处理:收集异常信息;发送错误报告等操作均在此完成
     * @param ex
     * @return true处理了异常;false未处理异常
     */
    private boolean handleException(Throwable ex) {
        LogUtils.e(TAG,"handleException  -----> ex: ", ex);
        if (ex == null){
            return false;
        }

        //异常的信息
        String error = resolve(ex);
        LogUtils.e(TAG, error);
        if (!LogUtils.LOG){
            //上传异常信息
            TCrashLog(error);
        }
        // The upload was only enqueued, so it has about the one-second sleep in exit() to go out
        // before the process dies.
        exit();
        return true;
    }

    /**
     * 上传异常信息
     * @param exception
     */
    private void TCrashLog(final String exception){
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "vsp_android");
        builder.add("code","1");
        builder.add("os","android "+ Build.BRAND+":"+ Build.MODEL);
        builder.add("mac",TelephoneUtils.getDeviceId());
        if (!TextUtils.isEmpty(UserInfo.getInstance().getUser().pin))
            builder.add("pin",UserInfo.getInstance().getUser().pin);
        builder.add("clienttype","vsp_android");
        builder.add("version",TelephoneUtils.getAppVersionName());
        builder.add("reason",exception);
        final RequestBody formBody = builder.build();

        final CacheControl cacheControl = CacheControl.FORCE_NETWORK;
        final Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url("http://crash-report.example/client/clientlog/bug.action?");
        requestBuilder.cacheControl(cacheControl);
        requestBuilder.post(formBody);

        final Request request = requestBuilder.build();
        // Both callbacks are empty, so the upload result is ignored.
        OkHttpUtils.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { }

            @Override
            public void onResponse(Call call, Response response) throws IOException { }
        });
    }

    /**
     * 错误解决
     * @param e 异常
     * @return
     */
    private static String resolve(Throwable e){
        LogUtils.e(TAG, "JdUncaughtExceptionHandler->The original Exception: " + e.toString());
        String crashInfo;
        try {
            StringBuffer exceptionString = new StringBuffer();
            exceptionString.append(errorDataBuffer.toString());
            // The summary is appended after errorDataBuffer's text, and the length cap counts that
            // prefix too.
            resolveCause(e, exceptionString, true);

            LogUtils.e(TAG, "JdUncaughtExceptionHandler->size = " + exceptionString.length());
            LogUtils.e(TAG, exceptionString.toString());

            crashInfo = exceptionString.toString();
        } catch (Exception ex) {
            Writer w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            ex.printStackTrace(pw);

            crashInfo = w.toString();
        }
        return crashInfo;
    }

    /**
     * 逐步解决异常
     * @param cause 事件
     * @param sb 信息存储
     * @param isFirst caused by
     */
    private static void resolveCause(Throwable cause, StringBuffer sb, boolean isFirst) {
        if (cause == null)
            return;
        StringBuffer temp = new StringBuffer();
        // Only the outermost throwable and the innermost one (with no cause) are written out with
        // their own frames. Every throwable in between only forwards to its cause, so a chain A
        // caused by B caused by C yields A's first three frames followed by C's summary.
        if (isFirst || cause.getCause() == null) {
            temp.append(cause.toString());
            temp.append("-");

            StackTraceElement[] stack = cause.getStackTrace();

            int recordLine = -1, i;
            for (i = 0; i < stack.length; i++) {
                // The first FRIST_LINE frames are always kept. If any of them is in the app
                // package, recordLine becomes FRIST_LINE, so every later frame is kept too.
                if (i < FRIST_LINE) {
                    addExceptionString(i, stack, temp);
                    if (stack[i].getClassName().contains(KEYWORD))
                        recordLine = FRIST_LINE;
                } else {
                    if (cause.getCause() != null) {
                        break;
                    } else {
                        // While no app frame has been seen, frames are skipped until the first one
                        // whose class name contains the package name. For example, framework
                        // frames 3 and 4 are dropped, and app frame 5 starts the kept tail with
                        // recordLine 5.
                        if (recordLine == -1) {
                            if (stack[i].getClassName().contains(KEYWORD)) {
                                recordLine = i;
                                addExceptionString(i, stack, temp);
                            }
                        } else {
                            if (cause.getCause() == null && i >= recordLine)
                                addExceptionString(i, stack, temp);
                        }
                    }
                }
            }

            if (cause.getCause() != null){
                resolveCause(cause.getCause(), temp, false);
            }else if (recordLine == -1) {
                LogUtils.v(TAG, "JdUncaughtExceptionHandler->recordLine == -1recordLine == -1");
                for (i = FRIST_LINE - 1; i < stack.length; i++)
                    addExceptionString(i, stack, temp);
            }
        } else {
            resolveCause(cause.getCause(), temp, false);
        }

        // Cap the chunk so sb stays under MAX_LOG_LENGTH (2048). With sb at 2000 characters,
        // maxLenth is 47 and only temp's first 47 characters are appended; at 2047 or more,
        // nothing is added. Nested calls write into the caller's temp, so each level is capped in
        // turn.
        int maxLenth = (MAX_LOG_LENGTH) - sb.length() - 1;
        if (maxLenth < 1)
            return;

        if (temp.length() > maxLenth) {
            sb.append(temp.substring(0, maxLenth));
        } else {
            sb.append(temp);
        }
    }

    /**
     * 添加信息,在字符串后面
     * @param index 行数
     * @param stack 方法轨迹
     * @param sb 信息存储
     */
    private static void addExceptionString(int index,
                                           StackTraceElement[] stack, StringBuffer sb) {
        sb.append(stack[index].getClassName() + "."
                + stack[index].getMethodName() + "("
                + stack[index].getLineNumber() + ")\n");
    }

}
