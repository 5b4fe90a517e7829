package com.jd.cdyjy.vsp.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityBasePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import stubserver.BackendServer;

/**
 * The requests that take their path and answer type from their caller (RequestFactory's kind):
 * a round trip to the back-end stand-in, a failing route, and the paging the list screens drive
 * (refresh to the first page, next pages, back to the last success after a failure, the end).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestGetTest {

    /**
     * Answer type for the echo route: Gson fills pin and text from the JSON fields of the same
     * names.
     */
    public static class EntityEcho extends EntityBase {
        public String pin;
        public String text;
    }

    /**
     * Answer type for the paging route. getContentList returns rows, so the EntityBasePage base
     * sees this page's content.
     */
    public static class EntityRows extends EntityBasePage {
        public String kind;
        public List<Integer> rows;

        @Override
        public List getContentList() {
            return rows;
        }
    }

    /**
     * Total rows the page route serves. At a page size of 20 this gives pages of 20, 20 and 5
     * rows, three pages in all.
     */
    private static final int ROWS = 45;
    private static final AtomicBoolean sFailNext = new AtomicBoolean();

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startBackend();
        mServer.route("uitest/echo", call -> {
            JsonObject answer = BackendServer.ok();
            answer.addProperty("pin", call.pin);
            answer.addProperty("text", call.str("text"));
            return answer;
        });
        // Throwing inside a route makes the request fail; the test expects onFailure with an
        // IOException.
        mServer.route("uitest/broken", call -> {
            throw new IllegalStateException("broken");
        });
        mServer.route("uitest/page", call -> {
            if (sFailNext.getAndSet(false)) {
                throw new IllegalStateException("down");
            }
            int pageNow = call.integer("pageNow", 1);
            int pageSize = call.integer("pageSize", 10);
            JsonArray rows = new JsonArray();
            // Rows of page n are the indices from (n-1)*size up to, but not including, min(45,
            // n*size). For example, page 3 at size 20 gives 40 to 44, five rows.
            for (int i = (pageNow - 1) * pageSize; i < Math.min(ROWS, pageNow * pageSize); i++) {
                rows.add(i);
            }
            JsonObject pageInfo = new JsonObject();
            pageInfo.addProperty("pageNow", pageNow);
            pageInfo.addProperty("pageSize", pageSize);
            // This is ceiling division: (45 + 20 - 1) / 20 = 3 pages.
            pageInfo.addProperty("totalPage", (ROWS + pageSize - 1) / pageSize);
            pageInfo.addProperty("totalCount", ROWS);
            JsonObject answer = BackendServer.ok();
            answer.add("pageInfo", pageInfo);
            answer.add("rows", rows);
            answer.addProperty("kind", call.str("kind"));
            return answer;
        });
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    /** What one execute brought: the entity, or the failure. */
    private static class Result<T> implements BaseRequest.Callback<T> {
        /**
         * Holds one outcome at a time. Callbacks may arrive off the main thread, so an
         * AtomicReference carries the outcome across threads.
         */
        final AtomicReference<Object> mOutcome = new AtomicReference<>();

        @Override
        public void onFailure(Call call, IOException e) {
            mOutcome.set(e);
        }

        @Override
        public void onResponse(Call call, T response) {
            mOutcome.set(response);
        }

        Object await() throws Exception {
            TestSupport.waitFor(() -> mOutcome.get() != null);
            // getAndSet(null) empties the slot, so the next await waits for the next execute
            // instead of returning this outcome again.
            return mOutcome.getAndSet(null);
        }
    }

    @Test
    public void roundTripCarriesBodyAndCookieAndParsesTheGivenType() throws Exception {
        Result<EntityEcho> result = new Result<>();
        BaseRequestGet<EntityEcho> request = new BaseRequestGet<>(result, "uitest/echo", EntityEcho.class);
        request.cookie = "a2.buyer01.x1";
        request.body("{\"text\":\"你好\"}").execute(7);

        EntityEcho echo = (EntityEcho) result.await();
        assertTrue(echo.getSuccess());
        assertEquals("buyer01", echo.pin);
        assertEquals("你好", echo.text);
    }

    @Test
    public void failingRouteEndsInOnFailure() throws Exception {
        Result<EntityEcho> result = new Result<>();
        new BaseRequestGet<>(result, "uitest/broken", EntityEcho.class).execute();
        assertTrue(result.await() instanceof IOException);
    }

    @Test
    public void pagesFromFirstToLastAndBackToLastSuccessOnFailure() throws Exception {
        Result<EntityRows> result = new Result<>();
        BaseRequestGetPage<EntityRows> request = new BaseRequestGetPage<>(result, "uitest/page", EntityRows.class, 0);
        request.body("{\"kind\":\"a\"}");

        // refresh: the first page, and the total from the answer
        request.notifyPageChanged(true);
        request.execute();
        EntityRows page = (EntityRows) result.await();
        assertTrue(page.isInitalPage());
        assertTrue(page.hasMore());
        assertEquals("a", page.kind);
        assertEquals(BaseRequestGetPage.PAGE_SIZE, page.rows.size());
        assertEquals(Integer.valueOf(0), page.rows.get(0));
        assertEquals(3, request.getPageTotal());
        // Records page 1 as the last success, as a list screen does after a good answer. This is
        // the state a later failure rolls back to.
        request.resetPageNowAndPageTotal(request.getPageNow(), request.getPageTotal());

        // the next page
        request.notifyPageChanged(false);
        request.execute();
        page = (EntityRows) result.await();
        assertFalse(page.isInitalPage());
        assertEquals(Integer.valueOf(20), page.rows.get(0));
        request.resetPageNowAndPageTotal(request.getPageNow(), request.getPageTotal());

        // page 3 fails: back to page 2, so the next try asks for page 3 again
        sFailNext.set(true);
        request.notifyPageChanged(false);
        request.execute();
        assertTrue(result.await() instanceof IOException);
        request.resetPageToLastSuccess();
        // Page 2 was the last page recorded with resetPageNowAndPageTotal.
        assertEquals(2, request.getPageNow());

        request.notifyPageChanged(false);
        request.execute();
        page = (EntityRows) result.await();
        // Page 3 holds rows 40 to 44, five rows, and is the last of three pages, so hasMore is
        // false.
        assertEquals(5, page.rows.size());
        assertEquals(Integer.valueOf(40), page.rows.get(0));
        assertFalse(page.hasMore());

        // refresh starts over
        request.resetPageNowAndPageTotal(request.getPageNow(), request.getPageTotal());
        request.notifyPageChanged(true);
        request.execute();
        page = (EntityRows) result.await();
        assertNotNull(page);
        assertTrue(page.isInitalPage());
        // A refresh puts the page back to 1, whatever page had been reached.
        assertEquals(1, request.getPageNow());
    }
}
