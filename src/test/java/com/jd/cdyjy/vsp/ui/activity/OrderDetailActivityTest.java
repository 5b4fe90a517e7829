/*
 * Robolectric tests that sign in buyer01 against a local BackendServer, open the order list, click
 * one order's row and drive the detail screen that the click launches. Each test first calls
 * openFromList, which keeps the list activity and its RecyclerView in fields so the cancel test
 * can still watch the list after the detail screen closes. Checks compare the shown text with
 * server state read through OrderTestSupport.order, confirming whether a cancel actually changed
 * the stored order. setUp must create the signed-in server before any screen opens, and tearDown
 * hands it back to OrderTestSupport.finish.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.json.entity.EntityOrderApprovalProcess;
import com.jd.cdyjy.vsp.ui.adapter.OrderApprovalProcessAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An order opened from the order list, for buyer01: its detail, cancelling it (and an order that
 * can't be cancelled any more), its tracking history and its approval steps.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * Created fresh for each test in setUp; tests read stored orders from it to confirm what a
     * click changed.
     */
    private BackendServer mServer;
    /**
     * Set only by openFromList and left null in a test that never calls it.
     */
    private OrderListActivity mList;
    private RecyclerView mRows;

    @Before
    public void setUp() throws Exception {
        mServer = OrderTestSupport.signedIn("buyer01");
    }

    @After
    public void tearDown() throws Exception {
        OrderTestSupport.finish(mServer);
    }

    /** Opens the list as the home screen does, then the order's row; returns the detail screen. */
    private OrderDetailActivity openFromList(String orderId) throws Exception {
        OrderTestSupport.onTop(OrderListActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        intent.putExtra("isMaster", false);
        mList = OrderTestSupport.start(OrderListActivity.class, intent);
        mRows = ((PullToRefreshRecyclerView) mList.findViewById(R.id.order_list_recyclerview)).getRefreshableView();
        // The loop below visits exactly nine rows, so it waits until the adapter holds nine; seed
        // data with another count would leave this wait unsatisfied.
        TestSupport.waitFor(() -> mRows.getAdapter().getItemCount() == 9);
        // Clicks every row whose shown id matches; if none matches, the list starts no activity
        // and getNextStartedActivity returns null.
        for (int i = 0; i < 9; i++) {
            View row = OrderTestSupport.row(mRows, i);
            if (orderId.equals(text(row, R.id.item_order_id))) {
                row.performClick();
            }
        }
        OrderTestSupport.onTop(OrderDetailActivity.class);
        // The row click only records the intent on the list's shadow; the detail activity is
        // actually built here from that recorded intent.
        final OrderDetailActivity detail = OrderTestSupport.start(OrderDetailActivity.class,
                Shadows.shadowOf(mList).getNextStartedActivity());
        // The number label matching the requested id shows that the detail response has been
        // applied, so the assertions that follow read loaded data.
        TestSupport.waitFor(() -> orderId.equals(text(detail, R.id.order_detail_num)));
        return detail;
    }

    /**
     * One overload takes a View and one an Activity, because an Activity is not a View; both cast
     * to TextView, so an id naming another widget type throws ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrdersDetail() throws Exception {
        OrderDetailActivity detail = openFromList("80010005");
        assertEquals("等待出库", text(detail, R.id.order_detail_status));
        assertEquals("李四", text(detail, R.id.order_detail_username));
        assertEquals("上海上海市浦东新区世纪大道100号", text(detail, R.id.order_detail_address));
        LinearLayout products = (LinearLayout) detail.findViewById(R.id.order_detail_products);
        // Four product views are inflated but the fourth is hidden, and the leftcount label
        // reports that one further item exists.
        assertEquals(4, products.getChildCount());
        assertEquals(View.GONE, products.getChildAt(3).getVisibility());
        assertEquals("还有1件商品", text(detail, R.id.order_detail_leftcount));
        assertTrue(text(detail, R.id.order_detail_price).contains("5077.50"));
        assertEquals("示例科技有限公司", text(detail, R.id.order_detail_invoice_company));
        assertEquals("金采支付", text(detail, R.id.order_detail_pay_type));
        assertEquals("取消订单", text(detail, R.id.order_detail_bottom_btn));
    }

    @Test
    public void cancelsAnOrderAndTheListShowsIt() throws Exception {
        final OrderDetailActivity detail = openFromList("80010001");
        detail.findViewById(R.id.order_detail_bottom_btn).performClick();
        // Presses the positive button of the confirmation dialog, which must be the dialog opened
        // most recently.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        TestSupport.waitFor(detail::isFinishing);
        // A successful cancel both finishes the detail screen and leaves orderState 0 on the
        // server.
        assertEquals(0, OrderTestSupport.order(mServer, "80010001").get("orderState").getAsInt());
        // the list reloads: 80010001 is the seventh newest
        TestSupport.waitFor(() -> "已取消".equals(text(OrderTestSupport.row(mRows, 6), R.id.item_order_status)));
    }

    @Test
    public void refusesToCancelACompletedOrder() throws Exception {
        final OrderDetailActivity detail = openFromList("80010003");
        detail.findViewById(R.id.order_detail_bottom_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        // The server refuses this order, so the outcome is a toast, the screen stays open and
        // orderState keeps its earlier value of 19.
        TestSupport.waitFor(() -> "该订单当前状态不能取消".equals(CartTestSupport.lastToast()));
        assertFalse(detail.isFinishing());
        assertEquals(19, OrderTestSupport.order(mServer, "80010003").get("orderState").getAsInt());
    }

    @Test
    public void showsTheTrackingHistory() throws Exception {
        OrderDetailActivity detail = openFromList("80010001");
        detail.findViewById(R.id.order_detail_trajectory_line).performClick();
        Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(TrajectoryActivity.class.getName(), intent.getComponent().getClassName());

        // the user leaves before the answer comes and returns after it
        ActivityController<TrajectoryActivity> controller = Robolectric.buildActivity(TrajectoryActivity.class, intent)
                .setup().pause().stop();
        TrajectoryActivity tracking = controller.get();
        final LinearLayout lines = (LinearLayout) tracking.findViewById(R.id.trajectory_line);
        // This wait runs while the activity is stopped, so the two tracking lines must be added
        // even though the screen is not resumed.
        TestSupport.waitFor(() -> lines.getChildCount() == 2);
        // Restarting must keep the lines that were filled while stopped, which the following
        // assertions check.
        controller.restart().resume();
        assertEquals("您的订单已进入库房，准备出库", text(lines.getChildAt(0), R.id.item_trajectory_address));
        assertEquals("80010001", text(tracking, R.id.trajectory_order_id));
        // Destroyed here because this controller was built directly rather than through
        // OrderTestSupport.start.
        controller.pause().stop().destroy();
    }

    @Test
    public void showsTheApprovalSteps() throws Exception {
        OrderDetailActivity detail = openFromList("80010005");
        View approval = detail.findViewById(R.id.order_detail_show_approval_line);
        assertEquals(View.VISIBLE, approval.getVisibility());
        approval.performClick();

        OrderApprovalProcessActivity steps = OrderTestSupport.start(OrderApprovalProcessActivity.class,
                Shadows.shadowOf(detail).getNextStartedActivity());
        final RecyclerView nodes = (RecyclerView) steps.findViewById(R.id.rv_order_approval_process);
        TestSupport.waitFor(() -> nodes.getAdapter().getItemCount() == 2);
        assertEquals("提交申请:buyer01   已提交", text(OrderTestSupport.row(nodes, 0), R.id.tv_name));
        assertEquals("部门审批:approver01   审批中", text(OrderTestSupport.row(nodes, 1), R.id.tv_name));
        // The in-progress second step hides its date view.
        assertEquals(View.GONE, OrderTestSupport.row(nodes, 1).findViewById(R.id.tv_date).getVisibility());

        // the steps come again, back at the first one, in the rows already made
        ArrayList<EntityOrderApprovalProcess.nodeList> again = new ArrayList<>();
        for (String name : new String[] {"提交申请", "部门审批"}) {
            EntityOrderApprovalProcess.nodeList node = new EntityOrderApprovalProcess.nodeList();
            node.nodeName = name;
            // Only the first node is added while the list is still empty, so it gets status 1 and
            // the second gets 0.
            node.nodeStatus = again.isEmpty() ? 1 : 0;
            again.add(node);
        }
        ((OrderApprovalProcessAdapter) nodes.getAdapter()).setItems(again);
        // Row 1 is re-bound after setItems; its date becomes visible, and its name text and
        // v_bottom1 background both take 0xFFE97518, showing the restyle overwrites the row's
        // earlier state.
        View pending = OrderTestSupport.row(nodes, 1);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_date).getVisibility());
        assertEquals(0xFFE97518, ((TextView) pending.findViewById(R.id.tv_name)).getCurrentTextColor());
        assertEquals(0xFFE97518, ((ColorDrawable) pending.findViewById(R.id.v_bottom1).getBackground()).getColor());
    }
}
