/*
 * Base screen that builds a shared layout (toolbar, network-status bar, content container), shows
 * or hides the status bar on connectivity broadcasts, and tracks itself in ActivityStackProxy from
 * onCreate to onDestroy. It also runs a gesture-lock flow through shared preferences. MyStop,
 * called from onStop, records whether the app is still in the foreground and when it stopped.
 * isShowGesture, called from the next onStart, reads those values back to decide whether to open
 * UnlockGesturePasswordActivity. On API 23+ without READ_PHONE_STATE, checkPermission sends the
 * user to FlashActivity and closes the task, and analytics resume/pause calls run only when that
 * permission is held.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;
import com.jd.cdyjy.vsp.ui.base.MessageProxy;
import com.jd.cdyjy.vsp.ui.base.NoDataViewProxy;
import com.jd.cdyjy.vsp.ui.base.NoNetworkViewProxy;
import com.jd.cdyjy.vsp.ui.base.ProgressDialogProxy;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.UnlockGesturePasswordActivity;
import com.jd.cdyjy.vsp.ui.widget.ViewByWatchConnectivity;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;
import com.weltetia.jdma.JDMaInterface;

/**
 * 基类Activity
 */
public class BaseActivity extends AppCompatActivity implements ProgressDialogProxy.ProgressDialogObserver {

    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Bound in onCreate before the connectivity receiver is registered, so the receiver's
     * onNetOn/onNetOff calls find it set.
     */
    ViewByWatchConnectivity mConnectivityLayout;
    TextView mErrTipText;
    ImageView mErrImageView;
    /**
     * 网络状态监听
     */
    private ConnectivityReceiver mConnectivityReceiver = new ConnectivityReceiver();

    /**
     * 网络状态监听类
     */
    protected class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The network counts as on only when both checks pass; any other combination,
            // including no network info at all, is handled as off.
            if (NetUtils.hasNetworkInfo() && NetUtils.isNetworkAvailable()) {
                onNetOn();
            } else {
                onNetOff();
            }
        }
    }

    /**
     * 无消息界面数据代理
     */
    public NoDataViewProxy mNoDataViewProxy;

    /**
     * 信息显示代理
     */
    public MessageProxy mMessageProxy;
    /**
     * 进度条显示代理
     */
    public ProgressDialogProxy mProgressDialogProxy;
    /**
     * 无网络代理
     */
    public NoNetworkViewProxy mNoNetworkViewProxy;

    /**
     * 网络恢复时的回调
     */
    public void onNetOn() {
        Log.d(TAG, "onNetOn() >>>");
        // Overrides must call super, or the status bar is never hidden again.
        mConnectivityLayout.setVisibility(View.GONE);
    }

    /**
     * 网络异常时的回调
     */
    public void onNetOff() {
        Log.d(TAG, "onNetOff() >>>");
        mConnectivityLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, "onNetOff() <<<");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);//去除背景
        // Every subclass shares activity_base; subclass content goes into R.id.container through
        // setContainer, because a second setContentView would replace the toolbar and status bar.
        setContentView(R.layout.activity_base);
        mConnectivityLayout = (ViewByWatchConnectivity) findViewById(R.id.network_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Only API 18 through 20 show the toolbar shadow view; 21 and later, and anything below
        // 18, hide it.
        if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT < 21) {
            //4.3 设置为半透明的
            findViewById(R.id.toolbar_shadow).setVisibility(View.VISIBLE);
        } else {
            //5.0直接设置为透明色
            findViewById(R.id.toolbar_shadow).setVisibility(View.GONE);
        }

        // A failed registration is only logged; onDestroy wraps unregisterReceiver the same way,
        // so an unregistered receiver does not crash teardown.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The proxies are created only here, so subclasses can use them only after super.onCreate
        // has returned.
        mMessageProxy = new MessageProxy();
        mProgressDialogProxy = new ProgressDialogProxy(this);
        mNoNetworkViewProxy = new NoNetworkViewProxy(this);
        mNoDataViewProxy = new NoDataViewProxy(this);

        // The activity is pushed here and popped in onDestroy; onStart sets it as current again,
        // so returning to this screen makes it current.
        ActivityStackProxy.setCurrentActivity(this);
        ActivityStackProxy.pushActivity(this);
    }

    /**
     * Empty ProgressDialogObserver hooks; subclasses override them to react to the dialog.
     */
    @Override
    public void onProgressDialogCancel() {
    }

    @Override
    public void onProgressDialogDismiss() {
    }

    /**
     * Inflates with attachToRoot true, so the resource's root layout params apply and repeated
     * calls append further views to the container.
     */
    protected void setContainer(int resId) {
        ViewGroup vGroup = (ViewGroup) this.findViewById(R.id.container);
        LayoutInflater.from(this).inflate(resId, vGroup, true);
    }

    public View getErrTipTextView() {
        return mErrTipText;
    }

    public View getErrImageView() {
        return mErrImageView;
    }


    @Override
    protected void onDestroy() {
        // Destroying any activity clears this flag, which the second lock branch in isShowGesture
        // reads.
        SharePreferenceUtil.getInstance().putBoolean("isShowGesture", false);
        ActivityStackProxy.popActivity(this);
        try {
            unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 判断锁屏
     *
     * @return
     */
    public boolean isShowGesture() {
        // Defaults: foreground true and stop time -1 when MyStop has written nothing. Example:
        // stop stored at 1,000,000 ms in the background, start at 1,015,000 ms: 15,000 > 10,000,
        // not foreground, password set, lock not already shown, so the lock screen opens.
        boolean isCurrentRunningForeground = SharePreferenceUtil.getInstance().getBoolean("isCurrentRunningForeground", true);
        long oldTime = SharePreferenceUtil.getInstance().getLong("currentTime", -1);

        LogUtils.e("gesture >>> isShowGesture");
        LogUtils.e("gesture >>> oldTime is " + oldTime);
        // -1 means no stop time is stored; the foreground flag is then removed too, so the next
        // read falls back to its default of true.
        if (-1 != oldTime) {
            String gesture_password = AppConfig.getInst().gesture_password;
            //应用在后台的时候间隔获取时间
            if ((System.currentTimeMillis() - oldTime) > (10 * 1000) && !isCurrentRunningForeground && !TextUtils.isEmpty(AppConfig.getInst().gesture_password) && !AppConfig.getInst().mIsGestureShow) {
                LogUtils.d("--------------isShowGesture = true");
                // The foreground flag and mIsGestureShow are set before the lock screen starts, so
                // the next onStart does not open a second lock screen.
                SharePreferenceUtil.getInstance().putBoolean("isCurrentRunningForeground", true);
                SharePreferenceUtil.getInstance().putBoolean("isShowGesture", true);
                AppConfig.getInst().mIsGestureShow = true;
                startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
                return true;
                //手势密码不为空且应用由非前台变成前台
            } else if (!isCurrentRunningForeground && !TextUtils.isEmpty(AppConfig.getInst().gesture_password) && SharePreferenceUtil.getInstance().getBoolean("isShowGesture")) {
                LogUtils.d("--------------isShowGesture = true");
                SharePreferenceUtil.getInstance().putBoolean("isCurrentRunningForeground", true);
                AppConfig.getInst().mIsGestureShow = true;
                startActivity(new Intent(this, UnlockGesturePasswordActivity.class));
                return true;
            } else {
                LogUtils.e("gesture >>> time is not long than lock time");
            }
        } else {
            LogUtils.e("gesture >>> remove isCurrentRunningForeground");
            SharePreferenceUtil.getInstance().remove("isCurrentRunningForeground");
        }

        return false;
    }

    /**
     * Derives the state that isShowGesture reads at the next onStart: the foreground flag always,
     * and a stop time only when the top activity is known and is not the lock screen; otherwise
     * the time is removed, so isShowGesture takes its -1 path.
     */
    public void MyStop() {
        boolean isCurrentRunningForeground = TelephoneUtils.isRunningForeground(this);
        SharePreferenceUtil.getInstance().commitBoolean("isCurrentRunningForeground", isCurrentRunningForeground);
        String packages = TelephoneUtils.getPackageName(this);
        String topActivityName = TelephoneUtils.getTopActivityName(this);
        // A stop caused by the lock screen coming on top records no time, so opening the lock does
        // not arm another lock.
        if (packages != null && topActivityName != null && !topActivityName.endsWith("UnlockGesturePasswordActivity")) {
            if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                SharePreferenceUtil.getInstance().commitLong("currentTime", System.currentTimeMillis());
            } else {
                LogUtils.e(TAG, ">>> no permission now ");
                // Without the permission the time is backdated by 10 s and the app marked as
                // background. Example: stop at 50,000 stored as 40,000; a start at 50,001 gives
                // 10,001 > 10,000, so a set password locks immediately.
                SharePreferenceUtil.getInstance().commitLong("currentTime", (System.currentTimeMillis() - 10 * 1000));
                SharePreferenceUtil.getInstance().commitBoolean("isCurrentRunningForeground", false);
                AppConfig.getInst().mIsGestureShow = false;
            }
            LogUtils.e("TK", "-------------stop  time = " + System.currentTimeMillis());
        } else {
            SharePreferenceUtil.getInstance().remove("currentTime");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityStackProxy.setCurrentActivity(this);
        // The lock check runs before the permission check, and every started activity runs both.
        isShowGesture();
        checkPermission();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyStop();
    }

    /**
     * 检测权限
     */
    public void checkPermission() {
        // Below API 23 nothing is checked. When READ_PHONE_STATE is missing, FlashActivity starts,
        // every tracked activity is popped and the task's activities finish; break stops after the
        // first redirect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissionsToCheck = new String[]{
                    PermissionUtils.instance().READ_PHONE_STATE
            };
            // 获取需要被请求权限的列表
            for (int i = 0; i < permissionsToCheck.length; i++) {
                if (!PermissionUtils.instance().hasPermission(this, permissionsToCheck[0])) {
                    startActivity(new Intent(this, FlashActivity.class));
                    ActivityStackProxy.popActivities();
                    finishAffinity();
                    break;
                }
            }
        }
    }

    /**
     * isDestroyed exists only from API 17, so older versions fall back to isFinishing, which
     * already turns true while the activity is finishing; BaseDataActivity uses this to drop late
     * network results.
     */
    boolean checkDestroyed() {
        boolean isDestroyed;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            isDestroyed = isDestroyed();
        } else {
            isDestroyed = isFinishing();
        }
        return isDestroyed;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics calls run only with READ_PHONE_STATE, and their exceptions are logged and
        // swallowed so the lifecycle continues.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            try {
                JDMaInterface.onResume(BaseActivity.this);
            } catch (Exception e) {
                Log.e(TAG, "onResume()>>>", e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            try {
                JDMaInterface.onPause();
            } catch (Exception e) {
                Log.e(TAG, "onPause()>>>", e);
            }
        }
    }

}
