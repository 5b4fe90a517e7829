/*
 * Shows saved invoice titles in a list inside a popup; when one is tapped, its text is copied into
 * an edit field and the popup closes. The edit field and the popup are handed in through
 * setEditText and setPopupWindow, and both must be set before any row is tapped. Each row tags
 * itself with its holder so the shared click handler can read the tapped row's text.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetInvoicePageInfo;

import java.util.ArrayList;

/**
 * 发票抬头listview
 */
public class InvoiceCompanyNameAdapter extends RecyclerView.Adapter<InvoiceCompanyNameAdapter.CompanyNameHolder> implements View.OnClickListener{
    /**
     * Holds EntityGetInvoicePageInfo.Invoice objects; setItems replaces the list without
     * notifying, and a null list shows no rows.
     */
    private ArrayList<Object> mItems = new ArrayList<>();
    private Context mContext;
    private PopupWindow mPopupWindow;
    private EditText mEditText;

    public InvoiceCompanyNameAdapter(Context context){
        mContext = context;
    }

    @Override
    public CompanyNameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_invoice_company_name, parent, false);
        return new CompanyNameHolder(view);
    }

    @Override
    public void onBindViewHolder(CompanyNameHolder holder, int position) {
        EntityGetInvoicePageInfo.Invoice invoice = (EntityGetInvoicePageInfo.Invoice) mItems.get(position);
        // An empty or missing title clears the row's text, so a recycled row does not show an
        // older title.
        if(invoice.invoiceTitle != null && !TextUtils.isEmpty(invoice.invoiceTitle.title)){
            holder.mCompanyName.setText(invoice.invoiceTitle.title);
        } else {
            holder.mCompanyName.setText("");
        }
    }

    public void setItems(ArrayList<Object> items){
        mItems = items;
    }

    public ArrayList<Object> getItems(){
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onClick(View v) {
        CompanyNameHolder holder = (CompanyNameHolder) v.getTag();
        // Copies the shown text rather than re-reading the item, so a row with no title writes an
        // empty string.
        mEditText.setText(holder.mCompanyName.getText());
        mPopupWindow.dismiss();
    }

    public void setEditText(EditText editText){
        mEditText = editText;
    }

    public void setPopupWindow(PopupWindow popupWindow){
        mPopupWindow = popupWindow;
    }

    public class CompanyNameHolder extends RecyclerView.ViewHolder {
        private TextView mCompanyName;
        public CompanyNameHolder(View itemView) {
            super(itemView);
            // The tag lets onClick recover this holder from the clicked view.
            itemView.setTag(this);
            itemView.setOnClickListener(InvoiceCompanyNameAdapter.this);
            mCompanyName = (TextView) itemView.findViewById(R.id.company_name);
        }
    }

}
