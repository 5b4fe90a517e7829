package com.jd.cdyjy.vsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.OkHttpUtils;
import com.jd.cdyjy.vsp.ui.lockscreen.pattern.CreateGesturePasswordActivity;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.UploadUtils.NotifierUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.BackendServer;

/**
 * Settings through the app's screens against the back-end stand-in, signed in as
 * buyer01 (seeds: stubs/data/versions.json, a newer version 2 of 20480 bytes; jincai_accounts.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private BackendServer mServer;
    private Application mApp;
    /**
     * Built through the full lifecycle by setup() after sign-in; clicks on its views start every
     * flow here except the JinCai account one.
     */
    private SettingActivity mSetting;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Granted up front so the permission checks on the update and sign-in paths pass without
        // any dialog.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the notifier is a process-wide singleton; each test here is a new process
        NotifierUtils.inst = null;
        TestSupport.signIn("buyer01");
        mServer = TestSupport.startBackend();
        mSetting = Robolectric.buildActivity(SettingActivity.class, new Intent(mApp, SettingActivity.class)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
        // stop is static, so it is called on the class rather than on mServer.
        BackendServer.stop();
    }

    @Test
    public void updateDownloadsTheApkWithAProgressNotification() throws Exception {
        // the package is held back until the notification has been seen
        CountDownLatch checked = new CountDownLatch(1);
        // The handler blocks on the latch for up to 10 seconds, which keeps the download in
        // progress while the notification is asserted; the timeout keeps a failed assert from
        // leaving the server thread hanging.
        mServer.route("client/apk", call -> {
            checked.await(10, TimeUnit.SECONDS);
            return new byte[20480];
        });

        mSetting.findViewById(R.id.action_update).performClick();
        // Polls until a notification with the download id has been posted.
        TestSupport.waitFor(() -> notification() != null);
        assertEquals(R.layout.view_update_content, notification().contentView.getLayoutId());
        // Releasing the latch lets the handler return its 20480 zero bytes.
        checked.countDown();

        // All three conditions must hold before the asserts read them: the stored status is
        // finished, the progress notification has been cancelled, and an activity start is queued.
        TestSupport.waitFor(() -> SharePreferenceUtil.getInstance().getInt(NotifierUtils.DOWNLOAD_STATUS_TAG) == NotifierUtils.STATUS_DOWNLOAD_FINISH
                && notification() == null && shadowOf(mSetting).peekNextStartedActivity() != null);
        // The file length matches the 20480 bytes the route returned, so the whole body was
        // written.
        assertEquals(20480, apkFile().length());
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at in
        // the wait above.
        Intent install = shadowOf(mSetting).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a content URI with read access, which the installer of Android 7 and later accepts
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the content resolver checks that a provider really serves the
        // file and reports its SIZE; try-with-resources closes the cursor.
        try (Cursor apk = mApp.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(apk.moveToFirst());
            assertEquals(20480, apk.getLong(apk.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void noNewerVersion() throws Exception {
        // Lowers the seeded version row to versionCode 1, which the test expects the app to treat
        // as no update.
        mServer.store().table("versions").get(0).addProperty("versionCode", 1);
        mSetting.findViewById(R.id.action_update).performClick();
        TestSupport.waitFor(() -> mApp.getString(R.string.setting_check_update_null).equals(ShadowToast.getTextOfLatestToast()));
        // Without an update no download notification is ever posted.
        assertNull(notification());
    }

    @Test
    public void failedDownloadEndsInError() throws Exception {
        // the server sends no bytes
        mServer.store().table("versions").get(0).addProperty("apkSize", 0);
        mSetting.findViewById(R.id.action_update).performClick();
        // An apkSize of 0 drives the flow to STATUS_DOWNLOAD_ERROR; the asserts then check the
        // cleanup: no notification, no apk file, and the force flag cleared.
        TestSupport.waitFor(() -> SharePreferenceUtil.getInstance().getInt(NotifierUtils.DOWNLOAD_STATUS_TAG) == NotifierUtils.STATUS_DOWNLOAD_ERROR);
        assertNull(notification());
        assertFalse(apkFile().exists());
        assertFalse(NotifierUtils.getInst(mApp).isForceDownload);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        // openFrom checks that the click targets FeedBackActivity and builds that screen from the
        // started intent.
        FeedBackActivity feedBack = openFrom(R.id.action_report, FeedBackActivity.class);
        ((EditText) feedBack.findViewById(R.id.feedback_content)).setText("希望增加按品牌筛选");
        feedBack.findViewById(R.id.action_submit).performClick();
        // The screen finishes only after a successful submit, so the row below is read after that
        // point.
        TestSupport.waitFor(feedBack::isFinishing);
        // The pin in the stored row comes from the sign-in in setUp, not from the form.
        JsonObject row = mServer.store().table("feedbacks").get(0);
        assertEquals("buyer01", row.get("pin").getAsString());
        assertEquals("希望增加按品牌筛选", row.get("content").getAsString());
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        FeedBackActivity feedBack = openFrom(R.id.action_report, FeedBackActivity.class);
        feedBack.findViewById(R.id.action_submit).performClick();
        // The toast uses a custom view, so its text is read from the message TextView inside it;
        // the null check covers the time before any toast exists.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null
                && "反馈内容不能为空".equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString()));
        assertFalse(feedBack.isFinishing());
        // A refused submit sends nothing to the server.
        assertTrue(mServer.store().table("feedbacks").isEmpty());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        AboutActivity about = openFrom(R.id.action_about, AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void jinCaiAccount() throws Exception {
        // Opened directly rather than from the settings screen; its figures come from the
        // jincai_accounts.json seed.
        JinCaiAccountActivity account = Robolectric.buildActivity(JinCaiAccountActivity.class,
                new Intent(mApp, JinCaiAccountActivity.class)).setup().get();
        // Waits on the available credit as the sign that the response has been bound; the other
        // fields are then asserted without waiting.
        TestSupport.waitFor(() -> "32000.00".equals(text(account, R.id.available_credit)));
        // String.format fills the resource templates, so the asserts follow the resource wording
        // rather than fixed text.
        assertEquals(String.format(mApp.getString(R.string.jincai_total_credit), "50000.00"), text(account, R.id.total_credit));
        assertEquals(String.format(mApp.getString(R.string.jincai_money_present), "18000.00"), text(account, R.id.current_debt));
        assertEquals(String.format(mApp.getString(R.string.jincai_money_present), "0.00"), text(account, R.id.current_penalty));
    }

    @Test
    public void logoutGoesToLoginAndClearsTheCache() throws Exception {
        // The OkHttp client's cache directory is created first so that its deletion on logout can
        // be observed.
        File cache = OkHttpUtils.getInstance().getClient().cache().directory();
        // Passes if the directory already exists or is created now.
        assertTrue(cache.exists() || cache.mkdirs());
        mSetting.findViewById(R.id.action_exit).performClick();
        // Confirms the logout dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestSupport.waitFor(() -> !cache.exists());
        assertEquals(LoginActivity.class.getName(), shadowOf(mSetting).getNextStartedActivity().getComponent().getClassName());
        // Both a2 and a1 of the stored user become empty strings on logout.
        assertEquals("", UserInfo.getInstance().getUser().a2);
        assertEquals("", UserInfo.getInstance().getUser().a1);
    }

    @Test
    public void gestureResetAsksForThePassword() throws Exception {
        // The same dialog stays open after the wrong entry, so the second entry reuses it; only
        // 123456 starts CreateGesturePasswordActivity, with from set to setting.
        mSetting.findViewById(R.id.action_modify_gesture_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("wrong");
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertNull(shadowOf(mSetting).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.dialog_edt)).setText("123456");
        dialog.findViewById(R.id.dialog_positive).performClick();
        Intent create = shadowOf(mSetting).getNextStartedActivity();
        assertEquals(CreateGesturePasswordActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("setting", create.getStringExtra("from"));
    }

    @Test
    public void messageSwitchIsSaved() {
        // The switch starts selected, and one click stores false under message_setting; passing
        // the default true makes a missing key fail the assert.
        assertTrue(mSetting.findViewById(R.id.setting_message_cb).isSelected());
        mSetting.findViewById(R.id.setting_message_cb).performClick();
        assertFalse(SharePreferenceUtil.getInstance().getBoolean("message_setting", true));
    }

    /**
     * Clicks the action, asserts the target class of the queued intent, then builds that screen
     * from the same intent so any extras reach it.
     */
    private <T extends Activity> T openFrom(int actionId, Class<T> screen) {
        mSetting.findViewById(actionId).performClick();
        Intent intent = shadowOf(mSetting).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads the shadow NotificationManager for the download id; the result is null when nothing
     * was posted or the notification was cancelled.
     */
    private Notification notification() {
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotifierUtils.ID_DOWNLOAD_NOTIFICATION);
    }

    /**
     * The location where the tests expect the downloaded package: vsp_update.apk in the external
     * cache directory.
     */
    private File apkFile() {
        return new File(mApp.getExternalCacheDir(), "vsp_update.apk");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
