/*
 * Checks the launch path. The manifest's launcher must resolve to FlashActivity, which finishes
 * during setup and starts LoginActivity when no auth is stored, or HomeActivity after a sign-in.
 * HomeActivity in turn starts UnlockGesturePasswordActivity when a pattern is saved and the
 * recorded background time is older than AppConfig.LOCK_TIME. The AppConfig and AuthInfo
 * singletons outlive a single test, so setUp and tearDown reset the gesture fields and the auth on
 * them. HomeActivityTest and LoginActivityTest also use launch to get the intent the app itself
 * builds.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.UnlockGesturePasswordActivity;
import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternView;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher the manifest names opens the login screen or home, and home shows the
 * gesture lock once the app has been in the background longer than the lock time.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    @Before
    public void setUp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Clears the gesture settings and the stored auth before each test, because the launcher's
        // choice of screen depends on them.
        AppConfig.getInst().gesture_password = "";
        AppConfig.getInst().mIsGestureShow = false;
        AuthInfo.getInstance().clearAuth();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.getInst().gesture_password = "";
        AppConfig.getInst().mIsGestureShow = false;
        TestSupport.resetEventBus();
    }

    /** Starts the manifest's launcher activity and returns the screen it opens next. */
    static Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager for the manifest's launcher intent instead of naming
        // FlashActivity, so a change to the manifest shows up here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FlashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();
        // FlashActivity must finish itself during setup; it only passes on to the next screen.
        assertTrue(flash.isFinishing());
        return Shadows.shadowOf(flash).getNextStartedActivity();
    }

    private static Intent homeShowsNext() {
        Intent home = launch();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Returns null when home starts nothing further, which the tests read as "no lock screen
        // shown".
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Saves a four-cell pattern and backdates the background timestamp by millisAgo, so home sees
     * the app as having been away for that long.
     */
    private static void lockSetAndAppLeft(long millisAgo) {
        BaseApplication.getInstance().getLockPatternUtils().saveLockPattern(Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
        // what BaseActivity.MyStop records when the app goes to the background
        SharePreferenceUtil.getInstance().commitBoolean("isCurrentRunningForeground", false);
        SharePreferenceUtil.getInstance().commitLong("currentTime", System.currentTimeMillis() - millisAgo);
    }

    @Test
    public void opensLoginWhenNobodyIsSignedIn() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void opensHomeWhenSignedIn() throws Exception {
        TestSupport.signIn("buyer01");
        assertNull(homeShowsNext());
    }

    @Test
    public void showsTheGestureLockAfterTheLockTime() throws Exception {
        TestSupport.signIn("buyer01");
        // One second past the lock time, so the elapsed time is just over the limit.
        lockSetAndAppLeft(AppConfig.LOCK_TIME + 1000);
        Intent next = homeShowsNext();
        assertNotNull(next);
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noGestureLockWithinTheLockTime() throws Exception {
        TestSupport.signIn("buyer01");
        // Five seconds short of the lock time, which leaves slack for the time the test itself
        // takes while staying under the limit.
        lockSetAndAppLeft(AppConfig.LOCK_TIME - 5000);
        assertNull(homeShowsNext());
    }
}
