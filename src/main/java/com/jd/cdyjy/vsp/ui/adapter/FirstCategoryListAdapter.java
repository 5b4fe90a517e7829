/*
 * Shows first-level categories as a list, one row per category, and highlights the row whose
 * position matches a stored selected index. The holder looks up the name text and the horizontal
 * view for its row. Each bind then paints the selected row's container light gray with orange
 * text, and gives every other row a transparent container with black text.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;

public class FirstCategoryListAdapter extends VHAdapter {

    /**
     * Row position to highlight; it starts at 0, so the first row is highlighted until a caller
     * sets another.
     */
    private int mSelectedIndex;

    public FirstCategoryListAdapter(Context context) {
        super((Activity)context);
    }

    @Override protected View createItemView(int position, ViewGroup viewGroup) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_first_category_list, viewGroup, false);
        return view;
    }

    /**
     * Only stores the index, so rows already on screen keep their look until they are bound again.
     */
    public void setSeletedIndex(int index){
        mSelectedIndex = index;
    }

    public int getSelectedIndex(){
        return mSelectedIndex;
    }

    @Override protected VH createViewHolder(int position) {
        return new CategoryHolder();
    }

    private class CategoryHolder extends VH {
        private View mHorizontal;
        private TextView categoryName;

        @Override public void setupViewItem(View v, int position) {
            categoryName = (TextView) v.findViewById(R.id.category_name);
            mHorizontal = v.findViewById(R.id.horizontal);
        }

        @Override public void fillViewItem(Object obj, int position) {
            EntityGetCategory.CategoryInfo.Category cateory = (EntityGetCategory.CategoryInfo.Category)obj;
            categoryName.setText(cateory.catName);
            // The highlight goes on the name's parent view rather than on the text itself.
            View bgView = (View)categoryName.getParent();
            if(position == mSelectedIndex){
                bgView.setBackgroundResource(R.color.colorLightGray);
                categoryName.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
                // The horizontal view is made transparent in both branches, whichever row is
                // selected.
                mHorizontal.setBackgroundResource(android.R.color.transparent);
            }else{
                bgView.setBackgroundResource(android.R.color.transparent);
                categoryName.setTextColor(mContext.getResources().getColor(android.R.color.black));
                mHorizontal.setBackgroundResource(android.R.color.transparent);
            }
        }
    }
}
