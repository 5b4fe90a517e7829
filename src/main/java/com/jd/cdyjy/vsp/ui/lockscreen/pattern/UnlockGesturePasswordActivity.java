/*
 * Lock screen where a drawn gesture pattern must match the stored one before the app continues. A
 * match stamps "currentTime" and a foreground flag in preferences, clears AppConfig's
 * gesture-shown flag, posts an UnLockGestureEvent and finishes. Wrong patterns of four or more
 * cells count toward a limit of five, and the fifth runs quit(), which logs out through the login
 * SDK and wipes stored auth, user tokens, gesture password and HTTP cache before opening
 * LoginActivity. The back key clears the whole activity stack and makes onStop write a backdated
 * "currentTime".
 */
package com.jd.cdyjy.vsp.ui.lockscreen.pattern;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.dao.AuthDao;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.login.WJLoginUtils;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.LoginActivity;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;
import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternView;
import com.jd.cdyjy.vsp.utils.EventBusUtils;
import com.jd.cdyjy.vsp.utils.FileUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import java.util.List;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import org.greenrobot.eventbus.EventBus;

public class UnlockGesturePasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts wrong patterns of at least four cells; it is reset only in attemptLockout's onFinish.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private CountDownTimer mCountdownTimer = null;
    private LockPatternView mLockPatternView;
    private Handler mHandler = new Handler();
    private TextView mHeadTextView;
    private TextView mFrogetTextView;
    private TextView mChangeAccountTextView;
    private Animation mShakeAnim;
    private Toast mToast;
    private TextView mRealName;
    private String mStartActivity;
    /**
     * Set by the back key and consumed once by onStop.
     */
    private boolean notUpdateTime = false;

    /**
     * Reuses a single Toast, so quick repeated messages replace its text instead of queuing new
     * toasts.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }

        mToast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.gesturepassword_unlock);
        getSupportActionBar().hide();

        mRealName = (TextView) findViewById(R.id.gesturepwd_unlock_username);
        // The user name is filled in only when READ_PHONE_STATE is already granted; otherwise the
        // layout's default text stays.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            setProfile();
        }

        mLockPatternView = (LockPatternView) this.findViewById(R.id.gesturepwd_unlock_lockview);
        // This listener holds all of the unlock and failure handling.
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        mStartActivity = getIntent().getStringExtra("startActivity");

        mFrogetTextView = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        mChangeAccountTextView = (TextView) findViewById(R.id.gesturepwd_unlock_change);

        mFrogetTextView.setOnClickListener(this);
        mChangeAccountTextView.setOnClickListener(this);
    }

    /**
     * Builds a white toolbar with a back arrow and an inflated title layout; the title text and
     * margin are set on the first layout pass, once positions are known.
     */
    private void initToolBar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);

        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
                View view=toolbar.findViewById(R.id.title_layout);
                // The right margin mirrors the title layout's left offset so the title sits
                // centred; for example a 56 px left offset gets a 56 px right margin.
                int distance=view.getLeft();

                Toolbar.LayoutParams params = (Toolbar.LayoutParams) view.getLayoutParams();
                params.rightMargin = distance;

                TextView textView = (TextView) findViewById(R.id.title);
                textView.setText(R.string.unlock_gesture_password_title);

                // Removed on the first pass so the margin and title are not applied again on later
                // layouts.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void onStart() {
        LogUtils.e( UnlockGesturePasswordActivity.class.getSimpleName() , ">>> onStart()");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // The page-view report is sent only when READ_PHONE_STATE is granted.
            JDReportUtil.getInstance().sendPV(this, "UnlockGesturePasswordActivity");
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.e( UnlockGesturePasswordActivity.class.getSimpleName() , ">>> onDestroy()");
        super.onDestroy();
        // Set after super.onDestroy, so the flag ends up false whatever path closed the screen.
        AppConfig.getInst().mIsGestureShow = false;
        LogUtils.e("AppConfig.getInst().mIsGestureShow = false");
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
    }

    public void setProfile() {
        SharePreferenceUtil.getInstance().getString("m_user_nickname");
        // Shows the user's pin; an empty pin leaves the label unchanged.
        String realname = UserInfo.getInstance().getUser().pin;
        if (!TextUtils.isEmpty(realname)) {
            mRealName.setText(realname);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true): the app's activity stack is popped, finishAffinity runs
        // on API 16 and above where it exists, and the flag tells onStop to backdate
        // "currentTime".
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //删除所有activity
            ActivityStackProxy.popActivities();

            if (Build.VERSION.SDK_INT >= 16) {
                finishAffinity();
            }
            notUpdateTime = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gesturepwd_unlock_forget:
                // "Forget" drops the in-memory and stored gesture password, marks the gesture for
                // reset and sends the user to log in again.
                AppConfig.getInst().gesture_password = "";
                BaseApplication.getInstance().setNeedResetGesture(true);
                LogUtils.e("AppConfig.getInst().mIsGestureShow = false");
                AppConfig.getInst().mIsGestureShow = false;
                SharePreferenceUtil.getInstance().remove("unlock_password");
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.gesturepwd_unlock_change:
                quit();
                break;
            default:
                break;
        }
    }

    private void quit() {
        // The push user is logged out before the SDK logout, and the cleanup below runs only
        // inside the callback.
        BaseApplication.getInstance().logoutPushUser(AuthInfo.getInstance().getAuth().nickName);
        // All three callbacks run the same cleanup, so local credentials are wiped whether the
        // server logout succeeds, errors or fails.
        WJLoginUtils.getWJLoginHelper().exitLogin(new OnCommonCallback() {
            @Override
            public void onSuccess() {
                startActivity(new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class));
                ActivityStackProxy.popActivities();

                // Deletes stored auth, clears the gesture password, and blanks the a1 and a2
                // values both in the database and in the in-memory user. It also removes the
                // "currentTime" and "unlock_password" preferences.
                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();

                //清空手势密码
                AppConfig.getInst().gesture_password = "";

                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin,"");
                UserInfo.getInstance().getUser().a1 = "";

                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin,"");
                UserInfo.getInstance().getUser().a2 = "";

                SharePreferenceUtil.getInstance().remove("currentTime");
                LogUtils.e("AppConfig.getInst().mIsGestureShow = false");
                AppConfig.getInst().mIsGestureShow = false;
                SharePreferenceUtil.getInstance().remove("unlock_password");

                // The OkHttp cache directory is deleted on a new thread so file I/O stays off the
                // main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(OkHttpUtils.getInstance().getClient().cache().directory());
                    }
                }).start();
            }

            @Override
            public void onError(String errorCode) {
                // Same cleanup as onSuccess.
                startActivity(new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class));
                ActivityStackProxy.popActivities();

                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();

                //清空手势密码
                AppConfig.getInst().gesture_password = "";

                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin,"");
                UserInfo.getInstance().getUser().a1 = "";

                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin,"");
                UserInfo.getInstance().getUser().a2 = "";

                SharePreferenceUtil.getInstance().remove("currentTime");
                LogUtils.e("AppConfig.getInst().mIsGestureShow = false");
                AppConfig.getInst().mIsGestureShow = false;
                SharePreferenceUtil.getInstance().remove("unlock_password");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(OkHttpUtils.getInstance().getClient().cache().directory());
                    }
                }).start();
            }

            @Override
            public void onFail(FailResult failResult) {
                // Same cleanup as onSuccess.
                startActivity(new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class));
                ActivityStackProxy.popActivities();

                AuthDao.getInstance().deleteAuth();
                AuthInfo.getInstance().clearAuth();

                //清空手势密码
                AppConfig.getInst().gesture_password = "";

                UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin,"");
                UserInfo.getInstance().getUser().a1 = "";

                UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin,"");
                UserInfo.getInstance().getUser().a2 = "";

                SharePreferenceUtil.getInstance().remove("currentTime");
                LogUtils.e("AppConfig.getInst().mIsGestureShow = false");
                AppConfig.getInst().mIsGestureShow = false;
                SharePreferenceUtil.getInstance().remove("unlock_password");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.deleteFile(OkHttpUtils.getInstance().getClient().cache().directory());
                    }
                }).start();
            }
        });
    }

    /**
     * Posted two seconds after a wrong pattern to wipe it from the grid.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            // Drops any pending clear so it cannot erase a pattern the user has just started
            // drawing.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored without changing the display or the counter.
            if (pattern == null) {
                return;
            }
            if (BaseApplication.getInstance().getLockPatternUtils().checkPattern(pattern)) {

                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                Intent intent = new Intent();
                intent.putExtra("unlock", true);
                SharePreferenceUtil.getInstance().commitBoolean("isCurrentRunningForeground", true);
                // Records the unlock time in preferences.
                SharePreferenceUtil.getInstance().commitLong("currentTime", System.currentTimeMillis());
                LogUtils.e("AppConfig.getInst().mIsGestureShow = false");
                AppConfig.getInst().mIsGestureShow = false;
                EventBusUtils.UnLockGestureEvent unLockGestureEvent = new EventBusUtils.UnLockGestureEvent();
                unLockGestureEvent.eventType = 0;
                // Event type 0 tells subscribers the gesture was unlocked.
                EventBus.getDefault().post(unLockGestureEvent);

                UnlockGesturePasswordActivity.this.finish();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns under four cells only show a toast and do not count. Failures 1 to 4
                // show 4, 3, 2 and 1 tries left; the fifth gives retry 0 and calls quit(). Later
                // failures give a negative retry and do nothing more.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry > 0) {
                        mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                        mHeadTextView.setTextColor(Color.RED);
                        mHeadTextView.startAnimation(mShakeAnim);
                    } else if (retry == 0) {
                        quit();
                    }
                } else {
                    showToast("输入长度不够，请重试");
                }
                // From the fifth counted failure on, no clear is scheduled, so the wrong pattern
                // stays shown.
                if (mFailedPatternAttemptsSinceLastTimeout < 5) {
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }

        }

        private void patternInProgress() {
        }
    };

    /**
     * Clears and disables the grid, then counts down 30001 ms in 1 s ticks. A tick with 30001 ms
     * left shows 30 - 1 = 29 seconds. Once fewer than 2000 ms remain, the value is 0 or less and
     * the draw prompt returns in white.
     */
    Runnable attemptLockout = new Runnable() {

        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(30001L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(secondsRemaining + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }

                }

                @Override
                public void onFinish() {
                    // Re-enables input and restarts the failure count from zero.
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtils.e( UnlockGesturePasswordActivity.class.getSimpleName() , ">>> onSaveInstanceState(Bundle outState)");

        // With the permission granted, "currentTime" is stamped ten seconds in the past; without
        // it, the gesture-shown flag is set to true instead.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            SharePreferenceUtil.getInstance().commitLong("currentTime", System.currentTimeMillis() - 10*1000);
        } else {
            AppConfig.getInst().mIsGestureShow = true;
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //按返回键退出时记录时间
        if (notUpdateTime) {
            SharePreferenceUtil.getInstance().commitLong("currentTime", System.currentTimeMillis() - 10*1000);
            notUpdateTime = false;
        }
    }
}
