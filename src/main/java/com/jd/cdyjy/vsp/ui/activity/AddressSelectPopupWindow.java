/*
 * Lets the user pick a region path, province then city then county then town, with one
 * FragmentAddress page per level in a ViewPager bound to a TabLayout. Tab and page position equal
 * the level: 0 province, 1 city, 2 county, 3 town, and the adapter's fragments and the tabs must
 * be kept in step. initData rebuilds the pages from ids in the starting intent; getAddress then
 * loads a level's list and either fills a page, appends the next level through updateAddress, or,
 * when the next level comes back empty, ends through listNull. listNull and clickTown both return
 * result code 1002 with ids and names under the *_ID and *_NAME keys. The window is transparent,
 * has no toolbar and closes with a slide-down animation.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.AddressSelectGetRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityAddressSelect;
import com.jd.cdyjy.vsp.ui.adapter.AddressViewPagerAdapter;
import com.jd.cdyjy.vsp.ui.fragment.FragmentAddress;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class AddressSelectPopupWindow extends BaseActivity {
    private AddressViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;


    /**
     * These keys are shared by the incoming intent, each fragment's arguments and the result
     * intent.
     */
    public static final String PROVINCE_ID = "provinceId";
    public static final String PROVINCE_NAME = "provinceName";
    public static final String CITY_ID = "cityId";
    public static final String CITY_NAME = "cityName";
    public static final String COUNTRY_ID = "countryId";
    public static final String COUNTRY_NAME = "countryName";
    public static final String TOWN_ID = "townId";
    public static final String TOWN_NAME = "townName";

    /**
     * These action strings are sent as the request's action and stored as each fragment's "action"
     * argument; getNextActicon chains them in level order.
     */
    public static final String ACTION_PROVINCE = "getProvinces";
    public static final String ACTION_CITY = "getCitys";
    public static final String ACTION_COUNTRY = "getCountys";
    public static final String ACTION_TOWN = "getTowns";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.layout_address_selsect);
        // A ColorDrawable of 0 makes the window background fully transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //隐藏toolabr
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        InitView();
        initData();

        // FILL_HORIZONTAL stretches the window to the full screen width.
        getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
    }

    private void InitView() {
        findViewById(R.id.address_select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.address_select_tab);
        mViewPager = (ViewPager) findViewById(R.id.address_select_viewpage);
    }

    private void initData() {
        final ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        //init
        String provinceId = getIntent().getStringExtra(PROVINCE_ID);
        String provinceName = getIntent().getStringExtra(PROVINCE_NAME);
        // An empty or "0" province id means there is no prior selection, so only a province page
        // titled with the default text is built, with province id "0".
        if (TextUtils.isEmpty(provinceId) || "0".equals(provinceId)) {
            // isGetData true is stored as the "getAddress" argument; pages added later in
            // updateAddress pass false and are filled directly with udpateAddress.
            FragmentAddress fragment = addFragment(ACTION_PROVINCE, "0", null, null, null, true);
            titles.add(getResources().getString(R.string.address_select_default));
            fragments.add(fragment);
        } else {
            //province
            FragmentAddress fragment = addFragment(ACTION_PROVINCE, provinceId, null, null, null, true);
            titles.add(provinceName);
            fragments.add(fragment);
            String cityId = getIntent().getStringExtra(CITY_ID);
            String cityName = getIntent().getStringExtra(CITY_NAME);
            // A level is added only when every level above it was added and its own id is neither
            // empty nor "0"; with province "1" and city "0", one tab results and any county or
            // town extras are ignored.
            if (TextUtils.isEmpty(cityId) || "0".equals(cityId)) {
            } else {
                //city
                FragmentAddress fragment1 = addFragment(ACTION_CITY, provinceId, cityId, null, null, true);
                titles.add(cityName);
                fragments.add(fragment1);
                String countryId = getIntent().getStringExtra(COUNTRY_ID);
                String countryName = getIntent().getStringExtra(COUNTRY_NAME);
                if (TextUtils.isEmpty(countryId) || "0".equals(countryId)) {
                } else {
                    //county
                    FragmentAddress fragment2 = addFragment(ACTION_COUNTRY, provinceId, cityId, countryId, null, true);
                    titles.add(countryName);
                    fragments.add(fragment2);
                    String townId = getIntent().getStringExtra(TOWN_ID);
                    String townName = getIntent().getStringExtra(TOWN_NAME);
                    if (TextUtils.isEmpty(townId) || "0".equals(townId)) {
                    } else {
                        //town
                        FragmentAddress fragment3 = addFragment(ACTION_TOWN, provinceId, cityId, countryId, townId, true);
                        titles.add(townName);
                        fragments.add(fragment3);
                    }
                }
            }
        }
        mAdapter = new AddressViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mAdapter);
        // A limit of 4 keeps up to four pages on each side of the current one, so with at most
        // four levels every page stays alive.
        mViewPager.setOffscreenPageLimit(4);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Empty ids are left out of the bundle, so argumentOf returns null for them.
     */
    private FragmentAddress addFragment(String action, String provinceId, String cityId, String countryId, String townId, boolean isGetData) {
        FragmentAddress fragment = new FragmentAddress();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        if (!TextUtils.isEmpty(provinceId)) {
            bundle.putString(PROVINCE_ID, provinceId);
        }
        if (!TextUtils.isEmpty(cityId)) {
            bundle.putString(CITY_ID, cityId);
        }
        if (!TextUtils.isEmpty(countryId)) {
            bundle.putString(COUNTRY_ID, countryId);
        }
        if (!TextUtils.isEmpty(townId)) {
            bundle.putString(TOWN_ID, townId);
        }
        bundle.putBoolean("getAddress", isGetData);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Receives the level just picked, its id and name, and the next level's list; it drops every
     * page after the picked one, appends a page for the next level, fills it, moves to it, then
     * retitles the picked tab. Picking a city with four tabs open: size 4 > 2, so tabs 2 and 3 go,
     * a new county tab becomes position 2, and tab 1 takes the city name.
     */
    public void updateAddress(String action, String id, String name, ArrayList<EntityAddressSelect.Address> addressList) {
        int index = 0;
        switch (action) {
            case ACTION_PROVINCE:
                index = 0;
                if (mAdapter.fragments().size() > index + 1) {
                    removeLeftTabs(index);
                }
                mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.address_select_default)));
                // After a province pick, the new city page only needs the picked id as its
                // province id.
                FragmentAddress fragment2 = addFragment(ACTION_CITY, id, null, null, null, false);
                mAdapter.addItem(fragment2, getResources().getString(R.string.address_select_default));
                fragment2.udpateAddress(addressList);
                mViewPager.setCurrentItem(index + 1);
                break;
            case ACTION_CITY:
                index = 1;
                if (mAdapter.fragments().size() > index + 1) {
                    removeLeftTabs(index);
                }
                mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.address_select_default)));
                // The parent ids here come from the picked tab's own fragment arguments, so they
                // follow the current selection rather than the starting intent.
                FragmentAddress fragment3 = addFragment(ACTION_COUNTRY, argumentOf(index, PROVINCE_ID), id, null, null, false);
                mAdapter.addItem(fragment3, getResources().getString(R.string.address_select_default));
                fragment3.udpateAddress(addressList);
                mViewPager.setCurrentItem(index + 1);
                break;
            case ACTION_COUNTRY:
                index = 2;
                if (mAdapter.fragments().size() > index + 1) {
                    removeLeftTabs(index);
                }
                mTabLayout.addTab(mTabLayout.newTab().setText(getResources().getString(R.string.address_select_default)));
                // For a county pick, province and city come from page 2's arguments and the picked
                // id becomes the county id.
                FragmentAddress fragment4 = addFragment(ACTION_TOWN, argumentOf(index, PROVINCE_ID), argumentOf(index, CITY_ID), id, null, false);
                mAdapter.addItem(fragment4, getResources().getString(R.string.address_select_default));
                fragment4.udpateAddress(addressList);
                mViewPager.setCurrentItem(index + 1);
                break;
            case ACTION_TOWN:
                // A town has no next level, so only its tab title at position 3 is updated.
                index = 3;
                break;
        }
        //更新Title
        mAdapter.updateTitle(index, name);
        TabLayout.Tab tab = mTabLayout.getTabAt(index);
        tab.setText(name);
    }

    /**
     * Builds the result from each page's selected address, shifted one level: an address tagged
     * ACTION_CITY fills the province keys, ACTION_COUNTRY the city keys, ACTION_TOWN the county
     * keys, and ACTION_PROVINCE adds nothing. Pages with no address add no extras.
     */
    public void listNull() {
        Intent intent = new Intent();
        for (Fragment fragment : mAdapter.fragments()) {
            if (fragment instanceof FragmentAddress) {
                FragmentAddress fragmentAddress = (FragmentAddress) fragment;
                EntityAddressSelect.Address address = fragmentAddress.getAddress();
                if (address != null) {
                    switch (address.action) {
                        case ACTION_PROVINCE:
                            break;
                        case ACTION_CITY:
                            intent.putExtra(PROVINCE_ID, address.id);
                            intent.putExtra(PROVINCE_NAME, address.name);
                            break;
                        case ACTION_COUNTRY:
                            intent.putExtra(CITY_ID, address.id);
                            intent.putExtra(CITY_NAME, address.name);
                            break;
                        case ACTION_TOWN:
                            intent.putExtra(COUNTRY_ID, address.id);
                            intent.putExtra(COUNTRY_NAME, address.name);
                            break;
                    }
                }
            }
        }
        // 1002 is the same result code clickTown uses, so the caller handles a short path and a
        // full path alike.
        setResult(1002, intent);
        finish();
    }

    /**
     * Uses the same shifted mapping as listNull, then adds the town id and name passed in
     * directly.
     */
    public void clickTown(String id, String name) {
        Intent intent = new Intent();
        for (Fragment fragment : mAdapter.fragments()) {
            if (fragment instanceof FragmentAddress) {
                FragmentAddress fragmentAddress = (FragmentAddress) fragment;
                EntityAddressSelect.Address address = fragmentAddress.getAddress();
                if (address != null) {
                    switch (address.action) {
                        case ACTION_PROVINCE:
                            break;
                        case ACTION_CITY:
                            intent.putExtra(PROVINCE_ID, address.id);
                            intent.putExtra(PROVINCE_NAME, address.name);
                            break;
                        case ACTION_COUNTRY:
                            intent.putExtra(CITY_ID, address.id);
                            intent.putExtra(CITY_NAME, address.name);
                            break;
                        case ACTION_TOWN:
                            intent.putExtra(COUNTRY_ID, address.id);
                            intent.putExtra(COUNTRY_NAME, address.name);
                            break;
                    }
                }
            }
        }
        intent.putExtra(TOWN_ID, id);
        intent.putExtra(TOWN_NAME, name);
        setResult(1002, intent);
        finish();
    }

    /**
     * With init true it requests itemAction's own list and fills fragmentAddress; with init false
     * it requests the next level's list and hands the reply to updateAddress or listNull. id and
     * name are used only by updateAddress.
     */
    public void getAddress(final FragmentAddress fragmentAddress, final String itemAction, String provinceId, String cityId,
                           String countryId, String town, final String id, final String name, final boolean init) {

        AddressSelectGetRequest request = new AddressSelectGetRequest(new BaseRequest.Callback<EntityAddressSelect>() {
            @Override
            public void onFailure(Call call, IOException e) {
                mProgressDialogProxy.dismissProgressDialog();
                Bundle bundle = new Bundle();
                // Failures are posted as a Bundle under "addressSelect", after the dialog is
                // dismissed.
                bundle.putSerializable("addressSelect", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, final EntityAddressSelect response) {
                mProgressDialogProxy.dismissProgressDialog();
                // Tab and adapter changes are run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or unsuccessful reply changes nothing apart from the dismissed
                        // dialog.
                        if (response != null && response.success) {
                            if (response.addressList == null || response.addressList.isEmpty()) {
                                // An empty next level ends the selection via listNull; an empty
                                // list on an initial load leaves the page as it is.
                                if (!init) {
                                    listNull();

                                }
                            } else {
                                if (!init) {
                                    updateAddress(itemAction, id, name, response.addressList);
                                } else {
                                    fragmentAddress.udpateAddress(response.addressList);
                                }
                            }
                        }
                    }
                });


            }
        });
        AddressSelectGetRequest.Body body = new AddressSelectGetRequest.Body();
        if (init){
            body.action = itemAction;
        }else {
            // Picking a city (ACTION_CITY) sends ACTION_COUNTRY with the ids passed in, which asks
            // for that city's counties.
            body.action = getNextActicon(itemAction);
        }
        body.provinceId = provinceId;
        body.cityId = cityId;
        body.countyId = countryId;
        body.townId = town;
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        mProgressDialogProxy.showProgressDialog(true);
        request.execute();
    }

    private String argumentOf(int position, String key) {
        // Reads an id that addFragment stored on the page at this position; the result is null
        // when the page has no arguments or the key was skipped.
        Bundle args = mAdapter.fragments().get(position).getArguments();
        return args == null ? null : args.getString(key);
    }

    private String getNextActicon(String itemAction) {
        String nextAction;
        switch (itemAction) {
            case ACTION_PROVINCE:
                nextAction = ACTION_CITY;
                break;
            case ACTION_CITY:
                nextAction = ACTION_COUNTRY;
                break;
            case ACTION_COUNTRY:
                nextAction = ACTION_TOWN;
                break;
            // The town level maps to itself, and any unknown action falls back to the province
            // level.
            case ACTION_TOWN:
                nextAction = ACTION_TOWN;
                break;
            default:
                nextAction = ACTION_PROVINCE;
                break;
        }
        return nextAction;
    }

    private void removeLeftTabs(int index) {
        // The adapter's later pages are removed first, then the matching tabs, so the tab count
        // and page count match again.
        mAdapter.removeLeftItem(index);
        // remove every tab after the given position
        for (int i = 0; i < mTabLayout.getTabCount(); ) {
            if (i > index) {
                mTabLayout.removeTabAt(i);
                i = 0;
            } else {
                i++;
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the close button and both result paths, so this
        // window slides down while the screen below stays still.
        overridePendingTransition(R.anim.stay, R.anim.slide_down_out);
    }
}
