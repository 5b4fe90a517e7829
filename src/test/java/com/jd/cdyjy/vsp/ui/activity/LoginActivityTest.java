/*
 * Drives LoginActivity opened from the launcher's intent, with no stored auth and the back-end
 * started, through the WJLoginHelper sign-in. A good login queues CreateGesturePasswordActivity
 * and stores the user in UserInfo and UserDao and the auth in AuthInfo. Drawing the same pattern
 * twice on that screen then queues HomeActivity. Three wrong passwords each produce a refusal
 * toast. The next attempt brings up the check-code row instead of logging in, and login proceeds
 * once the helper's last check code is entered.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.CreateGesturePasswordActivity;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.GesturePasswordTest;
import com.jd.cdyjy.vsp.ui.lockscreen.view.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import jd.wjlogin_sdk.common.WJLoginHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Login from the launcher through the sign-in stand-in: a good password leads (after the gesture
 * pattern is made) to home with the user saved and the rights checked; wrong passwords are
 * refused and, from the fourth try, a check-code picture is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity mLogin;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppConfig.getInst().gesture_password = "";
        AuthInfo.getInstance().clearAuth();
        TestSupport.startBackend();
        // The cleared auth above makes launch return the login intent; the login screen is built
        // from that intent.
        mLogin = Robolectric.buildActivity(LoginActivity.class, FlashActivityTest.launch()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.getInst().gesture_password = "";
        AppConfig.getInst().mIsGestureShow = false;
        TestSupport.resetEventBus();
    }

    /**
     * The button starts unclickable (the first test checks this), so both fields are filled before
     * it is clicked.
     */
    private void signIn(String pin, String password) {
        ((EditText) mLogin.findViewById(R.id.username)).setText(pin);
        ((EditText) mLogin.findViewById(R.id.password)).setText(password);
        mLogin.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void aGoodPasswordLeadsToHome() throws Exception {
        assertFalse(mLogin.findViewById(R.id.sign_in_button).isClickable());
        signIn("buyer01", "123456");
        // peek leaves the intent on the queue, so getNextStartedActivity below still returns it.
        TestSupport.waitFor(() -> Shadows.shadowOf(mLogin).peekNextStartedActivity() != null);
        Intent create = Shadows.shadowOf(mLogin).getNextStartedActivity();
        assertEquals(CreateGesturePasswordActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("buyer01", UserInfo.getInstance().getUser().pin);
        assertNotNull(UserDao.getInstance().findUser());
        assertEquals(1, AuthInfo.getInstance().getAuth().userType);

        CreateGesturePasswordActivity gesture = Robolectric.buildActivity(CreateGesturePasswordActivity.class, create).setup().get();
        LockPatternView view = (LockPatternView) gesture.findViewById(R.id.gesturepwd_create_lockview);
        // The same cells are drawn twice, once to enter the pattern and once to confirm it, after
        // which home is queued.
        GesturePasswordTest.draw(view, 0, 4, 8, 5);
        GesturePasswordTest.draw(view, 0, 4, 8, 5);
        Intent home = Shadows.shadowOf(gesture).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Builds home from the intent queued by the gesture screen, so the grid reflects the
        // rights stored by the login above.
        GridView grid = (GridView) activity.findViewById(R.id.home_gridview);
        // buyer01 (user type 1, no approvals): shopping, orders, messages, JinCai account, cart
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 5);
    }

    @Test
    public void wrongPasswordsAreRefusedThenACheckCodeIsAsked() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Clears earlier toasts so that each wait sees the refusal toast of its own attempt,
            // not an older one.
            ShadowToast.reset();
            signIn("approver01", "654321");
            TestSupport.waitFor(() -> "账号或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(View.GONE, mLogin.findViewById(R.id.code_layout).getVisibility());
        // The fourth attempt, even with the right password, must show the check-code row and start
        // no screen.
        signIn("approver01", "123456");
        TestSupport.waitFor(() -> mLogin.findViewById(R.id.code_layout).getVisibility() == View.VISIBLE);
        assertNull(Shadows.shadowOf(mLogin).peekNextStartedActivity());

        ((EditText) mLogin.findViewById(R.id.code)).setText(WJLoginHelper.lastCheckCode());
        mLogin.findViewById(R.id.sign_in_button).performClick();
        TestSupport.waitFor(() -> Shadows.shadowOf(mLogin).peekNextStartedActivity() != null);
        assertEquals("approver01", UserInfo.getInstance().getUser().pin);
        // Login finishes itself once it has started the next screen.
        assertTrue(mLogin.isFinishing());
    }
}
