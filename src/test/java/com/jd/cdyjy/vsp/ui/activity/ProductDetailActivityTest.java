/*
 * Robolectric tests of ProductDetailActivity launched with the extras the product list sends.
 * setUp signs in and empties the cart on the BackendServer. tearDown destroys whichever controller
 * the test built and resets the event bus. Most tests go through open(), which waits until the
 * server's product data replaces the screen's initial state. They then click buttons and compare
 * the badge, counters and started intents with cart rows read back through cartNum. Other tests
 * stop or recreate the activity mid-load to check that the loaded state survives those lifecycle
 * steps.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.ui.widget.PullToSwitchLayout;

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

import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The product detail as the product list opens it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
    private BackendServer mServer;
    /**
     * Kept so tearDown can destroy the screen; it stays null if a test fails before building one.
     */
    private ActivityController<ProductDetailActivity> mController;
    private ProductDetailActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = CatalogueTestSupport.signedIn();
        CatalogueTestSupport.emptyCart(mServer);
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        TestSupport.resetEventBus();
    }

    private void open(String skuId, String name) throws Exception {
        mController = Robolectric.buildActivity(ProductDetailActivity.class, intent(skuId, name)).setup();
        mActivity = mController.get();
        // Waits for the name view to exist, show the requested name, and show a price containing a
        // decimal point.
        TestSupport.waitFor(() -> mActivity.findViewById(R.id.product_name) != null
                && text(R.id.product_name).equals(name) && text(R.id.real_price).contains("."));
    }

    private static Intent intent(String skuId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra("skuId", skuId);
        intent.putExtra("skuName", name);
        // The intent carries 1.00, while the tests expect ¥12.50, so a matching price proves the
        // server value replaced the intent value.
        intent.putExtra("realPrice", "1.00");
        intent.putExtra("originalPrice", "2.00");
        intent.putExtra("sourceType", "search");
        intent.putExtra("sourceValue", "android");
        intent.putExtra("area", "1_72_2819_0");
        return intent;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    /**
     * Returns num of the first cart row with this skuId, or 0 when the sku is absent, as it is
     * right after emptyCart.
     */
    private int cartNum(String skuId) {
        for (JsonObject row : CatalogueTestSupport.cart(mServer)) {
            if (row.get("skuId").getAsString().equals(skuId)) {
                return row.get("num").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void addingToTheCartCountsOnTheBadge() throws Exception {
        open("100001", "黑色签字笔 0.5mm 12支装");
        assertEquals("¥12.50", text(R.id.real_price));
        assertEquals("北京 朝阳区 三环以内 ", text(R.id.address));
        TextView badge = (TextView) mActivity.findViewById(R.id.product_detail_indicator);
        // The badge starts hidden because setUp emptied the cart.
        assertEquals(View.GONE, badge.getVisibility());

        mActivity.findViewById(R.id.action_add_shoppingcart).performClick();
        // Each add click puts one more unit in the cart: the badge reads 1, then 2, and the server
        // row ends at num 2.
        TestSupport.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        mActivity.findViewById(R.id.action_add_shoppingcart).performClick();
        TestSupport.waitFor(() -> "2".equals(badge.getText().toString()));
        assertEquals(2, cartNum("100001"));
    }

    @Test
    public void theDetailLoadsWhileTheUserIsAway() throws Exception {
        // Pausing and stopping right after setup makes the detail response arrive while the screen
        // is not visible.
        mController = Robolectric.buildActivity(ProductDetailActivity.class,
                intent("100001", "黑色签字笔 0.5mm 12支装")).setup().pause().stop();
        mActivity = mController.get();
        TestSupport.waitFor(() -> text(R.id.real_price).equals("¥12.50"));
        mController.restart().resume();
        assertEquals("黑色签字笔 0.5mm 12支装", text(R.id.product_name));
        // After resuming, the loading dialog opened for the request must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSecondPageStaysAfterTheScreenIsMadeAgain() throws Exception {
        open("100001", "黑色签字笔 0.5mm 12支装");
        CatalogueTestSupport.settle();
        ((PullToSwitchLayout) mActivity.findViewById(R.id.switchLayout)).scrollToPosition(1, false);
        // recreate destroys the old activity and returns a new one, so mActivity must be
        // reassigned before any lookup.
        mActivity = mController.recreate().get();
        CatalogueTestSupport.settle();
        PullToSwitchLayout pages = (PullToSwitchLayout) mActivity.findViewById(R.id.switchLayout);
        // no frames are drawn here, so the scroll is stepped as drawing would step it
        for (int i = 0; i < 5; i++) {
            pages.computeScroll();
            CatalogueTestSupport.settle();
        }
        // The new screen must restore page 1 and land its scroll exactly on the top of child 2.
        assertEquals(1, pages.getCurrentPosition());
        assertTrue(pages.getScrollY() > 0);
        assertEquals(pages.getChildAt(2).getTop(), pages.getScrollY());
    }

    @Test
    public void theCountStaysWithinTheStock() throws Exception {
        open("100002", "蓝色签字笔 0.7mm 12支装");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.count_layout).getVisibility());
        // Seven clicks on plus stop at 5, the cap for sku 100002, and adding to the cart then
        // stores exactly 5.
        for (int i = 0; i < 7; i++) {
            mActivity.findViewById(R.id.count_plus).performClick();
        }
        assertEquals("5", text(R.id.count_value));
        mActivity.findViewById(R.id.action_add_shoppingcart).performClick();
        TestSupport.waitFor(() -> cartNum("100002") == 5);

        // Seven clicks on minus stop at 1, so the count never goes below one.
        for (int i = 0; i < 7; i++) {
            mActivity.findViewById(R.id.count_minus).performClick();
        }
        assertEquals("1", text(R.id.count_value));
    }

    @Test
    public void buyNowSettlesThisProductAlone() throws Exception {
        // Seeds another selected cart row straight into the store, holding the store's lock while
        // adding it, so buy now must deselect it.
        JsonObject other = new JsonObject();
        other.addProperty("pin", CatalogueTestSupport.PIN);
        other.addProperty("skuId", "100008");
        other.addProperty("num", 1);
        other.addProperty("selected", true);
        synchronized (mServer.store()) {
            mServer.store().table("cart").add(other);
        }
        open("100001", "黑色签字笔 0.5mm 12支装");
        // Raises the count to 2; buy now then adds two units, which the final cartNum check reads
        // back.
        mActivity.findViewById(R.id.count_plus).performClick();
        mActivity.findViewById(R.id.action_buy_now).performClick();
        // The billing screen is started only after the server answers, so this waits for a
        // recorded intent.
        TestSupport.waitFor(() -> Shadows.shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("tradeModel"));
        List<JsonObject> cart = CatalogueTestSupport.cart(mServer);
        // Every cart row stays selected only if it is sku 100001, so the seeded 100008 row is
        // deselected.
        for (JsonObject row : cart) {
            boolean self = row.get("skuId").getAsString().equals("100001");
            assertEquals(self, row.get("selected").getAsBoolean());
        }
        assertEquals(2, cartNum("100001"));
    }

    @Test
    public void anUnsaleableProductCannotBeBought() throws Exception {
        open("100009", "有线键盘 104键");
        assertEquals("该商品不在贵公司采购范围内", text(R.id.notice_text));
        // Both purchase buttons are unclickable once the notice is shown.
        assertFalse(mActivity.findViewById(R.id.action_add_shoppingcart).isClickable());
        assertFalse(mActivity.findViewById(R.id.action_buy_now).isClickable());
    }

    @Test
    public void giftsAndImagesOpenTheirScreens() throws Exception {
        open("100007", "14英寸 轻薄笔记本电脑");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.prompt_layout).getVisibility());
        mActivity.findViewById(R.id.prompt_description_layout).performClick();
        Intent gifts = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GiftAppendixActivity.class.getName(), gifts.getComponent().getClassName());
        // The gift screen is built from the recorded intent and must list two entries.
        GiftAppendixActivity giftScreen = Robolectric.buildActivity(GiftAppendixActivity.class, gifts).setup().get();
        assertEquals(2, ((RecyclerView) giftScreen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        ViewPager images = (ViewPager) mActivity.findViewById(R.id.product_pager);
        // Settling lets the pager create its first page before it is clicked.
        CatalogueTestSupport.settle();
        images.getChildAt(0).performClick();
        Intent gallery = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());
        ActivityGallery galleryScreen = Robolectric.buildActivity(ActivityGallery.class, gallery).setup().get();
        assertEquals(1, ((ViewPager) galleryScreen.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The indicator on the detail screen itself, not on the gallery, reads "/1" for its single
        // image.
        assertTrue(text(R.id.page_indicator_count).equals("/1"));
    }
}
