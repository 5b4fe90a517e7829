/*
 * Exercises the message screens end to end. MessageGroupActivity shows an unread badge per group.
 * MessageListActivity lists a group's messages and supports mark-read, delete, clear and paging.
 * MessageDetailActivity shows one message, and an approval message opens AuditOrderDetailActivity.
 * Each test reaches a list through listIntent, which clicks a row on a fresh groups screen, so the
 * list gets the intent the app builds. Assertions read both the views and the store rows behind
 * them, through read and message. tearDown stops the server after each test.
 */
package com.jd.cdyjy.vsp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.ui.adapter.RecyclerViewFooterAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

/**
 * Messages through the app's screens against the back-end stand-in, signed in as
 * buyer01 (seed stubs/data/messages.json: notices 1001 read, 1002 and 1003 unread; approval 1004
 * unread, for order 80010001).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private BackendServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestSupport.signIn("buyer01");
        mServer = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
        BackendServer.stop();
    }

    @Test
    public void groupsShowUnreadCountsThatDropAfterReading() throws Exception {
        MessageGroupActivity groups = Robolectric.buildActivity(MessageGroupActivity.class,
                new Intent(mApp, MessageGroupActivity.class)).setup().get();
        // Waits for three adapter items and a bound row 1 before it reads the two badges.
        TestSupport.waitFor(() -> groups.adapterItemCount() == 3 && row(groups, 1) != null);
        // 2 and 1 are the unread notices 1002 and 1003 and the unread approval 1004.
        assertEquals("2", badge(groups, 0).getText().toString());
        assertEquals("1", badge(groups, 1).getText().toString());

        // the notices group opens its list; its newest message is unread and opens its detail
        row(groups, 0).performClick();
        Intent listIntent = shadowOf(groups).getNextStartedActivity();
        // type 1 is the notices group; listIntent relies on the row index being type - 1.
        assertEquals(1, listIntent.getIntExtra("type", 0));
        MessageListActivity list = open(listIntent);
        // Row 0 is the newest notice, 1003. Opening it must mark it read in the store, which the
        // wait below checks.
        row(list, 0).performClick();
        assertEquals(MessageDetailActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitFor(() -> read(1003));

        // back on the groups, the list's result reloads them with one unread notice less
        shadowOf(groups).receiveResult(listIntent, Activity.RESULT_OK, null);
        // Two unread notices minus 1003 leaves 1.
        TestSupport.waitFor(() -> "1".equals(badge(groups, 0).getText().toString()));
        assertEquals(View.VISIBLE, badge(groups, 0).getVisibility());
    }

    @Test
    public void detailShowsTheMessage() throws Exception {
        MessageListActivity list = open(listIntent(1));
        // Row 1 is the second-newest notice, 1002, whose title and content are checked below.
        row(list, 1).performClick();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> detail.findViewById(R.id.divContent).getVisibility() == View.VISIBLE);
        assertEquals("系统维护通知", text(detail, R.id.title));
        assertEquals("系统将于本周六凌晨2点至4点进行维护，届时暂停下单。", text(detail, R.id.desc));
        assertFalse(text(detail, R.id.time).isEmpty());
    }

    @Test
    public void markAllReadFromTheMenu() throws Exception {
        MessageListActivity list = open(listIntent(1));
        // popwindow_item_2 is the menu entry that marks every message in the list read.
        menu(list).getContentView().findViewById(R.id.popwindow_item_2).performClick();
        // Waits for both the store and the adapter. The adapter can hold other item types, so only
        // EntityMessage items are checked for msgStatus 1.
        TestSupport.waitFor(() -> read(1002) && read(1003)
                && list.adapter().getData().stream().noneMatch(b -> b instanceof EntityMessage && ((EntityMessage) b).msgStatus == 1));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.corner).getVisibility());
    }

    @Test
    public void deleteOneByLongPress() throws Exception {
        MessageListActivity list = open(listIntent(1));
        // Long-pressing row 0 (1003) opens a confirm dialog, and its positive button deletes the
        // message.
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // After the delete the adapter holds three items, the store flags 1003 deleted, and 1002
        // moves to the top.
        TestSupport.waitFor(() -> list.adapterItemCount() == 3);
        assertTrue(message(1003).get("deleted").getAsBoolean());
        assertEquals(1002, ((EntityMessage) list.adapter().getData().get(0)).msgId);
    }

    @Test
    public void clearAllLeavesAnEmptyList() throws Exception {
        MessageListActivity list = open(listIntent(1));
        // popwindow_item_1, confirmed in the dialog, clears the whole notices group.
        menu(list).getContentView().findViewById(R.id.popwindow_item_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestSupport.waitFor(() -> list.mNoDataViewProxy.isViewShow());
        assertEquals(0, list.adapterItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(mApp.getString(R.string.message_no_date),
                ((TextView) list.findViewById(R.id.no_data_text)).getText().toString());
        // Only notices 1001 to 1003 are flagged deleted. Approval 1004 belongs to the other group
        // and stays without a deleted field.
        for (long id = 1001; id <= 1003; id++) {
            assertTrue(message(id).get("deleted").getAsBoolean());
        }
        assertFalse(message(1004).has("deleted"));
    }

    @Test
    public void pagesWithTheFooter() throws Exception {
        // Adds 22 notices with ids 2000 to 2021 and increasing createTime values to the three
        // seeded notices, 25 notices in all.
        for (int i = 0; i < 22; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("msgId", 2000 + i);
            row.addProperty("pin", "buyer01");
            row.addProperty("firstType", 1);
            row.addProperty("title", "通知" + i);
            row.addProperty("createTime", 1600000000000L + i);
            mServer.store().table("messages").add(row);
        }
        MessageListActivity list = open(listIntent(1));
        // 21 items are the first 20 messages plus the footer at position 20.
        assertEquals(21, list.adapterItemCount());
        RecyclerViewFooterAdapter adapter = (RecyclerViewFooterAdapter) list.adapter();
        assertEquals(RecyclerViewFooterAdapter.FooterStatus.NORMAL, adapter.footerSatus());

        RecyclerView recycler = recycler(list);
        // The footer row must be scrolled into view and bound before its view can be clicked.
        recycler.scrollToPosition(20);
        TestSupport.waitFor(() -> recycler.findViewHolderForAdapterPosition(20) != null);
        recycler.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.divFooter).performClick();
        // 26 items are all 25 notices plus the footer. With nothing left to load, the footer is
        // expected to report END.
        TestSupport.waitFor(() -> list.adapterItemCount() == 26);
        assertEquals(RecyclerViewFooterAdapter.FooterStatus.END, adapter.footerSatus());
    }

    @Test
    public void approvalMessageOpensItsOrder() throws Exception {
        MessageListActivity list = open(listIntent(2));
        row(list, 0).performClick();
        Intent order = shadowOf(list).getNextStartedActivity();
        assertEquals(AuditOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // jdOrderId and orderPin come from approval message 1004.
        assertEquals(80010001L, order.getLongExtra("jdOrderId", 0));
        assertEquals("buyer01", order.getStringExtra("orderPin"));
        TestSupport.waitFor(() -> read(1004));

        // the buyer's own order, though no audit waits on it
        OrderTestSupport.onTop(AuditOrderDetailActivity.class);
        AuditOrderDetailActivity detail = Robolectric.buildActivity(AuditOrderDetailActivity.class, order).setup().get();
        // The detail screen counts as loaded once it shows the order number.
        TestSupport.waitFor(() -> "80010001".equals(text(detail, R.id.order_detail_num)));
    }

    /** The list of a group, opened from the groups screen (row 0 notices, row 1 approvals). */
    private Intent listIntent(int type) throws Exception {
        MessageGroupActivity groups = Robolectric.buildActivity(MessageGroupActivity.class,
                new Intent(mApp, MessageGroupActivity.class)).setup().get();
        TestSupport.waitFor(() -> row(groups, 1) != null);
        row(groups, type - 1).performClick();
        return shadowOf(groups).getNextStartedActivity();
    }

    private static MessageListActivity open(Intent intent) throws Exception {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        // Waits for more than one adapter item and a bound row 0, so callers can click the first
        // message straight away.
        TestSupport.waitFor(() -> list.adapterItemCount() > 1 && row(list, 0) != null);
        return list;
    }

    private static PopupWindow menu(MessageListActivity list) throws Exception {
        // button2 opens the list's menu. The application shadow tracks the popup window, which is
        // polled for until it appears and then returned.
        list.findViewById(android.R.id.button2).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static RecyclerView recycler(BaseRecyclerViewActivity activity) {
        return ((PullToRefreshRecyclerView) activity.findViewById(R.id.message_recyclerview)).getRefreshableView();
    }

    /**
     * Returns null while the position has no bound holder. The waitFor conditions rely on this to
     * poll until the row is laid out.
     */
    private static View row(BaseRecyclerViewActivity activity, int position) {
        RecyclerView.ViewHolder holder = recycler(activity).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(R.id.divContent);
    }

    private static TextView badge(MessageGroupActivity groups, int position) {
        return (TextView) row(groups, position).findViewById(R.id.badge);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A missing read field counts as unread; only a true value counts as read.
     */
    private boolean read(long msgId) {
        JsonObject row = message(msgId);
        return row.has("read") && row.get("read").getAsBoolean();
    }

    /**
     * Looks up the messages row by its msgId value, passed as a string.
     */
    private JsonObject message(long msgId) {
        return mServer.store().find("messages", "msgId", String.valueOf(msgId));
    }
}
