/*
 * Opens HomeActivity from the launcher's own intent for a signed-in pin and checks the entry grid,
 * the badges and the update check against the back-end server. open signs in, builds home from
 * FlashActivityTest.launch and waits until the grid both reports and lays out the expected number
 * of entries. Tests that need data add rows to the server's store under its monitor and compute
 * the expected badge value from the store itself. They then remove what they added in a finally
 * block.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.AppConfig;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.ui.widget.BadgeView;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import stubserver.BackendServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;

/**
 * Home as the launcher opens it for a signed-in user: the entries the user's rights allow, each
 * opening its screen, the badges from the merged counters, and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // An empty gesture password keeps the lock screen out of these tests.
        AppConfig.getInst().gesture_password = "";
        mServer = TestSupport.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }

    private HomeActivity open(String pin, int entries) throws Exception {
        TestSupport.signIn(pin);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, FlashActivityTest.launch()).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.home_gridview);
        // getCount alone is not enough: getChildCount reaches the same number only after layout,
        // and the tests click grid.getChildAt(i).
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == entries && grid.getChildCount() == entries);
        return home;
    }

    /**
     * entry is a view id such as R.id.action_shoppingcart, not a grid position; the badge is
     * looked up inside that entry's view.
     */
    private static BadgeView badge(HomeActivity home, int entry) {
        return (BadgeView) home.findViewById(entry).findViewById(R.id.home_indicator);
    }

    /**
     * Builds a row from alternating key and value arguments, so the arguments must come in pairs.
     * For example, row("pin", "buyer01", "skuId", "100001") gives
     * {"pin":"buyer01","skuId":"100001"}. Every value is stored as a string, so numeric fields are
     * added afterwards with addProperty.
     */
    private static JsonObject row(String... keyValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    @Test
    public void theEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = open("buyer01", 5);
        GridView grid = (GridView) home.findViewById(R.id.home_gridview);
        // Expected screens in grid order for buyer01's five entries; index i must match child i.
        Class<?>[] screens = {CategoryActivity.class, OrderListActivity.class, MessageGroupActivity.class,
                JinCaiAccountActivity.class, ShoppingCartActivity.class};
        // Each click's intent is taken off the queue right away, so the next check reads the
        // intent from the next click.
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.action_search).performClick();
        assertEquals(SearchActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.action_setting).performClick();
        assertEquals(SettingActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBadgesShowTheCartCountAndUnreadMessages() throws Exception {
        Store store = mServer.store();
        JsonObject message = row("pin", "buyer01", "title", "首页角标", "content", "未读消息");
        int unread = 0;
        synchronized (store) {
            List<JsonObject> cart = store.table("cart");
            // Clears buyer01's existing cart rows first, so the cart badge depends only on the two
            // rows added here.
            cart.removeAll(store.mine("cart", "buyer01"));
            cart.add(row("pin", "buyer01", "skuId", "100001"));
            // num is set as a number after row(), because row only adds strings. The quantities 2
            // and 3 sum to the badge value 5 checked below.
            cart.get(cart.size() - 1).addProperty("num", 2);
            cart.add(row("pin", "buyer01", "skuId", "100002"));
            cart.get(cart.size() - 1).addProperty("num", 3);
            message.addProperty("msgId", 9901);
            message.addProperty("firstType", 1);
            message.addProperty("createTime", System.currentTimeMillis());
            store.table("messages").add(message);
            // The expected unread count comes from the store and includes seeded messages. A
            // message counts when it has no true read flag and no true deleted flag, so this new
            // message adds one to whatever the seed holds.
            for (JsonObject m : store.mine("messages", "buyer01")) {
                if (!(m.has("read") && m.get("read").getAsBoolean()) && !(m.has("deleted") && m.get("deleted").getAsBoolean())) {
                    unread++;
                }
            }
        }
        try {
            final HomeActivity home = open("buyer01", 5);
            TestSupport.waitFor(() -> badge(home, R.id.action_shoppingcart).getVisibility() == View.VISIBLE
                    && badge(home, R.id.action_message).getVisibility() == View.VISIBLE);
            // 5 is the sum of the quantities 2 and 3, not the number of cart rows, which is 2.
            assertEquals("5", badge(home, R.id.action_shoppingcart).getText().toString());
            assertEquals(String.valueOf(unread), badge(home, R.id.action_message).getText().toString());
        } finally {
            synchronized (store) {
                store.table("messages").remove(message);
                // Removes all of buyer01's cart rows, including any from before the test; those
                // were already removed before the rows were added.
                store.table("cart").removeAll(store.mine("cart", "buyer01"));
            }
        }
    }

    @Test
    public void theApproverSeesTheWaitingApprovals() throws Exception {
        Store store = mServer.store();
        JsonObject task = row("processId", "P-home", "orderId", "0", "approvePin", "approver01", "applyPin", "buyer01");
        // Added as a number because row only adds strings; the count below compares it with
        // getAsInt.
        task.addProperty("approvalStatus", 1);
        int waiting = 0;
        synchronized (store) {
            store.table("approvals").add(task);
            // Counts every approval assigned to approver01 with status 1, seeded rows included, to
            // get the expected badge value.
            for (JsonObject t : store.table("approvals")) {
                if ("approver01".equals(t.get("approvePin").getAsString()) && t.get("approvalStatus").getAsInt() == 1) {
                    waiting++;
                }
            }
        }
        try {
            // approver01 (user type 6): shopping, approval records, waiting approvals, messages, cart
            final HomeActivity home = open("approver01", 5);
            TestSupport.waitFor(() -> badge(home, R.id.action_approve).getVisibility() == View.VISIBLE);
            assertEquals(String.valueOf(waiting), badge(home, R.id.action_approve).getText().toString());
            home.findViewById(R.id.action_approve).performClick();
            Intent audit = Shadows.shadowOf(home).getNextStartedActivity();
            assertEquals(AuditOrderListActivity.class.getName(), audit.getComponent().getClassName());
        } finally {
            synchronized (store) {
                store.table("approvals").remove(task);
            }
        }
    }

    @Test
    public void theUpdateCheckStartsTheDownloadOfANewerVersion() throws Exception {
        // The download path needs external-storage write access. The test passes once
        // update_record in shared preferences holds a positive value.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("buyer01", 5);
        TestSupport.waitFor(() -> SharePreferenceUtil.getInstance().getLong("update_record") > 0);
    }
}
