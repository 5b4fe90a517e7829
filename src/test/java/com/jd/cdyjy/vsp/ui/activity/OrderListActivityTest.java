/*
 * Runs the order list screen under Robolectric against the stub back end and checks what it shows
 * to a signed-in buyer, and once to an approver. Each test opens the screen through open(), then
 * waits for the adapter count that the seed orders imply before it reads rows laid out by
 * OrderTestSupport.row. setUp signs in buyer01, puts buyer01's orders back to the seed rows and
 * makes this screen the top task. tearDown closes the started screens, reseeds the orders and
 * drops the approval row that the approver test adds. Every change a test makes to the store is
 * made while holding the store's lock.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The order list as the home screen opens it, for buyer01: the orders, the status filter built
 * from the dictionary, paging to the last page, pull to refresh, and reminding an order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    /**
     * The stub back end from signedIn; tests read and edit its store directly to set up data and
     * to check what the screen sent.
     */
    private BackendServer mServer;
    private OrderListActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        // signedIn also resets buyer01's orders to the seed rows, so the counts below, such as 9,
        // hold at the start of every test.
        mServer = OrderTestSupport.signedIn("buyer01");
        // This has to come before open(), because the screens ignore answers while another screen
        // is on top; every waitFor below would then time out.
        OrderTestSupport.onTop(OrderListActivity.class);
    }

    @After
    public void tearDown() throws Exception {
        OrderTestSupport.finish(mServer);
        // finish does not touch table "approvals", so the task that the approver test adds
        // (processId "orders-test-1") is removed here, under the same lock the test used.
        synchronized (mServer.store()) {
            mServer.store().table("approvals").removeIf(t -> "orders-test-1".equals(t.get("processId").getAsString()));
        }
    }

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // Every test opens the screen with isMaster false, the approver case included.
        intent.putExtra("isMaster", false);
        mActivity = OrderTestSupport.start(OrderListActivity.class, intent);
        // The id belongs to the pull-to-refresh wrapper; getRefreshableView gives the RecyclerView
        // whose adapter and rows the tests read.
        mList = ((PullToRefreshRecyclerView) mActivity.findViewById(R.id.order_list_recyclerview)).getRefreshableView();
    }

    /**
     * row returns null when no holder is bound at that position, so asking for a row that is not
     * laid out throws NullPointerException here.
     */
    private String orderId(int position) {
        return ((TextView) OrderTestSupport.row(mList, position).findViewById(R.id.item_order_id)).getText().toString();
    }

    @Test
    public void listsTheBuyersOrdersNewestFirst() throws Exception {
        open();
        // 9 is the number of buyer01's seed orders; the test waits until the whole first answer is
        // in the adapter.
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 9);
        assertEquals("我的订单", ((TextView) mActivity.findViewById(R.id.order_list_tab_right_txt)).getText().toString());
        // Newest first: 80010009 is at the top and 80010004 is last, at position 8 of the 9.
        assertEquals("80010009", orderId(0));
        // waiting for the master's audit
        assertEquals("待审核", ((TextView) OrderTestSupport.row(mList, 0).findViewById(R.id.item_order_type)).getText().toString());
        assertEquals("80010004", orderId(8));
        assertEquals("已取消", ((TextView) OrderTestSupport.row(mList, 8).findViewById(R.id.item_order_status)).getText().toString());
    }

    @Test
    public void filtersByTheChosenDictionaryStatus() throws Exception {
        open();
        final RecyclerView filter = (RecyclerView) mActivity.findViewById(R.id.rv_order_list_filter);
        // Waits for both answers, a filter with more than two cells built from the dictionary and
        // the full list, so the tab click below does not race either request.
        TestSupport.waitFor(() -> filter.getAdapter().getItemCount() > 2 && mList.getAdapter().getItemCount() == 9);

        // Tapping the right tab opens the filter frame; the next line checks that it is visible.
        mActivity.findViewById(R.id.order_list_tab_right_txt).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.order_list_filter_fram).getVisibility());
        View done = null;
        // The cell is found by its label, not its position, because the dictionary sets the order
        // of the cells; if no cell reads 已完成, done stays null and the click below throws.
        for (int i = 0; i < filter.getAdapter().getItemCount(); i++) {
            View cell = OrderTestSupport.row(filter, i);
            if ("已完成".equals(((TextView) cell.findViewById(R.id.tv_name)).getText().toString())) {
                done = cell;
            }
        }
        done.performClick();
        // tv_ok applies the choice: the list reloads with only 80010003 and the filter frame is
        // hidden again.
        mActivity.findViewById(R.id.tv_ok).performClick();

        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 1);
        assertEquals("80010003", orderId(0));
        assertEquals(View.GONE, mActivity.findViewById(R.id.order_list_filter_fram).getVisibility());
    }

    @Test
    public void pagesToTheLastPageAndRefreshesFromTheFirst() throws Exception {
        // Adds 21 copies of order 80010002 with ids 80030000 to 80030020 and createTime rising by
        // 1 ms each, so 9 + 21 = 30 orders fill a page of 20 and a last page of 10.
        synchronized (mServer.store()) {
            for (int i = 0; i < 21; i++) {
                // deepCopy is needed so that changing orderId and createTime does not change the
                // seed row that is already in the store.
                JsonObject order = OrderTestSupport.order(mServer, "80010002").deepCopy();
                order.addProperty("orderId", String.valueOf(80030000 + i));
                order.addProperty("createTime", 1700000000000L + i);
                mServer.store().table("orders").add(order);
            }
        }
        open();
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 20);
        PullToRefreshRecyclerView pull = (PullToRefreshRecyclerView) mActivity.findViewById(R.id.order_list_recyclerview);
        // Calling the listener directly stands in for the gesture, which Robolectric cannot
        // perform on this view.
        PullToRefreshBase.OnRefreshListener2 listener = refreshListener(pull);

        listener.onPullUpToRefresh(pull);
        // The second page adds 10 rows, 20 + 10 = 30; the last row, at position 29, is 80030000,
        // the copy with the smallest createTime.
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 30);
        assertEquals("80030000", orderId(29));

        // on the last page a further pull loads nothing and pulling up is turned off
        listener.onPullUpToRefresh(pull);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        // Pulling down loads the first page again: the count drops back to 20, 80010009 is on top,
        // and the mode returns to BOTH, so pulling up works again.
        listener.onPullDownToRefresh(pull);
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 20);
        assertEquals("80010009", orderId(0));
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
    }

    @Test
    public void remindsAnOrderOnce() throws Exception {
        open();
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 9);
        // 80010002 (waiting for payment) is the sixth newest
        final TextView remind = (TextView) OrderTestSupport.row(mList, 5).findViewById(R.id.order_sigln);
        assertEquals("80010002", orderId(5));
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertEquals("催单", remind.getText().toString());

        // The click sends the reminder; the test then waits for the label 已催单, a disabled control,
        // and remindFlag 2 on the server's order row.
        remind.performClick();

        TestSupport.waitFor(() -> "已催单".equals(((TextView) OrderTestSupport.row(mList, 5)
                .findViewById(R.id.order_sigln)).getText().toString()));
        assertFalse(OrderTestSupport.row(mList, 5).findViewById(R.id.order_sigln).isEnabled());
        assertEquals(2, OrderTestSupport.order(mServer, "80010002").get("remindFlag").getAsInt());
    }

    @Test
    public void listsTheApproversRecordsForAnApprover() throws Exception {
        // Signs in as approver01 on top of setUp's buyer01 session; the right tab then reads 审批记录
        // rather than 我的订单.
        TestSupport.signIn("approver01");
        // An approval by approver01 of buyer01's order 80039999 with approvalStatus 2, which the
        // row must show as 审批通过.
        JsonObject task = new JsonObject();
        task.addProperty("processId", "orders-test-1");
        task.addProperty("orderId", "80039999");
        task.addProperty("approvePin", "approver01");
        task.addProperty("applyPin", "buyer01");
        task.addProperty("approvalStatus", 2);
        task.addProperty("dealTime", 1714700000000L);
        // The order is a copy of 80010001 under the new id, so the approval task has an order row
        // to match.
        JsonObject order = OrderTestSupport.order(mServer, "80010001").deepCopy();
        order.addProperty("orderId", "80039999");
        synchronized (mServer.store()) {
            mServer.store().table("approvals").add(task);
            mServer.store().table("orders").add(order);
        }
        open();
        // Waits only for a non-empty list, because the count of the approver's records is not
        // fixed by the seed data.
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() > 0);
        assertEquals("审批记录", ((TextView) mActivity.findViewById(R.id.order_list_tab_right_txt)).getText().toString());
        View row = null;
        // Scans every row for 80039999; if no row has it, row stays null and the assertion below
        // throws.
        for (int i = 0; i < mList.getAdapter().getItemCount(); i++) {
            if ("80039999".equals(orderId(i))) {
                row = OrderTestSupport.row(mList, i);
            }
        }
        assertEquals("审批通过", ((TextView) row.findViewById(R.id.item_order_examine_result)).getText().toString());
    }

    /** The pull listener the screen set, which a pull gesture calls. */
    private static PullToRefreshBase.OnRefreshListener2 refreshListener(PullToRefreshRecyclerView pull) {
        // Reads the private field of PullToRefreshBase that holds the listener the screen
        // registered; it is null if the screen set none.
        return ReflectionHelpers.getField(pull, "mOnRefreshListener2");
    }
}
