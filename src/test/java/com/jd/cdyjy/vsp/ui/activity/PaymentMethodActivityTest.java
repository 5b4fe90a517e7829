/*
 * Opens the payment method screen with an intent like checkout's (trade model 1, payment id 4, one
 * sku 100001). It checks the grid of available methods, the balance panel of the first method that
 * supports balance, and that saving finishes with RESULT_OK and stores paymentType 12 in the
 * user's settlement row. The back end comes from CartTestSupport.signedIn; tearDown only resets
 * the event bus and does not destroy the screen.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.json.entity.EntityPaymentInfo;
import com.jd.cdyjy.vsp.json.entity.EntitySettlement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import stubserver.BackendServer;

import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.mine;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The payment screen as checkout opens it, against the back-end stand-in: the available methods,
 * the balance of one paid on account, and the choice saved for the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMethodActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    @Test
    public void choosesAMethodPaidOnAccountAndSavesIt() throws Exception {
        BackendServer server = CartTestSupport.signedIn();
        EntitySettlement.OrderInfo.Sku sku = new EntitySettlement.OrderInfo.Sku();
        sku.skuId = "100001";
        ArrayList<EntitySettlement.OrderInfo.Sku> skus = new ArrayList<>();
        skus.add(sku);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentMethodActivity.class);
        intent.putExtra("tradeModel", "1");
        intent.putExtra("paymentId", "4");
        intent.putExtra("skus", skus);
        PaymentMethodActivity activity = Robolectric.buildActivity(PaymentMethodActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        final GridView grid = (GridView) root.findViewById(R.id.pay_grid);
        // The grid gets its adapter only once the methods have arrived from the back end.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // the method that isn't available is left out
        assertEquals(3, grid.getAdapter().getCount());
        // the methods begin within the window, below the 80 dp product thumbnails
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // at[1] is the grid's top edge in window coordinates; it must fall strictly between 0 and
        // the decor view's height.
        assertTrue(at[1] > 0 && at[1] < root.getHeight());

        int onAccount = 0;
        // Walks the adapter from position 0 to the first method with balanceSupport; it is the one
        // whose balance and id 12 are checked below.
        while (!((EntityPaymentInfo.PaymentType) grid.getAdapter().getItem(onAccount)).balanceSupport) {
            onAccount++;
        }
        // The view is passed as null, and the id is given the same value as the position.
        grid.performItemClick(null, onAccount, onAccount);
        TestSupport.waitFor(() -> root.findViewById(R.id.balance_layout).getVisibility() == View.VISIBLE);
        // The expected available balance is read from the payments row with id 12, not written
        // into the test, and is shown as ¥ followed by that string.
        String balance = server.store().find("payments", "id", "12").get("balance").getAsString();
        assertEquals("¥" + balance, text(root, R.id.available_balance));
        assertEquals("¥50000.00", text(root, R.id.current_balance));

        root.findViewById(R.id.pay_save).performClick();
        // Saving goes through the back end, so the test waits for the screen to finish before it
        // checks the result code and the settlement row.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("12", mine(server, "settlements").get(0).get("paymentType").getAsString());
    }
}
