/*
 * Application subclass that sets up process-wide services at startup and holds state shared with
 * the rest of the app. onCreate reads the log flag, starts counting started activities through a
 * lifecycle callback, stores the singleton, installs the crash handler and the indexed default
 * EventBus, creates the lock-pattern helper, starts push and reporting, and clears a stored
 * download flag. The push bind and unbind methods and the gesture-reset flag are there for other
 * callers.
 */
package com.jd.cdyjy.vsp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternUtils;
import com.jd.cdyjy.vsp.utils.AppUncaughtExceptionHandler;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.ManifestUtil;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.weltetia.jdpush.JDPushInterface;

import org.greenrobot.eventbus.EventBus;

public class BaseApplication extends Application {

    private static BaseApplication sInstance;
    private LockPatternUtils mLockPatternUtils;

    /**
     * Incremented on each activity start and decremented on each stop, so it counts the activities
     * currently started; zero means none is started.
     */
    public static int activityCounter = 0;
    public void onCreate() {
        super.onCreate();
        LogUtils.LOG = ManifestUtil.getBooleanMetaValue(this, "print_log");

        activityCounter = 0;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());

        // Must be set before initPushService below, which passes sInstance to the push library.
        sInstance = this;
        Thread.setDefaultUncaughtExceptionHandler(new AppUncaughtExceptionHandler(this));
        // Makes the bus built with this index the default one; this can happen only once per
        // process and must come before any EventBus.getDefault() call, which would otherwise
        // create a plain default bus first.
        EventBus.builder().addIndex(new EventBusIndex()).installDefaultEventBus();
        mLockPatternUtils = new LockPatternUtils(this);

        initPushService();
        JDReportUtil.getInstance().init(getApplicationContext());

        // A stored status of 1 is set back to 0 on each launch, so that status does not carry over
        // into a new process.
        if (SharePreferenceUtil.getInstance().getInt("download_apk_status_tag") == 1 ){
            SharePreferenceUtil.getInstance().putInt("download_apk_status_tag" ,0);
        }
    }

   public void initPushService(){
       JDPushInterface.startPush(sInstance);
   }

    /**
     * 绑定用户与推送
     * @param user_id 用户id
     * @return 是否绑定成功
     */
    public boolean loginPushUser(String user_id) {
        // An empty or null id returns false without calling the push library; true only means the
        // bind call was made.
        if (TextUtils.isEmpty(user_id)) {
            return false;
        }
        JDPushInterface.bindClientId(sInstance ,user_id);

        return true;
    }

    /**
     * 与推送的用户解绑
     * @param old_user 用户id
     * @return 是否解绑成功
     */
    public boolean logoutPushUser(String old_user) {
        if (TextUtils.isEmpty(old_user)) {
            return false;
        }

        JDPushInterface.unBindClientId(sInstance ,old_user);

        return true;
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public LockPatternUtils getLockPatternUtils(){
        return  mLockPatternUtils;
    }

    private boolean mNeedResetGesture = false;
    public void setNeedResetGesture(boolean need){
        mNeedResetGesture =need;
    }
    public boolean getNeedResetGesture(){
       return mNeedResetGesture;
    }

    private class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

            activityCounter ++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            activityCounter --;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
