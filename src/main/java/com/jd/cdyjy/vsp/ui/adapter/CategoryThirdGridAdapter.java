/*
 * Fills a grid of third-level categories and opens ProductListActivity for the one that is tapped.
 * fillViewItem tags each cell's TextView with its position, and the adapter is the click listener,
 * so onClick maps the tag back to the Cat3 in mItems. The first and second category ids and the
 * category type come from the setters. They must be set before a tap, because search copies their
 * current values into the intent.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;
import com.jd.cdyjy.vsp.ui.activity.ProductListActivity;

public class CategoryThirdGridAdapter extends VHAdapter implements View.OnClickListener {
    private Context mContext;

    private String mFirstCatId;
    private String mSecondCatId;
    private int mCatType;

    public CategoryThirdGridAdapter(Activity c) {
        super(c);
        mContext = c;
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_three_category_grid, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ThirdGridVh(this);
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
        EntityGetCategory.CategoryInfo.Category.Cat3 ci = (EntityGetCategory.CategoryInfo.Category.Cat3) mItems.get(position);
        if (ci != null) {
            // The second id comes from the adapter's setter and the third from the tapped item.
            search(ci.catName, mSecondCatId, ci.catId);
        }
    }

    public void setFirstCatId(String id) {
        mFirstCatId = id;
    }

    public void setCatType(int type) {
        mCatType = type;
    }

    public void setSecondCatId(String id) {
        mSecondCatId = id;
    }

    public String getSecondCatId() {
        return mSecondCatId;
    }

    private void search(String title, String secondId, String thirdId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ProductListActivity.class);
        // Sends a fixed type of 2 along with the category type, name and the three ids.
        intent.putExtra("type", 2);
        intent.putExtra("catType", mCatType);
        intent.putExtra("categoryName", title);
        intent.putExtra("firstId", mFirstCatId);
        intent.putExtra("secondId", secondId);
        intent.putExtra("thirdId", thirdId);
        mContext.startActivity(intent);
    }

    public class ThirdGridVh extends VH {
        TextView mTextView;
        public View.OnClickListener mListener;

        public ThirdGridVh(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void setupViewItem(View v, int position) {
            mTextView = (TextView) v.findViewById(R.id.item_category_third_txt);
            mTextView.setOnClickListener(mListener);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            EntityGetCategory.CategoryInfo.Category.Cat3 ci = (EntityGetCategory.CategoryInfo.Category.Cat3) obj;
            mTextView.setTag(Integer.valueOf(position));
            // A null name leaves the cell's existing text, which may belong to a recycled cell.
            if (ci.catName != null) {
                mTextView.setText(ci.catName);
            }
        }
    }
}
