/*
 * Lists second-level categories, each row holding its name and a grid of its third-level
 * categories backed by a fresh CategoryThirdGridAdapter. A tap on a category opens
 * ProductListActivity with search type 2, the first-level id and type held by this adapter, and
 * the tapped second- and third-level ids. The first-level id and type should be set before rows
 * are bound or tapped, since bind and search read them at that moment. The context must be an
 * Activity, because each bind casts it to one.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;
import com.jd.cdyjy.vsp.ui.activity.ProductListActivity;
import com.jd.cdyjy.vsp.ui.widget.MeasuredGridView;

import java.util.ArrayList;

public class TwoThreeCategoryListAdapter extends RecyclerView.Adapter<TwoThreeCategoryListAdapter.CategoryHolder>
        implements View.OnClickListener {

    //*** 一级分类id
    private String mFirstCatId;
    //*** 一级分类类型
    private int mCatType;

    private Context mContext;
    /**
     * Holds category objects; onBindViewHolder casts each one to a second-level Category.
     */
    private ArrayList<Object> mItems = new ArrayList<>();

    public TwoThreeCategoryListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_two_three_category_list, parent, false);
        CategoryHolder holder = new CategoryHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        EntityGetCategory.CategoryInfo.Category item = (EntityGetCategory.CategoryInfo.Category) mItems.get(position);
        holder.secondCategoryName.setText(item.catName);
        holder.secondCategoryName.setTag(item);
        // A new grid adapter is built on every bind. When the category has no child list, the grid
        // stays empty and gets no ids.
        CategoryThirdGridAdapter gridAdapter = new CategoryThirdGridAdapter((Activity) mContext);
        if (item.childCateList != null) {
            gridAdapter.setCatType(mCatType);
            gridAdapter.setFirstCatId(mFirstCatId);
            gridAdapter.setSecondCatId(item.catId);
            // Appends the child categories straight to the grid adapter's item list, which the new
            // adapter starts empty.
            gridAdapter.mItems.addAll(item.childCateList);
        }
        holder.thirdCategoryGrid.setAdapter(gridAdapter);
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemClickListener{

        private TextView secondCategoryName;//二级分类名称
        private MeasuredGridView thirdCategoryGrid;//三级分类group

        public CategoryHolder(View itemView) {
            super(itemView);
            secondCategoryName = (TextView) itemView.findViewById(R.id.second_category);
            secondCategoryName.setOnClickListener(TwoThreeCategoryListAdapter.this);
            thirdCategoryGrid = (MeasuredGridView) itemView.findViewById(R.id.third_category_group);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            CategoryThirdGridAdapter adapter = (CategoryThirdGridAdapter) thirdCategoryGrid.getAdapter();
            EntityGetCategory.CategoryInfo.Category.Cat3 item = (EntityGetCategory.CategoryInfo.Category.Cat3) adapter.getItem(i);
            if (item != null) {
                String thirdId = item.catId;
                String secondId = adapter.getSecondCatId();
                String cateName = item.catName;
                search(cateName, secondId, thirdId);
            }
        }
    }

    public void setItems(ArrayList<Object> mItems) {
        // Keeps the caller's list as it is and does not refresh the view; the caller must notify
        // the adapter after setting it.
        this.mItems = mItems;
    }

    public ArrayList<Object> getItems() {
        return mItems;
    }


    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.second_category:
                EntityGetCategory.CategoryInfo.Category item = (EntityGetCategory.CategoryInfo.Category) view.getTag();
                if (item != null) {
                    // A tap on a second-level name searches that category, with "0" passed as the
                    // third-level id.
                    search(item.catName, item.catId, "0");
                }
                break;
        }
    }

    /***搜索
     * @param categoryName 分类名称
     * @param secondId     二级id
     * @param thirdId      三级id
     */
    private void search(String categoryName, String secondId, String thirdId) {
        Intent intent = new Intent();
        intent.setClass(mContext, ProductListActivity.class);
        /***二级3级搜索*/
        intent.putExtra("type", 2);
        // The first-level id and type come from this adapter's fields; the name and the
        // lower-level ids come from the tap.
        intent.putExtra("catType", mCatType);
        intent.putExtra("categoryName", categoryName);
        intent.putExtra("firstId", mFirstCatId);
        intent.putExtra("secondId", secondId);
        intent.putExtra("thirdId", thirdId);
        mContext.startActivity(intent);
    }

    /**
     * 设置一级id
     */
    public void setFirstCatId(String catId) {
        this.mFirstCatId = catId;
    }

    /**
     * 获取一级id
     */
    public String getFirstCatId() {

        return mFirstCatId;
    }

    /**
     * 设置一级分类种类
     */
    public void setFirstCatType(int catType) {
        // This value is passed on to every grid adapter at bind time and to every search intent.
        this.mCatType = catType;
    }

}
