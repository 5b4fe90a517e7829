/*
 * Drives the approver's audit screens under Robolectric against an in-process BackendServer, and
 * checks both what the screens show and the rows the server writes to its store. Each test signs
 * in through OrderTestSupport.signedIn and reloads the approvals table from its seed file. It then
 * opens AuditOrderListActivity and reaches AuditOrderDetailActivity or OrderRebutActivity by
 * taking the intent each screen starts and starting it by hand. Every direct read or write of the
 * store holds the store's lock. The helpers build on each other: openList sets the fields that
 * shownIds and rowOf read, and openReject takes the detail that openDetail returns.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.ApprovalTask;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityApprovalTask;
import com.jd.cdyjy.vsp.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The approver's jobs, for approver01 (user type 6): the orders waiting for approval, an order's
 * audit detail, passing it, rejecting it with a reason; a master's audit list with its filter; and
 * the rules they rest on (no reject without a reason, an order already handled is refused).
 */
@RunWith(RobolectricTestRunner.class)
public class AuditOrderJobsTest {

    /**
     * Created in setUp and handed to OrderTestSupport.finish in tearDown; every store access in
     * this class goes through it.
     */
    private BackendServer mServer;
    /**
     * Set by openList, so it is null until a test opens the list; mRows is the RecyclerView inside
     * its pull-to-refresh wrapper.
     */
    private AuditOrderListActivity mList;
    private RecyclerView mRows;
    /**
     * Saved by openDetail so passesAnOrderAndItLeavesTheList can deliver the detail's result back
     * to the list against the same intent.
     */
    private Intent mDetailIntent;

    @Before
    public void setUp() throws Exception {
        mServer = OrderTestSupport.signedIn("approver01");
        reset();
    }

    @After
    public void tearDown() throws Exception {
        OrderTestSupport.finish(mServer);
        // The seed is restored again on the way out, so a pass or reject made here is not left in
        // the table.
        reset();
    }

    /** Table "approvals" back to its seed (buyer01's orders go back to theirs in signedIn/finish). */
    private void reset() throws Exception {
        // Read relative to the working directory; a missing file throws and fails the test in
        // setUp or tearDown.
        String seed = new String(Files.readAllBytes(new File("stubs/data/approvals.json").toPath()), StandardCharsets.UTF_8);
        // The list from table() is emptied and refilled rather than replaced, all under the
        // store's lock.
        synchronized (mServer.store()) {
            List<JsonObject> approvals = mServer.store().table("approvals");
            approvals.clear();
            for (JsonElement e : new JsonParser().parse(seed).getAsJsonArray()) {
                approvals.add(e.getAsJsonObject());
            }
        }
    }

    /**
     * Reads under the same lock; the tests take approvalStatus and reason from the returned row.
     */
    private JsonObject task(String orderId) {
        synchronized (mServer.store()) {
            return mServer.store().find("approvals", "orderId", orderId);
        }
    }

    /** Opens the list as the home screen's approve entry does and waits for the rows. */
    private void openList(final int rows) throws Exception {
        OrderTestSupport.onTop(AuditOrderListActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuditOrderListActivity.class);
        intent.putExtra("type", 2);
        mList = OrderTestSupport.start(AuditOrderListActivity.class, intent);
        mRows = ((PullToRefreshRecyclerView) mList.findViewById(R.id.order_list_recyclerview)).getRefreshableView();
        // Blocks until the adapter holds exactly rows items, e.g. 4 for approver01's seeded tasks
        // 80010005 to 80010008.
        TestSupport.waitFor(() -> mRows.getAdapter().getItemCount() == rows);
    }

    /**
     * Ids in adapter order, each read from its row's item_order_id text.
     */
    private List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mRows.getAdapter().getItemCount(); i++) {
            ids.add(text(OrderTestSupport.row(mRows, i), R.id.item_order_id));
        }
        return ids;
    }

    private View rowOf(String orderId) {
        // The order must be on the list: indexOf gives -1 for an absent id, which is then passed
        // on as the position.
        return OrderTestSupport.row(mRows, shownIds().indexOf(orderId));
    }

    /** Taps the order's row in the list and opens the audit detail it starts. */
    private AuditOrderDetailActivity openDetail(final String orderId) throws Exception {
        // Always waits for four rows, so it only fits approver01's seeded list.
        openList(4);
        rowOf(orderId).performClick();
        // getNextStartedActivity consumes the recorded intent; it is kept so a result can be sent
        // back to the list later.
        mDetailIntent = Shadows.shadowOf(mList).getNextStartedActivity();
        OrderTestSupport.onTop(AuditOrderDetailActivity.class);
        final AuditOrderDetailActivity detail = OrderTestSupport.start(AuditOrderDetailActivity.class, mDetailIntent);
        // The detail loads over the network; the order number appearing marks that the load
        // finished.
        TestSupport.waitFor(() -> orderId.equals(text(detail, R.id.order_detail_num)));
        return detail;
    }

    /** Taps "reject" in the detail and opens the reject screen it starts. */
    private OrderRebutActivity openReject(AuditOrderDetailActivity detail) throws Exception {
        detail.findViewById(R.id.auditstatus_turn_down).performClick();
        OrderTestSupport.onTop(OrderRebutActivity.class);
        final OrderRebutActivity reject = OrderTestSupport.start(OrderRebutActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity());
        // The company text showing buyer01 marks that the reject screen has loaded the order.
        TestSupport.waitFor(() -> "buyer01".equals(text(reject, R.id.order_company)));
        return reject;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Same lookup as the View overload, for a whole screen.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheOrdersWaitingForTheApprover() throws Exception {
        openList(4);
        // The four seeded orders, in the order the server returns them.
        assertEquals(Arrays.asList("80010005", "80010006", "80010007", "80010008"), shownIds());
        View row = rowOf("80010006");
        assertEquals("buyer01", text(row, R.id.order_company));
        assertEquals("待审批", text(row, R.id.item_order_examine_result));
        assertEquals(View.VISIBLE, row.findViewById(R.id.order_approval).getVisibility());
    }

    @Test
    public void showsTheAuditDetailWithPassAndReject() throws Exception {
        AuditOrderDetailActivity detail = openDetail("80010006");
        // The detail's status text comes from the order, while the audit line holding pass and
        // reject is visible.
        assertEquals("等待打印", text(detail, R.id.order_detail_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.auditstatus_line).getVisibility());
    }

    @Test
    public void passesAnOrderAndItLeavesTheList() throws Exception {
        AuditOrderDetailActivity detail = openDetail("80010006");
        // Passing finishes the detail with result code 3002 and sets approvalStatus to 2 both on
        // the task and on buyer01's order.
        detail.findViewById(R.id.auditstatus_pass).performClick();
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(3002, Shadows.shadowOf(detail).getResultCode());
        assertEquals(2, task("80010006").get("approvalStatus").getAsInt());
        assertEquals(2, OrderTestSupport.order(mServer, "80010006").get("approvalStatus").getAsInt());

        OrderTestSupport.onTop(AuditOrderListActivity.class);
        // The list only reloads once it receives the detail's result; null data is enough here.
        // Afterwards three rows remain.
        Shadows.shadowOf(mList).receiveResult(mDetailIntent, 3002, null);
        TestSupport.waitFor(() -> mRows.getAdapter().getItemCount() == 3);
        assertFalse(shownIds().contains("80010006"));
    }

    @Test
    public void passesAnOrderFromItsRowInTheList() throws Exception {
        openList(4);
        // The row's own pass button passes without opening the detail; the list drops to three
        // rows by itself.
        rowOf("80010007").findViewById(R.id.order_pass).performClick();
        TestSupport.waitFor(() -> mRows.getAdapter().getItemCount() == 3);
        assertFalse(shownIds().contains("80010007"));
        assertEquals(2, task("80010007").get("approvalStatus").getAsInt());
    }

    @Test
    public void rejectsAnOrderWithAReason() throws Exception {
        AuditOrderDetailActivity detail = openDetail("80010008");
        OrderRebutActivity reject = openReject(detail);
        // The expected text is built with the same string resource and DateUtils call, so the
        // check doesn't hard-code the formatted deadline.
        assertEquals(reject.getString(R.string.audit_order_end_time, DateUtils.formatLongToString(1715212800000L)),
                text(reject, R.id.item_order_left_time));
        ((EditText) reject.findViewById(R.id.order_rebut_edt)).setText("超出预算");
        reject.findViewById(R.id.order_rebut_commit).performClick();
        // Commit opens a confirm dialog first; only its positive button sends the rejection.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        TestSupport.waitFor(reject::isFinishing);
        // A reject ends with result code 2001, approvalStatus 3 on both the task and the order,
        // and the typed reason stored on the task.
        assertEquals(2001, Shadows.shadowOf(reject).getResultCode());
        JsonObject task = task("80010008");
        assertEquals(3, task.get("approvalStatus").getAsInt());
        assertEquals("超出预算", task.get("reason").getAsString());
        assertEquals(3, OrderTestSupport.order(mServer, "80010008").get("approvalStatus").getAsInt());
    }

    @Test
    public void refusesToRejectWithoutAReason() throws Exception {
        OrderRebutActivity reject = openReject(openDetail("80010008"));
        // Earlier dialogs are cleared so that the null check below proves the commit opened none.
        ShadowDialog.reset();
        reject.findViewById(R.id.order_rebut_commit).performClick();

        assertEquals("请填写驳回理由", CartTestSupport.lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(reject.isFinishing());
        // Still 1, the seeded status of 80010008, so nothing reached the server.
        assertEquals(1, task("80010008").get("approvalStatus").getAsInt());
    }

    @Test
    public void refusesAnOrderAlreadyHandled() throws Exception {
        AuditOrderDetailActivity detail = openDetail("80010007");
        // The server's status changes to 2 while the open detail still shows the order as waiting.
        passElsewhere("80010007");

        detail.findViewById(R.id.auditstatus_pass).performClick();
        // The server refuses the second pass and the screen shows this toast text; the detail
        // stays open.
        TestSupport.waitFor(() -> "该订单已审批".equals(CartTestSupport.lastToast()));
        assertFalse(detail.isFinishing());
        assertEquals(2, task("80010007").get("approvalStatus").getAsInt());
    }

    @Test
    public void aMasterRejectsAnOrderAndFindsItWithTheFilter() throws Exception {
        // buyer01 (user type 1) made the company's purchasing master: home then offers the audit list
        synchronized (mServer.store()) {
            // buyer01's menus.pendingOrder flag is set so the audit list becomes available to that
            // user; the finally block sets it back to false even when an assertion fails.
            mServer.store().find("users", "pin", "buyer01").getAsJsonObject("menus").addProperty("pendingOrder", true);
        }
        try {
            // Signing in again switches the session from approver01 to buyer01, whose list holds
            // the single order 80010009.
            TestSupport.signIn("buyer01");
            openList(1);
            // The master's row shows "待审核", not the approver's "待审批".
            assertEquals("待审核", text(rowOf("80010009"), R.id.item_order_examine_result));

            // The row's reject button starts OrderRebutActivity directly, with no detail screen in
            // between.
            rowOf("80010009").findViewById(R.id.order_rebut).performClick();
            Intent rejectIntent = Shadows.shadowOf(mList).getNextStartedActivity();
            OrderTestSupport.onTop(OrderRebutActivity.class);
            final OrderRebutActivity reject = OrderTestSupport.start(OrderRebutActivity.class, rejectIntent);
            TestSupport.waitFor(() -> "80010009".equals(text(reject, R.id.item_order_id)));
            assertEquals(reject.getString(R.string.audit_order_end_time, DateUtils.formatLongToString(1715299200000L)),
                    text(reject, R.id.item_order_left_time));
            ((EditText) reject.findViewById(R.id.order_rebut_edt)).setText("型号不符");
            reject.findViewById(R.id.order_rebut_commit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
            TestSupport.waitFor(reject::isFinishing);
            // A master's reject writes auditStatus 4 on the order, not approvalStatus.
            assertEquals(4, OrderTestSupport.order(mServer, "80010009").get("auditStatus").getAsInt());

            // back on the list, which reloads the orders waiting for audit: none left
            OrderTestSupport.onTop(AuditOrderListActivity.class);
            // The reject's own result intent is passed back with code 2001; the reload then finds
            // no order waiting.
            Shadows.shadowOf(mList).receiveResult(rejectIntent, 2001, Shadows.shadowOf(reject).getResultIntent());
            TestSupport.waitFor(() -> mRows.getAdapter().getItemCount() == 0);

            // the filter: 审核驳回, then OK
            mList.findViewById(R.id.order_list_tab_right_txt).performClick();
            // The right tab text has just opened this filter panel; each filter item is checked by
            // its label.
            RecyclerView filters = (RecyclerView) mList.findViewById(R.id.rv_order_list_filter);
            for (int i = 0; i < filters.getAdapter().getItemCount(); i++) {
                View item = OrderTestSupport.row(filters, i);
                // Rows may not all be laid out; only the item labelled "审核驳回" is clicked.
                if (item != null && "审核驳回".equals(text(item, R.id.tv_name))) {
                    item.performClick();
                }
            }
            // OK applies the filter and reloads, now showing the rejected order with its new
            // status text.
            mList.findViewById(R.id.tv_ok).performClick();
            TestSupport.waitFor(() -> mRows.getAdapter().getItemCount() == 1);
            assertEquals("审核驳回", text(rowOf("80010009"), R.id.item_order_examine_result));
        } finally {
            synchronized (mServer.store()) {
                mServer.store().find("users", "pin", "buyer01").getAsJsonObject("menus").addProperty("pendingOrder", false);
            }
        }
    }

    /** The approver passes the task on another device while the detail is open here. */
    private void passElsewhere(String orderId) throws Exception {
        // Lets the helper block until either callback runs, success or failure.
        final CountDownLatch done = new CountDownLatch(1);
        ApprovalTask request = new ApprovalTask(new BaseRequest.Callback<EntityApprovalTask>() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, EntityApprovalTask response) {
                done.countDown();
            }
        });
        ApprovalTask.Body body = new ApprovalTask.Body();
        body.jdOrderId = Long.parseLong(orderId);
        // The task id is "P" followed by the order id, e.g. P80010007; approvalStatus 2 is the
        // value the pass tests expect afterwards.
        body.processTaskId = "P" + orderId;
        body.approvalStatus = 2;
        request.body = JGson.instance().gson().toJson(body);
        // Sends the signed-in user's a2 value as the request cookie, so the call runs as the same
        // approver.
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute();
        // If neither callback comes within ten seconds the wait ends anyway; the later status
        // assertion shows whether the pass landed.
        done.await(10, TimeUnit.SECONDS);
    }
}
