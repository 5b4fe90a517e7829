/*
 * Opens the purchase details screen with trade model 1 for buyer01. It checks the three fields
 * built from the back end's answer, the toast when the required cost centre is empty, and that
 * saving finishes with RESULT_OK and writes extAttr.costCenter into buyer01's settlement row. It
 * also checks that the saved value is shown when the screen is opened again. buyer01's settlement
 * rows are deleted before and after the test, so the find below sees only the row this save
 * created.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The purchase details as checkout opens them: the fields the order asks for, a required field
 * left empty, and saving them for the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        // OrderTestSupport also registers each screen started through start, so finish destroys
        // both screens this test opens.
        mServer = OrderTestSupport.signedIn("buyer01");
        synchronized (mServer.store()) {
            // Cleared before the test, so the value shown on reopening comes only from this test's
            // save.
            mServer.store().table("settlements").removeAll(mServer.store().mine("settlements", "buyer01"));
        }
    }

    @After
    public void tearDown() throws Exception {
        OrderTestSupport.finish(mServer);
        synchronized (mServer.store()) {
            mServer.store().table("settlements").removeAll(mServer.store().mine("settlements", "buyer01"));
        }
    }

    private PurchaseActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class);
        intent.putExtra("tradeModel", "1");
        PurchaseActivity screen = OrderTestSupport.start(PurchaseActivity.class, intent);
        final LinearLayout fields = (LinearLayout) screen.findViewById(R.id.purchase_container);
        // The fields are added once the back end answers; exactly 3 are expected.
        TestSupport.waitFor(() -> fields.getChildCount() == 3);
        return screen;
    }

    /**
     * The input of the field at index; index 0 is the cost centre and index 2 arrives filled with
     * 日常办公.
     */
    private static EditText value(Activity screen, int index) {
        LinearLayout fields = (LinearLayout) screen.findViewById(R.id.purchase_container);
        return (EditText) fields.getChildAt(index).findViewById(R.id.purchase_value);
    }

    @Test
    public void savesThePurchaseDetails() throws Exception {
        final PurchaseActivity screen = open();
        LinearLayout fields = (LinearLayout) screen.findViewById(R.id.purchase_container);
        assertEquals("成本中心: ", ((TextView) fields.getChildAt(0).findViewById(R.id.purchase_key)).getText().toString());
        assertEquals("日常办公", value(screen, 2).getText().toString());

        // the required cost centre is still empty
        screen.findViewById(R.id.purchase_save).performClick();
        // The save is refused on the screen with a toast, and nothing finishes while the required
        // field is empty.
        assertEquals("成本中心不能为空", CartTestSupport.lastToast());
        assertFalse(screen.isFinishing());

        value(screen, 0).setText("CC-01");
        screen.findViewById(R.id.purchase_save).performClick();
        // Saving goes through the back end, so finishing happens later and has to be waited for.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        JsonObject staged;
        synchronized (mServer.store()) {
            staged = mServer.store().find("settlements", "pin", "buyer01");
        }
        assertEquals("CC-01", staged.getAsJsonObject("extAttr").get("costCenter").getAsString());

        // opened again, the saved value is shown
        assertEquals("CC-01", value(open(), 0).getText().toString());
    }
}
