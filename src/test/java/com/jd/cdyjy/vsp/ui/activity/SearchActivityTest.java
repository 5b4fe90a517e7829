/*
 * Drives the search screen: the hot keywords, starting the product list for a typed keyword, and
 * the saved history through SearchDao, with its limit of five and the clear action. setUp signs in
 * and empties the history, so each test starts with none; getHistorySearches gives null when there
 * is nothing, which inHistory and the assertNull checks rely on. Screens opened here are not
 * destroyed; tearDown only resets the event bus.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.db.bean.Search;
import com.jd.cdyjy.vsp.db.dao.SearchDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The search screen as the home screen opens it, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    @Before
    public void setUp() throws Exception {
        CatalogueTestSupport.signedIn();
        // Without this, keywords saved by an earlier test would show up in the history list and in
        // the count of five.
        SearchDao.getInstance().clearHistorySearches();
    }

    private SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
    }

    /**
     * A linear scan by keyword; a null history counts as empty.
     */
    private static boolean inHistory(String keyword) {
        ArrayList<Search> history = SearchDao.getInstance().getHistorySearches();
        if (history != null) {
            for (Search s : history) {
                if (s.keyword.equals(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void searchingOpensTheProductListAndKeepsTheKeyword() throws Exception {
        SearchActivity activity = open();
        ViewGroup hot = (ViewGroup) activity.findViewById(R.id.hotContainer);
        // The three hot keywords arrive from the back end, with 签字笔 first.
        TestSupport.waitFor(() -> hot.getChildCount() == 3);
        assertEquals("签字笔", ((TextView) hot.getChildAt(0)).getText().toString());

        ((EditText) activity.findViewById(R.id.action_search_edit)).setText("鼠标");
        // The search starts ProductListActivity with the keyword and the keyword type, then
        // finishes; the keyword reaches the history later, hence the wait at the end.
        activity.findViewById(R.id.action_search).performClick();

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("鼠标", next.getStringExtra("key"));
        assertEquals(ProductListActivity.SEARCH_TYPE_KEYWORD, next.getIntExtra("type", 0));
        assertTrue(activity.isFinishing());
        TestSupport.waitFor(() -> inHistory("鼠标"));
    }

    @Test
    public void historyIsShownAndCleared() throws Exception {
        SearchActivity first = open();
        ViewGroup hot = (ViewGroup) first.findViewById(R.id.hotContainer);
        TestSupport.waitFor(() -> hot.getChildCount() == 3);
        // Tapping the second hot keyword, 复印纸, searches for it and records it in the history.
        hot.getChildAt(1).performClick();
        TestSupport.waitFor(() -> inHistory("复印纸"));

        // A fresh screen reads the history when it starts, so it lists the one saved keyword.
        SearchActivity activity = open();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.search_history_list);
        assertEquals(1, list.getChildCount());
        assertEquals("复印纸", ((TextView) list.getChildAt(0).findViewById(R.id.item_filter_name)).getText().toString());

        // Clearing empties the list, hides the title, and leaves getHistorySearches returning
        // null.
        activity.findViewById(R.id.search_history_clear).performClick();
        assertEquals(0, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.search_history_title).getVisibility());
        assertNull(SearchDao.getInstance().getHistorySearches());
    }

    @Test
    public void theHistoryKeepsTheFiveLatest() throws Exception {
        // Five older entries of type 2 with datetimes that rise with i, so 旧词1 is the oldest.
        for (int i = 1; i <= 5; i++) {
            Search s = new Search();
            s.type = 2;
            s.keyword = "旧词" + i;
            s.datetime = "2020-01-0" + i + " 10:00:00";
            SearchDao.getInstance().saveSearch(s);
        }
        SearchActivity activity = open();
        ((EditText) activity.findViewById(R.id.action_search_edit)).setText("新词");
        activity.findViewById(R.id.action_search).performClick();
        // After the sixth keyword, the oldest entry is dropped and the size stays at 5.
        TestSupport.waitFor(() -> inHistory("新词") && !inHistory("旧词1"));
        assertEquals(5, SearchDao.getInstance().getHistorySearches().size());
    }

    @Test
    public void anEmptyKeywordStaysOnTheSearchScreen() throws Exception {
        SearchActivity activity = open();
        // With nothing typed, no screen is started, this screen stays open and nothing is saved to
        // the history.
        activity.findViewById(R.id.action_search).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
        assertNull(SearchDao.getInstance().getHistorySearches());
    }
}
