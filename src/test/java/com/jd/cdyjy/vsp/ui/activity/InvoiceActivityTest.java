/*
 * Tests InvoiceActivity opened with tradeModel and invoiceId extras, against an invoice row seeded
 * in the back-end store for buyer01. setUp replaces buyer01's invoice rows with the single SAVED
 * row, builds the activity and waits until the invoice container holds two children. Every test
 * therefore starts from the same saved company invoice. The tests click through the screen, then
 * read the result back from the store with CartTestSupport.mine, checking either what the save
 * wrote or, when validation refuses it, that nothing changed.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.lastToast;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.mine;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The invoice screen as checkout opens it for the saved invoice, against the back-end stand-in:
 * the saved choices and company names are shown, and a change is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoiceActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }
    /**
     * Company title (titleType 1) with its name and invoiceContent 1. titles lists two company
     * names used before, which the name field offers as completions.
     */
    private static final String SAVED = "{\"pin\":\"buyer01\",\"invoiceId\":1,\"invoiceType\":0,\"invoiceMethod\":0,"
            + "\"invoiceContent\":1,\"titleType\":1,\"title\":\"示例科技有限公司\","
            + "\"titles\":[\"示例科技有限公司\",\"示例贸易有限公司\"]}";

    private BackendServer mServer;
    private InvoiceActivity mActivity;
    private View mRoot;

    @Before
    public void setUp() throws Exception {
        mServer = CartTestSupport.signedIn();
        synchronized (mServer.store()) {
            List<JsonObject> rows = mServer.store().table("invoices");
            // Removing buyer01's earlier invoice rows leaves exactly one, so mine(...).get(0) in
            // the tests reads this row.
            rows.removeAll(mServer.store().mine("invoices", CartTestSupport.PIN));
            rows.add(new JsonParser().parse(SAVED).getAsJsonObject());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceActivity.class);
        intent.putExtra("tradeModel", "1");
        // invoiceId "1" matches the seeded row's invoiceId 1.
        intent.putExtra("invoiceId", "1");
        mActivity = Robolectric.buildActivity(InvoiceActivity.class, intent).setup().get();
        mRoot = mActivity.getWindow().getDecorView();
        // Waits until the container holds its two children, the point from which the tests treat
        // the saved invoice as shown.
        TestSupport.waitFor(() -> ((LinearLayout) mRoot.findViewById(R.id.invoice_container)).getChildCount() == 2);
    }

    @Test
    public void showsTheSavedInvoiceAndTheCompanyNames() throws Exception {
        assertTrue(((CheckBox) mRoot.findViewById(R.id.invoice_company)).isChecked());
        assertEquals("示例科技有限公司", text(mRoot, R.id.company_name));
        assertTrue(((CheckBox) ((LinearLayout) mRoot.findViewById(R.id.method_container)).getChildAt(0)).isChecked());
        // typing part of a name offers the company names used before
        final AutoCompleteTextView names = (AutoCompleteTextView) mRoot.findViewById(R.id.company_name);
        names.setText("示例");
        // Both saved titles start with the typed text, so the suggestions hold two entries; the
        // second title is expected at position 1.
        TestSupport.waitFor(() -> names.getAdapter().getCount() == 2);
        assertEquals("示例贸易有限公司", names.getAdapter().getItem(1));
    }

    @Test
    public void savesAPersonalInvoiceWithOtherContent() throws Exception {
        mRoot.findViewById(R.id.invoice_personal).performClick();
        ((LinearLayout) mRoot.findViewById(R.id.content_container)).getChildAt(1).performClick();
        mRoot.findViewById(R.id.invoice_save).performClick();
        // The save reaches the store before the activity finishes, so the test waits for finishing
        // before it reads the result code and the stored row.
        TestSupport.waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mActivity).getResultCode());
        JsonObject saved = mine(mServer, "invoices").get(0);
        assertEquals(0, saved.get("titleType").getAsInt());
        assertEquals(2, saved.get("invoiceContent").getAsInt());
    }

    @Test
    public void aCompanyTitleChosenAgainKeepsItsName() throws Exception {
        // Switching to personal and back to company must keep the company name that was filled in
        // before the switch.
        mRoot.findViewById(R.id.invoice_personal).performClick();
        mRoot.findViewById(R.id.invoice_company).performClick();
        mRoot.findViewById(R.id.invoice_save).performClick();
        TestSupport.waitFor(mActivity::isFinishing);
        JsonObject saved = mine(mServer, "invoices").get(0);
        assertEquals(1, saved.get("titleType").getAsInt());
        assertEquals("示例科技有限公司", saved.get("title").getAsString());
    }

    @Test
    public void aCompanyTitleNeedsAName() throws Exception {
        // Clearing the name leaves the company title empty. The save must refuse it with a toast,
        // keep the screen open and leave the stored title as it was.
        mRoot.findViewById(R.id.clear_company_name).performClick();
        mRoot.findViewById(R.id.invoice_save).performClick();
        TestSupport.waitFor(() -> "请填写单位名称".equals(lastToast()));
        assertFalse(mActivity.isFinishing());
        assertEquals("示例科技有限公司", mine(mServer, "invoices").get(0).get("title").getAsString());
    }
}
