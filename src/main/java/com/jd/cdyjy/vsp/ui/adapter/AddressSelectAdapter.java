/*
 * Shows a list of address names with at most one selected entry, marked by the text's selected
 * state and a visible image beside it. Items must be EntityAddressSelect.Address objects, since
 * both updateSelect and the holder cast them.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityAddressSelect;

public class AddressSelectAdapter extends VHAdapter {


    public AddressSelectAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {

        return LayoutInflater.from(mContext).inflate(R.layout.item_address_select, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new AddressSelectVH();
    }

    /**
     * 更新选中状态
     */
    public void updateSelect(int pos) {
        // Marks the item at pos and clears every other item; a pos outside the list clears them
        // all.
        for (int i = 0; i < mItems.size(); i++) {
            EntityAddressSelect.Address item = (EntityAddressSelect.Address) mItems.get(i);
            if (pos == i) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        this.notifyDataSetChanged();
    }


    /**
     * setupViewItem finds the views, and fillViewItem reads the item at position from mItems
     * rather than from the passed obj.
     */
    private class AddressSelectVH extends VHAdapter.VH {

        private TextView mAddressTxt;
        private ImageView mSelImg;

        @Override
        public void setupViewItem(View v, int position) {
            mAddressTxt = (TextView) v.findViewById(R.id.address_text);
            mSelImg = (ImageView) v.findViewById(R.id.address_sel);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            EntityAddressSelect.Address item = (EntityAddressSelect.Address) mItems.get(position);
            mAddressTxt.setText(item.name);
            mAddressTxt.setSelected(item.selected);
            if (item.selected) {
                mSelImg.setVisibility(View.VISIBLE);
            } else {
                mSelImg.setVisibility(View.GONE);
            }
        }
    }
}
