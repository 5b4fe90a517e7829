/*
 * Supplies invoice company names as list rows, using VHAdapter's holder pattern with the
 * item_invoice_company_name layout. Each row shows the title of the Invoice at its position.
 * getFilter returns null, so this adapter does no filtering.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetInvoicePageInfo;

public class CompanyNameListAdapter extends VHAdapter implements ListAdapter, Filterable {
    @SuppressWarnings("unused")
    private static final String TAG = CompanyNameListAdapter.class.getSimpleName();

    private Context mContext;

    public CompanyNameListAdapter(Activity c) {
        super(c);

        mContext = c;
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R
                .layout.item_invoice_company_name, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        // Each call returns a new VHCompanyName, so no holder is shared between rows.
        VHCompanyName vhCompanyName = new VHCompanyName();
        vhCompanyName = new VHCompanyName();
        return vhCompanyName;
    }

    public class VHCompanyName extends VH {
        private TextView mCompanyName;

        @Override
        public void setupViewItem(View v, int position) {
            mCompanyName = (TextView) v.findViewById(R.id.company_name);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            // Reads the item from mItems by position rather than from obj. When the invoice has no
            // title, or an empty one, the TextView keeps its previous text.
            EntityGetInvoicePageInfo.Invoice item = (EntityGetInvoicePageInfo.Invoice) mItems.get(position);

            if (item.invoiceTitle != null && !TextUtils.isEmpty(item.invoiceTitle.title)) {
                mCompanyName.setText(item.invoiceTitle.title);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
