/*
 * Opens ShoppingCartActivity against a cart seeded through CartTestSupport, then clicks rows and
 * bottom-bar controls and checks both the screen and the server's cart rows through cartLine. The
 * seed holds two lines: 100001 with a count of 2, selected, and 100004 with a count of 1, not
 * selected. setUp only seeds the cart; each test calls open(), which builds the activity and waits
 * for both rows. waitForTotal polls the total label because totals change only after asynchronous
 * work. tearDown resets the event bus only.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendServer;

import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.cart;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.cartLine;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.lastToast;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.row;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cart screen as the home screen opens it, against the back-end stand-in: selecting lines and
 * all, changing a count, removing, taking off a gift, and going to checkout.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }
    private BackendServer mServer;
    private ShoppingCartActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mServer = CartTestSupport.signedIn();
        // Going by the asserts, each array is sku, count and selected.
        cart(mServer, new Object[]{"100001", 2, true}, new Object[]{"100004", 1, false});
    }

    private void open() throws Exception {
        mActivity = Robolectric.buildActivity(ShoppingCartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShoppingCartActivity.class)).setup().get();
        // The pull-to-refresh wrapper holds the RecyclerView, and getRefreshableView returns it so
        // rows can be read.
        mList = ((PullToRefreshRecyclerView) mActivity.findViewById(R.id.recycle_view)).getRefreshableView();
        // Two items means exactly the two seeded lines are bound.
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 2);
    }

    private void waitForTotal(final String total) throws Exception {
        // Looks the label up under the content root, so it works however the bottom bar is nested.
        TestSupport.waitFor(() -> text(mActivity.findViewById(android.R.id.content), R.id.total_price).equals(total));
    }

    @Test
    public void showsTheLinesAndTotalsOnlyTheSelectedOnes() throws Exception {
        open();
        // Only 100001 is selected, and 2 pieces giving ¥25.00 means ¥12.50 each; the later totals
        // follow from this price.
        assertEquals("¥25.00", text(mActivity.getWindow().getDecorView(), R.id.total_price));
        assertEquals("(2)", text(mActivity.getWindow().getDecorView(), R.id.billing_count));
        assertEquals("黑色签字笔 0.5mm 12支装", text(row(mList, 0), R.id.product_name));
        assertTrue(row(mList, 0).findViewById(R.id.product_check).isSelected());
        assertFalse(row(mList, 1).findViewById(R.id.product_check).isSelected());
    }

    @Test
    public void selectingALineAndAllChangesTheSelectionAndTotal() throws Exception {
        open();
        row(mList, 1).findViewById(R.id.product_check).performClick();
        // Selecting 100004 adds its price: 25.00 + 24.90 = 49.90, and the server row now holds
        // selected true.
        waitForTotal("¥49.90");
        assertTrue(cartLine(mServer, "100004").get("selected").getAsBoolean());
        // With every line selected, the select-all mark turns on by itself.
        assertTrue(mActivity.findViewById(R.id.normal_check_all).isSelected());

        // everything is selected now, so select-all unselects all
        mActivity.findViewById(R.id.normal_check_all_parent).performClick();
        waitForTotal("¥0.00");
        assertFalse(cartLine(mServer, "100001").get("selected").getAsBoolean());
        assertFalse(cartLine(mServer, "100004").get("selected").getAsBoolean());
        assertFalse(mActivity.findViewById(R.id.normal_check_all).isSelected());
    }

    @Test
    public void plusChangesTheCount() throws Exception {
        open();
        row(mList, 0).findViewById(R.id.plus).performClick();
        // Three pieces at 12.50 give 37.50, and the server holds num 3.
        waitForTotal("¥37.50");
        assertEquals(3, cartLine(mServer, "100001").get("num").getAsInt());
        assertEquals("3", text(row(mList, 0), R.id.count));
    }

    @Test
    public void aCountNeverGoesBelowOne() throws Exception {
        open();
        // 100004 already has a count of 1, so minus leaves it at 1.
        row(mList, 1).findViewById(R.id.minus).performClick();
        assertEquals("1", text(row(mList, 1), R.id.count));

        // typing 0 in the count dialog sends the least count, 1
        row(mList, 0).findViewById(R.id.count).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_count)).setText("0");
        dialog.findViewById(R.id.dialog_confirm).performClick();
        // 100001 at a count of 1 gives 12.50; 100004 adds nothing because it is still unselected.
        waitForTotal("¥12.50");
        assertEquals(1, cartLine(mServer, "100001").get("num").getAsInt());
        assertEquals(1, cartLine(mServer, "100004").get("num").getAsInt());
    }

    @Test
    public void removesTheLinesMarkedInEditMode() throws Exception {
        open();
        final View edit = mActivity.findViewById(R.id.action_edit);
        // performClick does nothing without a listener, so the click waits until one is attached.
        TestSupport.waitFor(edit::hasOnClickListeners);
        edit.performClick();
        // In edit mode the row check marks the line for deletion.
        row(mList, 0).findViewById(R.id.product_check).performClick();
        mActivity.findViewById(R.id.edit_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 1);
        // cartLine returns null once the row is gone from the server.
        assertNull(cartLine(mServer, "100001"));
        // Once the lines are deleted, the normal bottom bar is back, so edit mode has ended.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.normal_state_bottom).getVisibility());
    }

    @Test
    public void takesTheGiftOffALine() throws Exception {
        open();
        LinearLayout gifts = (LinearLayout) row(mList, 1).findViewById(R.id.gift_layout);
        assertEquals(2, gifts.getChildCount());
        row(mList, 1).findViewById(R.id.action_delete_gift).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // First waits for the server row to gain a detached field, then for the screen to rebind
        // with one gift row.
        TestSupport.waitFor(() -> cartLine(mServer, "100004").has("detached"));
        TestSupport.waitFor(() -> ((LinearLayout) row(mList, 1).findViewById(R.id.gift_layout)).getChildCount() == 1);
    }

    @Test
    public void goesToCheckoutOnlyWithASelectedLine() throws Exception {
        open();
        // With 100001 selected by the seed, billing starts BillingActivity for a result with
        // tradeModel "1".
        mActivity.findViewById(R.id.action_billing).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(BillingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1", started.intent.getStringExtra("tradeModel"));

        // Unselecting the only selected line brings the total to ¥0.00; billing then starts
        // nothing and shows the no-product toast.
        row(mList, 0).findViewById(R.id.product_check).performClick();
        waitForTotal("¥0.00");
        mActivity.findViewById(R.id.action_billing).performClick();
        assertNull(Shadows.shadowOf(mActivity).getNextStartedActivityForResult());
        assertEquals(mActivity.getString(R.string.tips_no_product_selected), lastToast());
    }
}
