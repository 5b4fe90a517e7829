/*
 * Runs the two-step gesture setup. The first drawing of at least four cells is stored, and the
 * second must encode to the same string; only then is the pattern saved and the reset flag
 * cleared. Errors show a red prompt and a Wrong display, then a delayed runnable clears the grid.
 * The pattern listener cancels that runnable when a new drawing starts or is cleared.
 */
package com.jd.cdyjy.vsp.ui.lockscreen.pattern;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.HomeActivity;
import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternUtils;
import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码: the pattern is drawn twice and saved when both drawings match. Opened after login
 * with "toMain" (then home follows) or from the settings with "from" = "setting" (then it just
 * closes).
 */
public class CreateGesturePasswordActivity extends BaseActivity {

    /**
     * 手势密码最少连接的点数
     */
    private static final int MIN_PATTERN_SIZE = 4;

    private LockPatternView mLockPatternView;
    private TextView mHeadTextView;
    private int mHeadTextColor;
    /**
     * The first drawing, null until one is accepted.
     */
    private List<LockPatternView.Cell> mChosenPattern;
    /**
     * Read from the "toMain" extra, false when absent; decides whether HomeActivity is opened
     * after saving.
     */
    private boolean mToMain;

    private Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.gesturepassword_create);
        getSupportActionBar().hide();

        mToMain = getIntent().getBooleanExtra("toMain", false);
        mHeadTextView = (TextView) findViewById(R.id.gesturepwd_create_text);
        // Remembered at creation so showHead can switch back from red to the layout's own colour.
        mHeadTextColor = mHeadTextView.getCurrentTextColor();
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        mLockPatternView.setOnPatternListener(mPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
    }

    private void showHead(int resId, boolean error) {
        mHeadTextView.setText(resId);
        mHeadTextView.setTextColor(error ? Color.RED : mHeadTextColor);
    }

    private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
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
            if (pattern.size() < MIN_PATTERN_SIZE) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                showHead(R.string.gesture_create_too_short, true);
                // The grid clears after one second unless the user starts drawing first, which
                // removes this callback. Example: a three-cell drawing is under MIN_PATTERN_SIZE
                // and lands here.
                mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
            } else if (mChosenPattern == null) {
                // Copied so the stored first drawing doesn't depend on the list the view passed
                // in.
                mChosenPattern = new ArrayList<>(pattern);
                mLockPatternView.clearPattern();
                showHead(R.string.gesture_create_confirm, false);
            } else if (LockPatternUtils.patternToString(mChosenPattern).equals(LockPatternUtils.patternToString(pattern))) {
                BaseApplication.getInstance().getLockPatternUtils().saveLockPattern(pattern);
                BaseApplication.getInstance().setNeedResetGesture(false);
                mMessageProxy.showMessage(R.string.gesture_create_success);
                if (mToMain) {
                    startActivity(new Intent(CreateGesturePasswordActivity.this, HomeActivity.class));
                }
                finish();
            } else {
                // A mismatch drops the first drawing, so the next drawing starts the setup over
                // instead of being compared again.
                mChosenPattern = null;
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                showHead(R.string.gesture_create_mismatch, true);
                mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
            }
        }
    };
}
