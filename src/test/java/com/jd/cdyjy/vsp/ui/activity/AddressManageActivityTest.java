package com.jd.cdyjy.vsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.TestSupport;
import com.jd.cdyjy.vsp.json.entity.EntityAddressList;
import com.jd.cdyjy.vsp.json.entity.EntityAddressSelect;
import com.jd.cdyjy.vsp.ui.adapter.AddressViewPagerAdapter;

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

import java.util.List;

import stubserver.BackendServer;

import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.lastToast;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.mine;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.row;
import static com.jd.cdyjy.vsp.ui.activity.CartTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Addresses as checkout opens them, against the back-end stand-in: the list, making one the
 * default, deleting, choosing one for the order, adding and editing, and the region picker.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetEventBus();
    }
    /**
     * HOME is the default address and has no town. OFFICE has a town, so its address line reads
     * province, city, county, town and detail run together.
     */
    private static final String HOME = "{\"pin\":\"buyer01\",\"consigneeAddressId\":1,\"consigneeName\":\"张三\","
            + "\"consigneePhoneNo\":\"13800000001\",\"provinceId\":1,\"provinceName\":\"北京\",\"cityId\":72,"
            + "\"cityName\":\"朝阳区\",\"countyId\":2819,\"countyName\":\"三环以内\",\"addressDetail\":\"建国路1号\","
            + "\"isDefault\":true}";
    private static final String OFFICE = "{\"pin\":\"buyer01\",\"consigneeAddressId\":2,\"consigneeName\":\"李四\","
            + "\"consigneePhoneNo\":\"13800000002\",\"provinceId\":12,\"provinceName\":\"江苏\",\"cityId\":904,"
            + "\"cityName\":\"南京市\",\"countyId\":3373,\"countyName\":\"玄武区\",\"townId\":51941,"
            + "\"townName\":\"孝陵卫街道\",\"addressDetail\":\"中山门大街2号\",\"isDefault\":false}";

    private BackendServer mServer;
    private AddressManageActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        mServer = CartTestSupport.signedIn();
        synchronized (mServer.store()) {
            List<JsonObject> rows = mServer.store().table("addresses");
            rows.removeAll(mServer.store().mine("addresses", CartTestSupport.PIN));
            rows.add(new JsonParser().parse(HOME).getAsJsonObject());
            rows.add(new JsonParser().parse(OFFICE).getAsJsonObject());
        }
    }

    private void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class);
        intent.putExtra("tradeModel", "1");
        mActivity = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
        mList = ((PullToRefreshRecyclerView) mActivity.findViewById(R.id.address_list)).getRefreshableView();
        // The list fills after the back-end answers, so waiting for two items makes every test
        // start from both seeded rows.
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 2);
    }

    private static JsonObject address(BackendServer server, long id) {
        for (JsonObject row : mine(server, "addresses")) {
            // Finds this buyer's stored row by consigneeAddressId; the result is null once the row
            // is deleted.
            if (row.get("consigneeAddressId").getAsLong() == id) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listsTheAddresses() throws Exception {
        open();
        assertEquals("张三", text(row(mList, 0), R.id.consignee_name));
        assertEquals("江苏南京市玄武区孝陵卫街道中山门大街2号", text(row(mList, 1), R.id.consignee_address));
        // Row 0 is HOME, whose isDefault is true, so its default button shows as selected.
        assertTrue(row(mList, 0).findViewById(R.id.action_default).isSelected());
    }

    @Test
    public void makesAnAddressTheDefault() throws Exception {
        open();
        row(mList, 1).findViewById(R.id.action_default).performClick();
        TestSupport.waitFor(mActivity::isFinishing);
        assertTrue(address(mServer, 2).get("isDefault").getAsBoolean());
        assertFalse(address(mServer, 1).get("isDefault").getAsBoolean());
        assertEquals(3001, Shadows.shadowOf(mActivity).getResultCode());
    }

    @Test
    public void deletesAnAddress() throws Exception {
        open();
        row(mList, 1).findViewById(R.id.action_delete).performClick();
        // Deleting asks for confirmation in a dialog. The positive button sends the request, and
        // the list drops to one row only after the answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == 1);
        assertEquals(1, mine(mServer, "addresses").size());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mActivity).getResultCode());
    }

    @Test
    public void choosesTheAddressForTheOrder() throws Exception {
        open();
        row(mList, 1).performClick();
        TestSupport.waitFor(mActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mActivity).getResultCode());
        assertEquals(2, mine(mServer, "settlements").get(0).get("receiverId").getAsLong());
    }

    @Test
    public void addsAnAddressWithARegionFromThePicker() throws Exception {
        open();
        mActivity.findViewById(R.id.action_aad_address).performClick();
        // Robolectric records the started activity instead of running it, so the edit screen is
        // built from that intent here.
        Intent add = Shadows.shadowOf(mActivity).getNextStartedActivity();
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.consignee_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.consignee_phone)).setText("13900000003");

        edit.findViewById(R.id.consignee_address_selsect).performClick();
        Intent pick = Shadows.shadowOf(edit).getNextStartedActivity();
        AddressSelectPopupWindow picker = Robolectric.buildActivity(AddressSelectPopupWindow.class, pick).setup().get();
        // a city in 北京 first, then the province changed back on its tab
        choose(picker, 0, "北京");
        choose(picker, 1, "朝阳区");
        // Choosing a new province on tab 0 replaces the earlier 北京 choice. The area finally shown
        // holds only 江苏's regions.
        choose(picker, 0, "江苏");
        choose(picker, 1, "南京市");
        choose(picker, 2, "玄武区");
        choose(picker, 3, "玄武门街道");
        TestSupport.waitFor(picker::isFinishing);
        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        // The picker finishes with result code 1002 after the town is chosen. Nothing routes that
        // result, so receiveResult delivers it to the edit screen.
        assertEquals(1002, shadowPicker.getResultCode());
        Shadows.shadowOf(edit).receiveResult(pick, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
        // The area field joins the four region names with tab characters.
        assertEquals("江苏\t南京市\t玄武区\t玄武门街道", text(edit.getWindow().getDecorView(), R.id.consignee_area));

        // the detail is required: nothing is sent without it
        edit.findViewById(R.id.address_save).performClick();
        assertEquals(edit.getString(R.string.address_detail_null), lastToast());
        assertEquals(2, mine(mServer, "addresses").size());

        ((EditText) edit.findViewById(R.id.consignee_address)).setText("北京东路3号");
        edit.findViewById(R.id.address_save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        JsonObject added = address(mServer, 3);
        assertEquals("王五", added.get("consigneeName").getAsString());
        assertEquals(51942, added.get("townId").getAsLong());
        assertEquals("玄武门街道", added.get("townName").getAsString());
        assertTrue(added.get("isDefault").getAsBoolean());
        // The new address is stored as the default, and HOME is no longer the default.
        assertFalse(address(mServer, 1).get("isDefault").getAsBoolean());
    }

    /** Taps the region in the picker's tab, once that tab lists it. */
    private static void choose(AddressSelectPopupWindow picker, final int tab, final String name) throws Exception {
        final ViewPager pager = (ViewPager) picker.findViewById(R.id.address_select_viewpage);
        // Tabs and their lists fill after back-end answers, so this waits until the tab exists and
        // lists the name.
        TestSupport.waitFor(() -> position(pager, tab, name) >= 0);
        int i = position(pager, tab, name);
        // performItemClick with a null view runs the list's item-click listener for that position,
        // with the position also passed as the id.
        list(pager, tab).performItemClick(null, i, i);
    }

    private static int position(ViewPager pager, int tab, String name) {
        // A tab the pager does not have yet counts as not found, and so gives -1.
        ListView list = pager.getAdapter().getCount() > tab ? list(pager, tab) : null;
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (name.equals(((EntityAddressSelect.Address) list.getItemAtPosition(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    private static ListView list(ViewPager pager, int tab) {
        Fragment f = ((AddressViewPagerAdapter) pager.getAdapter()).fragments().get(tab);
        // A fragment whose view is not created yet gives null, which position treats as not found.
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.fragment_address_list);
    }

    @Test
    public void editsAnAddress() throws Exception {
        open();
        row(mList, 1).findViewById(R.id.action_edit).performClick();
        // Editing starts the edit screen for a result and passes the row's address as a
        // Serializable extra named address.
        Intent editIntent = Shadows.shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("李四", ((EntityAddressList.ConsigneeAddress) editIntent.getSerializableExtra("address")).consigneeName);
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.consignee_address)).setText("中山门大街8号");
        // Focusing a filled field to edit it keeps its value.
        edit.findViewById(R.id.consignee_phone).requestFocus();
        edit.findViewById(R.id.address_save).performClick();
        TestSupport.waitFor(edit::isFinishing);
        // An edit save finishes with result code 2002. Only the detail changes; the stored town
        // and phone keep their values.
        assertEquals(2002, Shadows.shadowOf(edit).getResultCode());
        assertEquals("中山门大街8号", address(mServer, 2).get("addressDetail").getAsString());
        assertEquals("孝陵卫街道", address(mServer, 2).get("townName").getAsString());
        assertEquals("13800000002", address(mServer, 2).get("consigneePhoneNo").getAsString());
    }
}
