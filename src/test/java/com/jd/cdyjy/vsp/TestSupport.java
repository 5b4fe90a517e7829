package com.jd.cdyjy.vsp;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.jd.cdyjy.vsp.db.bean.Auth;
import com.jd.cdyjy.vsp.db.bean.User;
import com.jd.cdyjy.vsp.db.dao.AuthDao;
import com.jd.cdyjy.vsp.db.dao.UserDao;
import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.CheckUserAuthRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityCheckUserAuth;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jd.wjlogin_sdk.util.AES128;
import okhttp3.Call;

import stubserver.BackendServer;

/**
 * What the tests share: the back-end stand-in on the port of the app's "server_url" setting, and
 * waiting for answers that come back on OkHttp's threads and reach the screens through the main
 * looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static BackendServer startBackend() throws Exception {
        android.content.pm.ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(),
                        android.content.pm.PackageManager.GET_META_DATA);
        // The port is read from the "server_url" meta-data. URI.getPort returns -1 when the URL
        // names no port, and a missing meta-data bundle throws NullPointerException.
        return BackendServer.start(URI.create(info.metaData.getString("server_url")).getPort());
    }

    /**
     * BaseApplication.onCreate installs the default EventBus, which a process does once; Robolectric
     * makes a new application for each test in the same process, so each test class ends with this.
     * Calls still under way are cancelled and waited for first, since their callbacks post to the
     * bus and would install a default bus again.
     */
    public static void resetEventBus() throws Exception {
        okhttp3.Dispatcher dispatcher = OkHttpUtils.getInstance().getClient().dispatcher();
        // Cancelling first and then polling means no callback can still post to the bus once the
        // field is cleared.
        dispatcher.cancelAll();
        // Waits at most 250 × 20 ms = 5 s for running and queued calls to drain, then carries on
        // regardless.
        for (int i = 0; i < 250 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // Reaches EventBus's private field by name; if the library renames it, this throws
        // NoSuchFieldException.
        java.lang.reflect.Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10,000 ms from now. The condition is still checked once after the
        // deadline passes, before the loop fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check so that answers posted from OkHttp's threads
            // have run.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Sleeping between rounds gives the background threads time to deliver.
            Thread.sleep(20);
        }
    }

    /**
     * Signs the account in as LoginActivity does after a login: the user (pin, a1 = the account's
     * password from stubs/wjlogin-accounts.properties, a2 = "a2.&lt;pin&gt;.&lt;random&gt;") goes into
     * UserInfo and, AES128-encrypted, into the database; then the user's rights are asked of the
     * back-end stand-in (started here) and saved as LoginActivity saves them.
     */
    public static void signIn(String pin) throws Exception {
        startBackend();
        User user = UserInfo.getInstance().getUser();
        user.pin = pin;
        // A pin missing from the file gives an empty password. The path is relative to the working
        // directory.
        user.a1 = accounts().getProperty(pin, "");
        // The random suffix makes a2 different on each sign-in; UserInfoTest compares the stored
        // value against it.
        user.a2 = "a2." + pin + "." + UUID.randomUUID().toString().replace("-", "");

        User encryptUser = new User();
        AES128.getKey(BaseApplication.getInstance().getApplicationContext());
        encryptUser.pin = AES128.encrypt(user.pin);
        encryptUser.a1 = AES128.encrypt(user.a1);
        encryptUser.a2 = AES128.encrypt(user.a2);
        // Only the encrypted copy goes into the database, while UserInfo keeps the plain values.
        UserDao.getInstance().saveUser(encryptUser);

        final AtomicReference<EntityCheckUserAuth> answer = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        CheckUserAuthRequest request = new CheckUserAuthRequest(new BaseRequest.Callback<EntityCheckUserAuth>() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, EntityCheckUserAuth entity) {
                answer.set(entity);
                done.countDown();
            }
        });
        CheckUserAuthRequest.Body body = new CheckUserAuthRequest.Body();
        body.pin = pin;
        body.indexInfo = true;
        request.body = JGson.instance().gson().toJson(body);
        request.cookie = user.a2;
        request.execute();
        // The result of await is not checked. A timeout or an onFailure leaves answer null, which
        // the next check turns into an AssertionError.
        done.await(10, TimeUnit.SECONDS);
        EntityCheckUserAuth entity = answer.get();
        // Fails on a timeout, on a network failure, on success false, or when the answer has no
        // indexInfo.
        if (entity == null || !entity.getSuccess() || entity.indexInfo == null) {
            throw new AssertionError("no rights for " + pin);
        }
        EntityCheckUserAuth.IndexInfo info = entity.indexInfo;
        Auth auth = new Auth();
        auth.areaInfo = info.areaInfo;
        auth.nickName = info.nickName;
        auth.userType = info.userType;
        if (info.menus != null) {
            auth.pendingOrder = info.menus.pendingOrder;
            auth.jingcai = info.menus.jingcai;
            auth.orderList = info.menus.orderList;
            auth.pendingApprovalOrder = info.menus.pendingApprovalOrder;
            auth.adminAllOrder = info.menus.adminAllOrder;
            auth.approvalRecord = info.menus.approvalRecord;
        }
        // Only the first two service phones are kept; any further ones are dropped.
        if (info.servicePhone != null && info.servicePhone.size() > 0) {
            auth.servicePhoneName1 = info.servicePhone.get(0).name;
            auth.servicePhoneNumber1 = info.servicePhone.get(0).phone;
            if (info.servicePhone.size() > 1) {
                auth.servicePhoneName2 = info.servicePhone.get(1).name;
                auth.servicePhoneNumber2 = info.servicePhone.get(1).phone;
            }
        }
        AuthDao.getInstance().saveAuth(auth);
        AuthInfo.getInstance().clearAuth();
    }

    private static Properties accounts() throws IOException {
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream("stubs/wjlogin-accounts.properties")) {
            accounts.load(in);
        }
        return accounts;
    }
}
