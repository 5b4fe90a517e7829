package com.jd.cdyjy.vsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.UserDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import jd.wjlogin_sdk.util.AES128;

/**
 * The signed-in user as LoginActivity stores it: encrypted in the database, read back decrypted
 * by the approval screens (AES128.decrypt of the stored pin) and by UserInfo in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    @Test
    public void savedUserIsEncryptedAndComesBackAfterRestart() throws Exception {
        TestSupport.signIn("buyer01");
        String a2 = UserInfo.getInstance().getUser().a2;

        User stored = UserDao.getInstance().findUser();
        // The stored pin and a2 must differ from the plain values, so neither is kept in clear.
        assertNotEquals("buyer01", stored.pin);
        assertNotEquals(a2, stored.a2);
        assertEquals("buyer01", AES128.decrypt(stored.pin));

        restart();
        User user = UserInfo.getInstance().getUser();
        assertEquals("buyer01", user.pin);
        // This holds only while stubs/wjlogin-accounts.properties maps buyer01 to 123456, because
        // signIn takes a1 from there.
        assertEquals("123456", user.a1);
        assertEquals(a2, user.a2);
    }

    @Test
    public void signedOutUserIsStillSignedOutAfterRestart() throws Exception {
        TestSupport.signIn("buyer01");
        // what SettingActivity, UnlockGesturePasswordActivity and LoginActivity do to sign out
        UserDao.getInstance().updateA1(UserInfo.getInstance().getUser().pin, "");
        UserInfo.getInstance().getUser().a1 = "";
        UserDao.getInstance().updateA2(UserInfo.getInstance().getUser().pin, "");
        UserInfo.getInstance().getUser().a2 = "";

        restart();
        User user = UserInfo.getInstance().getUser();
        assertEquals("", user.a2);
        assertEquals("", user.a1);
        assertEquals("buyer01", user.pin);
    }

    /** As in a new process: nothing cached, the user comes from the database. */
    private static void restart() throws Exception {
        // The private field is reached by name; renaming sInstance in UserInfo breaks this with
        // NoSuchFieldException.
        Field instance = UserInfo.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
