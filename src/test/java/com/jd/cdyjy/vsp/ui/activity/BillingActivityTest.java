/*
 * Opens BillingActivity with tradeModel "1" over a three-line cart, two lines selected, and checks
 * the settlement the server computes. It also covers the guard on required purchase-detail fields,
 * order submission, and the success and product-list screens checkout starts. setUp signs buyer01
 * in through CartTestSupport.signedIn, which removes that user's staged settlements, then writes
 * the cart. Each screen is built with Robolectric.buildActivity, either directly or from the
 * intent the previous screen started.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.BackendServer;

import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.cart;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.lastToast;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.mine;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Checkout as the cart opens it (trade model "1"), against the back-end stand-in: the settlement
 * of the selected lines, submitting the order, the success page and the list of the products.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test whatever its outcome, so event-bus state from one test's screens
        // does not carry into the next.
        TestSupport.resetEventBus();
    }
    private BackendServer mServer;
    private BillingActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = CartTestSupport.signedIn();
        // 100001 twice and 100004 once are selected; 100002 is not, so it stays out of the
        // settlement and is still in the cart after submitting.
        cart(mServer, new Object[]{"100001", 2, true}, new Object[]{"100004", 1, true}, new Object[]{"100002", 1, false});
    }

    private View open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        intent.putExtra("tradeModel", "1");
        // setup() drives the activity through create, start and resume.
        mActivity = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        final View root = mActivity.getWindow().getDecorView();
        // The total fills in only once the settlement response arrives.
        TestSupport.waitFor(() -> text(root, R.id.total_amount).length() > 0);
        return root;
    }

    /** Fills the purchase detail the order asks for, as the purchase screen stages it. */
    private void stageRequiredPurchaseDetail() {
        synchronized (mServer.store()) {
            // Every key of the extendFields table gets "CC01", so no required field is left empty
            // when the order is submitted.
            JsonObject staged = new JsonObject();
            staged.addProperty("pin", CartTestSupport.PIN);
            JsonObject ext = new JsonObject();
            for (JsonObject field : mServer.store().table("extendFields")) {
                ext.addProperty(field.get("key").getAsString(), "CC01");
            }
            staged.add("extAttr", ext);
            mServer.store().table("settlements").add(staged);
        }
    }

    @Test
    public void showsTheSettlementOfTheSelectedLines() throws Exception {
        View root = open();
        // goods under 99.00 pay the 6.00 freight of stubs/data/freight.json
        assertEquals("¥55.90", text(root, R.id.total_amount));
        assertEquals("¥6.00", text(root, R.id.shipment));
        assertEquals(View.VISIBLE, root.findViewById(R.id.billing_product_multi).getVisibility());
        // Three items: two of 100001 plus one of 100004.
        assertEquals(mActivity.getString(R.string.billing_product_count, 3), text(root, R.id.product_count));
        assertEquals("张三", text(root, R.id.user_name));
        assertEquals("在线支付", text(root, R.id.pay_method));
        assertEquals("普通发票, 示例科技有限公司, 明细", text(root, R.id.invoice_detail));
    }

    @Test
    public void aRequiredPurchaseDetailLeftEmptyStopsTheSubmission() throws Exception {
        View root = open();
        // Counted before the tap; an unchanged count proves no order was created.
        int orders = mServer.store().table("orders").size();
        root.findViewById(R.id.action_submit).performClick();
        // The toast is checked without waiting, so the guard runs before any request is sent.
        assertEquals(mActivity.getString(R.string.billing_ext_nes), lastToast());
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivity());
        assertEquals(orders, mServer.store().table("orders").size());
    }

    @Test
    public void submitMakesTheOrderAndShowsTheSuccessPage() throws Exception {
        stageRequiredPurchaseDetail();
        View root = open();
        root.findViewById(R.id.action_submit).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it.
        TestSupport.waitFor(() -> Shadows.shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent success = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BillingSuccessActivity.class.getName(), success.getComponent().getClassName());

        List<JsonObject> orders = mine(mServer, "orders");
        // The newest of the user's orders is the one just submitted.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("49.90", order.get("totalPrice").getAsString());
        assertEquals("6.00", order.get("freight").getAsString());
        assertEquals(2, order.getAsJsonArray("skus").size());
        assertEquals("张三", order.getAsJsonObject("address").get("name").getAsString());
        assertEquals(4, order.get("paymentType").getAsInt());
        // the ordered lines leave the cart, the unselected one stays
        assertEquals(1, mine(mServer, "cart").size());
        assertEquals("100002", mine(mServer, "cart").get(0).get("skuId").getAsString());

        BillingSuccessActivity page = Robolectric.buildActivity(BillingSuccessActivity.class, success).setup().get();
        View pageRoot = page.getWindow().getDecorView();
        assertEquals("在线支付", text(pageRoot, R.id.payment_type));
        // The success page shows the same 55.90 total as checkout.
        assertEquals("¥55.90", text(pageRoot, R.id.order_total));
    }

    @Test
    public void listsTheProductsOfTheOrder() throws Exception {
        View root = open();
        // Tapping the multi-product strip starts the product list; its two rows are the two
        // selected lines.
        root.findViewById(R.id.billing_product_multi).performClick();
        Intent list = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertNotNull(list);
        BillingProductListActivity page = Robolectric.buildActivity(BillingProductListActivity.class, list).setup().get();
        final RecyclerView products = (RecyclerView) page.findViewById(R.id.product_list);
        assertEquals(2, products.getAdapter().getItemCount());
        // The first row shows x2 for 100001's quantity of 2, and the second row shows its gift
        // layout.
        assertEquals("x2", text(CartTestSupport.row(products, 0), R.id.product_num));
        assertEquals(View.VISIBLE, CartTestSupport.row(products, 1).findViewById(R.id.gift_layout).getVisibility());
    }
}
