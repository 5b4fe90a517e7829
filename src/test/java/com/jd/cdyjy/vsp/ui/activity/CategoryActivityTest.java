/*
 * Drives the category screen under Robolectric, signed in as buyer01, and follows its clicks into
 * the product list. Each test builds a fresh CategoryActivity and waits for its views to be
 * filled. It then clicks a category and takes the intent that the activity's shadow queued as the
 * next started activity. productCount builds a ProductListActivity from that intent and counts its
 * rows. The second test adds a buyer-defined category row to the store and removes it in a finally
 * block, so the row does not outlive the test.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;

/** The category screen as the home screen opens it, into the product list, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    private BackendServer mServer;

    @After
    public void tearDown() throws Exception {
        // Runs after each test so that event-bus state left by this test's activities does not
        // carry into the next test.
        TestSupport.resetEventBus();
    }

    @Before
    public void setUp() throws Exception {
        mServer = CatalogueTestSupport.signedIn();
    }

    /**
     * Uses a plain explicit intent with no extras, so the screen starts from its default
     * first-level category.
     */
    private CategoryActivity open() {
        return Robolectric.buildActivity(CategoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class)).setup().get();
    }

    /**
     * Reads the count only after the list's first rows have arrived, so this method never returns
     * an empty count from a list that is still loading.
     */
    private static int productCount(Intent intent) throws Exception {
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        ListView products = (ListView) list.findViewById(R.id.product_list);
        TestSupport.waitFor(() -> products.getAdapter().getCount() > 0);
        return products.getAdapter().getCount();
    }

    @Test
    public void aCategoryOpensItsProducts() throws Exception {
        CategoryActivity activity = open();
        // The pull-to-refresh list may not exist right after setup, so the lookup is polled before
        // it is cast and unwrapped.
        TestSupport.waitFor(() -> activity.findViewById(R.id.category_twenty_three_list) != null);
        RecyclerView second = ((PullToRefreshRecyclerView) activity.findViewById(R.id.category_twenty_three_list))
                .getRefreshableView();
        // Expects two second-level rows for the default first-level category, and a bound holder
        // at position 0, which the click below needs.
        TestSupport.waitFor(() -> second.getAdapter().getItemCount() == 2 && second.findViewHolderForAdapterPosition(0) != null);

        // A second-level name covers all its third-level categories.
        second.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.second_category).performClick();
        // The shadow records started activities instead of launching them, and
        // getNextStartedActivity takes the oldest one off that queue.
        Intent whole = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("11", whole.getStringExtra("secondId"));
        assertEquals("0", whole.getStringExtra("thirdId"));
        // With secondId 11 and thirdId 0, the product list is expected to load 3 products.
        assertEquals(3, productCount(whole));

        // The second first-level category (the list's header row is position 0).
        ListView first = ((PullToRefreshListView) activity.findViewById(R.id.category_first_list)).getRefreshableView();
        // The row just after the last category, the list's footer frame, opens nothing.
        int footer = first.getAdapter().getCount() - first.getFooterViewsCount();
        // The click on the footer comes first: if it started anything, that intent would sit at
        // the head of the queue and the later getNextStartedActivity would return it instead of
        // the third-level intent. For example, with an adapter count of 6 and one footer, footer
        // is 5, which is the footer's own position.
        first.performItemClick(null, footer, footer);
        // The category at position 2 shows up later as firstId "2" in the product-list intent.
        first.performItemClick(null, 2, 2);
        // Detects that the second-level list has been reloaded for the new first-level category by
        // waiting for the expected name in row 1, not only for the row count.
        TestSupport.waitFor(() -> second.getAdapter().getItemCount() == 2 && second.findViewHolderForAdapterPosition(1) != null
                && "外设产品".equals(((TextView) second.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.second_category)).getText().toString()));
        // Without this idle pass, the grid inside row 1 may have no laid-out children yet, and
        // getChildAt(0) would return null.
        CatalogueTestSupport.settle();

        GridView third = (GridView) second.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.third_category_group);
        View mouse = third.getChildAt(0).findViewById(R.id.item_category_third_txt);
        assertEquals("鼠标", ((TextView) mouse).getText().toString());
        mouse.performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("firstId"));
        // The third-level id 221 together with firstId 2 is expected to narrow the list to a
        // single product.
        assertEquals("221", next.getStringExtra("thirdId"));
        assertEquals(1, productCount(next));
    }

    @Test
    public void aBuyersOwnCategoriesAreShownInstead() throws Exception {
        // A row for buyer01 that covers third-level ids 111 and 121. The product list opened from
        // it is expected to hold 4 products in total.
        JsonObject custom = new JsonObject();
        custom.addProperty("pin", CatalogueTestSupport.PIN);
        custom.addProperty("catId", "c1");
        custom.addProperty("catName", "常购文具");
        JsonArray covers = new JsonArray();
        covers.add("111");
        covers.add("121");
        custom.add("categoryIds", covers);
        // The add is made under the store's monitor, like every other store access in these tests.
        synchronized (mServer.store()) {
            mServer.store().table("customCategories").add(custom);
        }
        try {
            CategoryActivity activity = open();
            // Waits until category_layout holds exactly one child, the seeded category, before
            // clicking it by its flow-layout id.
            TestSupport.waitFor(() -> activity.findViewById(R.id.category_layout) != null
                    && ((ViewGroup) activity.findViewById(R.id.category_layout)).getChildCount() == 1);
            activity.findViewById(R.id.item_category_flowlayout_id).performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // getIntExtra falls back to 0 when the extra is missing, so an absent catType fails
            // this check.
            assertEquals(2, next.getIntExtra("catType", 0));
            assertEquals(4, productCount(next));
        } finally {
            // Runs even when an assertion fails, so the seeded category does not stay in the store
            // for later tests.
            synchronized (mServer.store()) {
                mServer.store().table("customCategories").remove(custom);
            }
        }
    }
}
