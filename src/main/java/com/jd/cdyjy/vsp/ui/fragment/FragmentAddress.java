/*
 * Shows one level of an address picker inside an AddressSelectPopupWindow host; the "action"
 * argument picks provinces, cities, counties or towns. On the first activity creation it reads the
 * parent ids from the arguments and may ask the host to load the list. The host returns results
 * through udpateAddress, which marks the item matching the preset id as selected. A tap selects
 * the row and builds the id chain for the levels above it. It then asks the host for the next
 * level, or at the town level reports the final choice through clickTown.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityAddressSelect;
import com.jd.cdyjy.vsp.ui.activity.AddressSelectPopupWindow;
import com.jd.cdyjy.vsp.ui.adapter.AddressSelectAdapter;

import java.util.ArrayList;

public class FragmentAddress extends Fragment implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private AddressSelectAdapter mAdapter;
    /**
     * Guards the one-time reading of arguments, so a view recreated on a surviving instance does
     * not request the list again.
     */
    private boolean mFistInit = true;
    private String mAction, mProvinceId, mCityId, mCountryId, mTownId;
    private View mRootView;
    private EntityAddressSelect.Address mClickAddress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused on later onCreateView calls, so the list, the
        // adapter and its items survive the fragment being shown again.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_address, container, false);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Works with the cached root view: the list is looked up and the adapter created only the
        // first time.
        if (mListView == null) {
            mListView = (ListView) view.findViewById(R.id.fragment_address_list);
            mAdapter = new AddressSelectAdapter(getActivity());
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFistInit) {
            mFistInit = false;
            // Ids missing from the arguments default to "0". mAction has no default and must be
            // set, because a switch on a null String throws NullPointerException.
            mAction = getArguments().getString("action");
            mProvinceId = getArguments().getString("provinceId", "0");
            mCityId = getArguments().getString("cityId", "0");
            mCountryId = getArguments().getString("countryId", "0");
            mTownId = getArguments().getString("townId", "0");
            boolean get = getArguments().getBoolean("getAddress", false);
            // The host is cast here without a type check, so it must be an
            // AddressSelectPopupWindow.
            if (get) {
                ((AddressSelectPopupWindow) getActivity()).getAddress(this, mAction, mProvinceId, mCityId, mCountryId, mTownId, null, null, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.updateSelect(position);
        EntityAddressSelect.Address address = (EntityAddressSelect.Address) mAdapter.items().get(position);
        if (getActivity() instanceof AddressSelectPopupWindow) {
            mClickAddress = address;
            String provinceId = null;
            String cityId = null;
            String countryId = null;
            String townId = null;

            // Ids above the clicked level come from the arguments, the clicked level takes the
            // row's id, and lower levels are set to null. For example, "getCitys" with provinceId
            // "5" and a tapped city "7" gives ("5", "7", null, null). An unknown action leaves all
            // four null.
            switch (mAction) {
                case "getProvinces":
                    provinceId = address.id;
                    cityId = null;
                    countryId = null;
                    townId = null;
                    break;
                case "getCitys":
                    provinceId = mProvinceId;
                    cityId = address.id;
                    countryId = null;
                    townId = null;
                    break;
                case "getCountys":
                    provinceId = mProvinceId;
                    cityId = mCityId;
                    countryId = address.id;
                    townId = null;
                    break;
                case "getTowns":
                    provinceId = mProvinceId;
                    cityId = mCityId;
                    countryId = mCountryId;
                    townId = address.id;
                    break;
            }

            // Every level except towns passes the chain, the clicked id and the clicked name to
            // the host's getAddress with the last flag false. A town tap ends the chain through
            // clickTown.
            if (!"getTowns".equals(mAction)) {
                ((AddressSelectPopupWindow) getActivity()).getAddress(this, mAction, provinceId, cityId, countryId, townId, address.id, address.name, false);
            } else {
                ((AddressSelectPopupWindow) getActivity()).clickTown(address.id, address.name);
            }
        }
    }

    /**
     * Returns the first row with selected set, or null when no row is selected or the list is
     * empty.
     */
    public EntityAddressSelect.Address getAddress() {
        for (Object object : mAdapter.items()) {
            EntityAddressSelect.Address address = (EntityAddressSelect.Address) object;
            if (address.selected) {
                return address;
            }
        }
        return null;
    }

    /**
     * Appends rather than replaces, so two calls leave both batches in the list. An address is
     * marked selected only when its id equals the non-empty preset id for the current level; every
     * other address is unmarked.
     */
    public void udpateAddress(ArrayList<EntityAddressSelect.Address> addresses) {
        for (EntityAddressSelect.Address address : addresses) {
            switch (mAction) {
                case "getProvinces":
                    if (!TextUtils.isEmpty(mProvinceId) && mProvinceId.equals(address.id)) {
                        address.selected = true;
                    } else {
                        address.selected = false;
                    }
                    break;
                case "getCitys":
                    if (!TextUtils.isEmpty(mCityId) && mCityId.equals(address.id)) {
                        address.selected = true;
                    } else {
                        address.selected = false;
                    }
                    break;
                case "getCountys":
                    if (!TextUtils.isEmpty(mCountryId) && mCountryId.equals(address.id)) {
                        address.selected = true;
                    } else {
                        address.selected = false;
                    }
                    break;
                case "getTowns":
                    if (!TextUtils.isEmpty(mTownId) && mTownId.equals(address.id)) {
                        address.selected = true;
                    } else {
                        address.selected = false;
                    }
                    break;
            }
            // Rows are added without a redraw each, and the list redraws once after the loop.
            mAdapter.addNoNotifyUI(address);
        }
        mAdapter.notifyDataSetChanged();
    }
}
