/*
 * Opens the product list with a keyword search intent and checks the order of prices, the sort
 * toggle, the grid view and paging when the list is scrolled. open() keeps its controller in
 * mController, so tearDown can pause, stop and destroy the screen, and it waits for the expected
 * row count. prices() reads each adapter item as WareInfo. The paging test adds 25 products that
 * match its keyword and removes them in finally, so the other tests see only the seed products.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.json.entity.EntitySearchResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The product list as the search screen opens it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
    private BackendServer mServer;
    private ActivityController<ProductListActivity> mController;
    private ProductListActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        mServer = CatalogueTestSupport.signedIn();
    }

    @After
    public void tearDown() throws Exception {
        // A new test instance starts with null; the field is still null if setUp or open failed
        // before the controller was built.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        TestSupport.resetEventBus();
    }

    private void open(String keyword, int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductListActivity.class);
        intent.putExtra("key", keyword);
        intent.putExtra("type", ProductListActivity.SEARCH_TYPE_KEYWORD);
        mController = Robolectric.buildActivity(ProductListActivity.class, intent).setup();
        mActivity = mController.get();
        mList = (ListView) mActivity.findViewById(R.id.product_list);
        // Waits until the first answer has produced exactly count rows; the lambda captures count,
        // which is why it is a parameter.
        TestSupport.waitFor(() -> mList.getAdapter().getCount() == count);
    }

    private List<String> prices() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            // Prices are compared as the strings the back end sent, such as "12.50", not as
            // numbers.
            out.add(((EntitySearchResult.SearchInfo.WareInfo) mList.getAdapter().getItem(i)).price);
        }
        return out;
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void keywordShowsMatchingProductsCheapestFirst() throws Exception {
        open("签字笔", 2);
        assertEquals("签字笔", text(R.id.search_text));
        assertEquals("[12.50, 13.00]", prices().toString());
        // The indicator reads current page / page count; "1/1" means both matches fit on one page.
        assertEquals("1/1", text(R.id.list_view_indicator));
    }

    @Test
    public void priceSortTurnsAndGridShowsTheSameRows() throws Exception {
        open("复印纸", 2);
        assertEquals("[24.90, 49.00]", prices().toString());
        // The sort control reverses the price order; the list reloads, so the test waits for
        // [49.00, 24.90].
        mActivity.findViewById(R.id.action_sort_tactics).performClick();
        TestSupport.waitFor(() -> prices().toString().equals("[49.00, 24.90]"));

        // Switching the display shows the grid, hides the list, and the grid holds the same 2
        // rows.
        mActivity.findViewById(R.id.action_switch_display_type).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.product_gridview).getVisibility());
        assertEquals(View.GONE, mList.getVisibility());
        assertEquals(2, ((AbsListView) mActivity.findViewById(R.id.product_gridview)).getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        List<JsonObject> extra = new ArrayList<>();
        // 25 products named 分页测试商品 1 to 25, priced 1.00 to 25.00, in category 999; at 20 per page
        // that is pages of 20 and 5, hence "1/2".
        for (int i = 1; i <= 25; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("skuId", String.valueOf(900000 + i));
            p.addProperty("name", "分页测试商品 " + i);
            p.addProperty("price", i + ".00");
            p.addProperty("imageUrl", "img/sku/9.jpg");
            p.addProperty("categoryId", "999");
            extra.add(p);
        }
        synchronized (mServer.store()) {
            mServer.store().table("products").addAll(extra);
        }
        try {
            open("分页测试", 20);
            assertEquals("1/2", text(R.id.list_view_indicator));
            // The list's private scroll listener, called directly because Robolectric does not
            // scroll; an idle state at the end triggers the next page.
            AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(mList, "mOnScrollListener");

            // Selects the last row of page one (index 19); settle lets the list lay out, so the
            // idle callback sees that row as visible.
            mList.setSelection(19);
            CatalogueTestSupport.settle();
            scroll.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Right after the callback mIsRequesting is true, meaning that the request for page
            // two has started; the wait then sees 20 + 5 = 25 rows.
            assertTrue(ReflectionHelpers.<Boolean>getField(mActivity, "mIsRequesting"));
            TestSupport.waitFor(() -> mList.getAdapter().getCount() == 25);

            // On the last page the end of the list asks for nothing more and offers the way back up.
            mList.setSelection(24);
            CatalogueTestSupport.settle();
            scroll.onScrollStateChanged(mList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // At row 24 of 25 on page 2 of 2 no request starts, the count stays 25 after settling,
            // and the back-to-top control is shown.
            assertFalse(ReflectionHelpers.<Boolean>getField(mActivity, "mIsRequesting"));
            CatalogueTestSupport.settle();
            assertEquals(25, mList.getAdapter().getCount());
            assertEquals(View.VISIBLE, mActivity.findViewById(R.id.action_back_top).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the 25 extra products never reach another
            // test.
            synchronized (mServer.store()) {
                mServer.store().table("products").removeAll(extra);
            }
        }
    }
}
