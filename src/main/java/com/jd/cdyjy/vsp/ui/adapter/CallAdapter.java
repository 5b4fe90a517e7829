/*
 * Lists service phone entries as name and number rows in an item_call layout, using VHAdapter's
 * holder pattern. createItemView inflates the row and createViewHolder makes a CallHolder.
 * setupViewItem looks up the two TextViews, and fillViewItem writes the ServicePhone it receives
 * as its name followed by a colon, then its number.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityCheckUserAuth;

public class CallAdapter extends VHAdapter {

    public CallAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_call, viewGroup, false);
        return view;
    }

    @Override
    protected VH createViewHolder(int position) {
        return new CallHolder();
    }

    public class CallHolder extends VH {
        public EntityCheckUserAuth.IndexInfo.ServicePhone mServicePhone;

        private TextView mName;
        private TextView mNumber;

        @Override
        public void setupViewItem(View v, int position) {
            mName = (TextView) v.findViewById(R.id.name);
            mNumber = (TextView) v.findViewById(R.id.number);

            // Caches the entry at this position while the views are set up. fillViewItem formats
            // from its obj argument instead.
            mServicePhone = (EntityCheckUserAuth.IndexInfo.ServicePhone) mItems.get(position);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            EntityCheckUserAuth.IndexInfo.ServicePhone servicePhone = (EntityCheckUserAuth.IndexInfo.ServicePhone) obj;
            mName.setText(servicePhone.name + ":");
            mNumber.setText(servicePhone.phone);
        }
    }
}
