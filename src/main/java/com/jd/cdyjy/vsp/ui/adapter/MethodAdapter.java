/*
 * Lists payment types and marks one as chosen. The row at the current selection gets orange text
 * and an orange background, and the others get dark text and a gray bordered background. The
 * holder keeps the row view in the type text's tag so each bind can restyle the whole row.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityPaymentInfo;

/**
 * Payment Type
 */
public class MethodAdapter extends VHAdapter {

    /**
     * Starts at 0, so the first payment type is shown as chosen until setCurrentSelect is called;
     * setting it does not redraw rows already bound.
     */
    private int mCurrentSelect = 0;

    public MethodAdapter(Activity context) {
        super(context);
    }

    @Override protected View createItemView(int position, ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pay_method, viewGroup, false);
        return view;
    }

    @Override protected VH createViewHolder(int position) {
        return new MethodHolder();
    }

    public void setCurrentSelect(int select){
        mCurrentSelect = select;
    }

    private class MethodHolder extends VH {
        private TextView mType;

        @Override public void setupViewItem(View v, int position) {
            mType = (TextView) v.findViewById(R.id.type);
            // Storing the row here lets fillViewItem reach its background without another field.
            mType.setTag(v);
        }

        @Override public void fillViewItem(Object obj, int position) {
            EntityPaymentInfo.PaymentType type = (EntityPaymentInfo.PaymentType)obj;
            mType.setText(type.name);
            if(position == mCurrentSelect){
                mType.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
                View dateView = (View)mType.getTag();
                dateView.setBackgroundResource(R.drawable.textview_orange_bt_bg);
            }else{
                mType.setTextColor(mContext.getResources().getColor(R.color.colorTextDarkBlack));
                View dateView = (View)mType.getTag();
                dateView.setBackgroundResource(R.drawable.background_gray_out_transparent_in_with_corner);
            }
        }
    }
}
