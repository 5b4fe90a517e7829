/*
 * Renders each category of a CategoryInfo as a tappable chip in a flow layout and opens the
 * product list for the tapped category. setCategory has to be called before the view is created,
 * because chips are built only in onViewCreated and later calls do not rebuild them. Each chip
 * carries its Category in its tag, and onClick reads that tag to build the search intent.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;
import com.jd.cdyjy.vsp.ui.activity.ProductListActivity;

import org.apmem.tools.layouts.FlowLayout;

/**
 * 定制Fragment
 *
 */

public class CustomFragment extends Fragment implements View.OnClickListener {
    private FlowLayout mCategoryLayout;
    private EntityGetCategory.CategoryInfo mCategoryInfo;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategoryLayout = (FlowLayout) view.findViewById(R.id.category_layout);
        // A null info, a null category list or an empty list leaves the flow layout with no chips.
        if (mCategoryInfo != null && mCategoryInfo.category != null && mCategoryInfo.category.size() > 0) {
            for (EntityGetCategory.CategoryInfo.Category category : mCategoryInfo.category) {
                // Inflating against the flow layout without attaching gives the item
                // FlowLayout.LayoutParams, which the cast further down relies on.
                FrameLayout itemLayout = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_category_flowlayout, mCategoryLayout, false);
                TextView name = (TextView) itemLayout.findViewById(R.id.item_category_flowlayout_txt);
                name.setText(category.catName);
                itemLayout.setOnClickListener(this);
                // The tag is the only link from a clicked chip back to its category.
                itemLayout.setTag(category);
                mCategoryLayout.addView(itemLayout);

                FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) itemLayout.getLayoutParams();
                // Equal right and bottom margins space the chips apart within a row and between
                // wrapped rows.
                layoutParams.rightMargin = CustomFragment.this.getResources().getDimensionPixelSize(R.dimen.activity_dimen_10);
                layoutParams.bottomMargin = CustomFragment.this.getResources().getDimensionPixelSize(R.dimen.activity_dimen_10);
                itemLayout.setLayoutParams(layoutParams);
            }
        }
    }

    public void setCategory(EntityGetCategory.CategoryInfo categoryInfo) {
        mCategoryInfo = categoryInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only clicks from views with this id are handled, and such a view's tag must hold a
            // Category.
            case R.id.item_category_flowlayout_id:
                EntityGetCategory.CategoryInfo.Category category = (EntityGetCategory.CategoryInfo.Category) v.getTag();
                search(category.catName, category.catId);
                break;
        }
    }

    /**
     * 发起查询请求
     */
    private void search(String categoryName, String firstCatId) {
        // Opens ProductListActivity with type and catType both 2, the category id as firstId, "0"
        // for secondId and thirdId, and the category name as categoryName.
        Intent intent = new Intent();
        intent.setClass(getActivity(), ProductListActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("catType", 2);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("firstId", firstCatId);
        intent.putExtra("secondId", "0");
        intent.putExtra("thirdId", "0");
        getActivity().startActivity(intent);
    }

    /**
     * Uses the same test as the chip-building condition, so it is true exactly when onViewCreated
     * builds at least one chip.
     */
    public boolean hasData() {
        return mCategoryInfo != null && mCategoryInfo.category != null && mCategoryInfo.category.size() > 0;
    }
}
