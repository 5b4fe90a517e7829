package com.weltetia.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.cdyjy.vsp.BaseApplication;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.ui.activity.MessageGroupActivity;
import com.jd.cdyjy.vsp.ui.activity.SettingActivity;
import com.weltetia.jdpush.constant.Command;
import com.weltetia.jdpush.constant.Constants;
import com.weltetia.jdpush.constant.RunningData;
import com.weltetia.jdpush.datahandle.InitPushSdk;
import com.weltetia.jdpush.datahandle.JDPushMsgParse;
import com.weltetia.jdpush.db.JDPushMsgDbUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    /**
     * The app starts the push service; it connects, binds the user, and a pushed message is shown,
     * unless 消息提醒 is off; signing out unbinds the user.
     */
    @Test
    public void pushedMessageReachesTheNotification() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        PushServer server = PushServer.start(Integer.parseInt(com.weltetia.jdpush.util.CommonUtil.getPort(app)));

        // BaseApplication.onCreate asked for the push service; the host (Robolectric) creates it.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(JDPushService.class.getName(), started.getComponent().getClassName());
        // Only onCreate is driven here; no start command is delivered.
        Robolectric.buildService(JDPushService.class, started).create();
        // The test waits for a device token from the connection before binding a user.
        TestSupport.waitFor(() -> RunningData.appInfo != null && !TextUtils.isEmpty(RunningData.appInfo.getDeviceToken()));

        assertTrue(app.loginPushUser("buyer01"));
        TestSupport.waitFor(() -> server.isBound("buyer01"));

        // 227 is the app id that gets handed on; the second test shows 228 is dropped.
        String seq = server.push("buyer01", 227, "{\"TYPE\":0,\"TITLE\":\"审批提醒\",\"ALERT\":\"订单待审批\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitFor(() -> shown(nm) != null);
        Notification shown = shown(nm);
        assertEquals("订单待审批", Shadows.shadowOf(shown).getContentText().toString());
        Intent opens = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MessageGroupActivity.class.getName(), opens.getComponent().getClassName());
        // The client sends a receipt for the MSGSEQ, and the message body is stored under that
        // same key.
        TestSupport.waitFor(() -> server.receipts.contains(seq));
        assertEquals("{\"TYPE\":0,\"TITLE\":\"审批提醒\",\"ALERT\":\"订单待审批\"}",
                JDPushMsgDbUtil.getInstance(app).findPushMsgByMsgSEQ(seq).getMsg());

        // the heartbeat alarm the client set fires: a heartbeat goes out and is answered
        int beats = server.heartbeats.get();
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This fires the next scheduled alarm, which is taken to be the client's heartbeat.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        TestSupport.waitFor(() -> server.heartbeats.get() > beats);

        // 设置 → 消息提醒 off: a message still arrives and is recorded, but no notification shows
        TestSupport.signIn("buyer01");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One click turns the message-reminder checkbox off.
        setting.findViewById(R.id.setting_message_cb).performClick();
        String quiet = server.push("buyer01", 227, "{\"TYPE\":0,\"TITLE\":\"审批提醒\",\"ALERT\":\"已关闭提醒\"}");
        // Waiting for "opened" means the missing notification is checked after the message was
        // handled, not before it arrived.
        TestSupport.waitFor(() -> server.opened.contains(quiet));
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            assertNotEquals("已关闭提醒", String.valueOf(Shadows.shadowOf(n).getContentText()));
        }

        // signing out in 设置 unbinds the user, who gets no more messages
        setting.findViewById(R.id.action_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestSupport.waitFor(() -> !server.isBound("buyer01"));
        // A push to a user who is no longer bound returns no sequence.
        assertNull(server.push("buyer01", 227, "{}"));
    }

    /**
     * A message frame is shown once: a repeated MSGSEQ, another app's message and a body that is
     * not JSON reach the app's receiver no more.
     */
    @Test
    public void onlyNewMessagesOfThisAppAreHandedOn() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The SDK is set up before frames are parsed.
        InitPushSdk.init(app);
        String mine = "{\"APPID\":227,\"MSGSEQ\":\"s1\",\"MSG\":\"{}\"}";
        JDPushMsgParse.getInstance().parseMessage(app, Command.RSP_JDPUSH_MESSAGE, mine);
        // The same MSGSEQ a second time must not be handed on again.
        JDPushMsgParse.getInstance().parseMessage(app, Command.RSP_JDPUSH_MESSAGE, mine);
        JDPushMsgParse.getInstance().parseMessage(app, Command.RSP_JDPUSH_MESSAGE,
                "{\"APPID\":228,\"MSGSEQ\":\"s2\",\"MSG\":\"{}\"}");
        // A truncated body must be dropped without throwing.
        JDPushMsgParse.getInstance().parseMessage(app, Command.RSP_JDPUSH_MESSAGE, "{\"APPID\":227,");
        int handedOn = 0;
        for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
            if (Constants.BroadcastAction.ACTION_SEND_TO_APP.equals(i.getAction())) {
                handedOn++;
                assertTrue(i.getStringExtra(Constants.BCExtraKey.BC_APP_ACTION_MSG).contains("s1"));
            }
        }
        // Only the first frame with MSGSEQ "s1" reaches the app.
        assertEquals(1, handedOn);
    }

    /** The notification of a pushed message (the service's own foreground one has no title). */
    private static Notification shown(NotificationManager nm) {
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a null title into "null", so the title-less service
            // notification is skipped instead of throwing.
            if ("审批提醒".equals(String.valueOf(Shadows.shadowOf(n).getContentTitle()))) {
                return n;
            }
        }
        return null;
    }
}
