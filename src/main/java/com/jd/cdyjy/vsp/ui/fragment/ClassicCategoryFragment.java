/*
 * Shows a two-pane category browser. The left list holds first-level categories and the right list
 * holds second- and third-level categories; pull-to-refresh is turned off on both. The host
 * activity pushes data in through the setters, which may run before or after the view exists.
 * Values set early are kept in fields and copied into the adapters in initView, while setters
 * called later forward straight to the live adapter. Tapping a left item marks it selected and
 * asks the host CategoryActivity to load right-hand data for that category, which comes back
 * through setSecondCategories.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.CategoryActivity;
import com.jd.cdyjy.vsp.ui.adapter.FirstCategoryListAdapter;
import com.jd.cdyjy.vsp.ui.adapter.TwoThreeCategoryListAdapter;

import java.util.ArrayList;

/**
 * 经典Fragment
 *
 */

public class ClassicCategoryFragment extends Fragment {
    private static final String TAG = ClassicCategoryFragment.class.getSimpleName();
    private PullToRefreshListView mFirstCategoryList;
    private PullToRefreshRecyclerView mTwoThreeCategoryList;
    /** 第一级分类列表数据 */
    private ArrayList<EntityGetCategory.CategoryInfo.Category> mFirstCategories;
    private FirstCategoryListAdapter mFirstCategoryAdapter;

    /** 第二、三级分类列表数据 */
    private ArrayList<EntityGetCategory.CategoryInfo.Category> mSecondCategories;
    private TwoThreeCategoryListAdapter mTwoThreeCategoryListAdapter;

    /**
     * Kept so that an id or type set before initView still reaches the right-hand adapter once
     * that adapter is created.
     */
    private String mFirstCatId;
    private int mFirstCatType;

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classic_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The host must be a CategoryActivity that is also a BaseActivity, or these casts throw
     * ClassCastException. Both the no-data and no-network placeholders are bound to the right-hand
     * layout, so they cover only the second- and third-level pane.
     */
    private void initView() {
        ((BaseActivity) getActivity()).mNoDataViewProxy.setParentView(R.id.category_right_layout);
        ((BaseActivity) getActivity()).mNoNetworkViewProxy.setParentView(R.id.category_right_layout);
        ((BaseActivity) getActivity()).mNoNetworkViewProxy.setOnClickListener(new View.OnClickListener() {
            // A retry from the no-network placeholder asks again for level 2 with the id held by
            // the right-hand adapter, which is the last id clicked or set.
            @Override
            public void onClick(View v) {
                ((CategoryActivity) ClassicCategoryFragment.this.getActivity()).requestCategory(2, mTwoThreeCategoryListAdapter.getFirstCatId());
            }
        });

        mFirstCategoryList = (PullToRefreshListView) getActivity().findViewById(R.id.category_first_list);
        // DISABLED turns off pulling at both ends, so the wrapper only serves as a list container
        // here.
        mFirstCategoryList.setMode(PullToRefreshBase.Mode.DISABLED);
        mFirstCategoryAdapter = new FirstCategoryListAdapter(getActivity());
        mFirstCategoryList.getRefreshableView().setAdapter(mFirstCategoryAdapter);
        mFirstCategoryList.getRefreshableView().setOnItemClickListener(new FirstCategoryOnItemClickListener());

        if (mFirstCategoryList != null) {
            // Clearing first stops a repeated view creation from stacking duplicate rows; with no
            // categories set, the left list stays empty.
            mFirstCategoryAdapter.items().clear();
            if (mFirstCategories != null) {
                mFirstCategoryAdapter.items().addAll(mFirstCategories);
            }
        }

        mTwoThreeCategoryList = (PullToRefreshRecyclerView) getActivity().findViewById(R.id.category_twenty_three_list);
        mTwoThreeCategoryList.getRefreshableView().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mTwoThreeCategoryList.setMode(PullToRefreshBase.Mode.DISABLED);
        mTwoThreeCategoryListAdapter = new TwoThreeCategoryListAdapter(getActivity());
        mTwoThreeCategoryList.getRefreshableView().setAdapter(mTwoThreeCategoryListAdapter);

        if (mSecondCategories != null) {
            mTwoThreeCategoryListAdapter.getItems().clear();
            if (mSecondCategories != null) {
                mTwoThreeCategoryListAdapter.getItems().addAll(mSecondCategories);
            }
        }

        // Pushes values that setFirstCatId and setFirstCatType stored before the adapter existed.
        mTwoThreeCategoryListAdapter.setFirstCatId(mFirstCatId);
        mTwoThreeCategoryListAdapter.setFirstCatType(mFirstCatType);
    }

    public void setFirstCategories(ArrayList<EntityGetCategory.CategoryInfo.Category> categories) {
        mFirstCategories = categories;
    }

    public void setFirstCatId(String firstCatId) {
        // Before initView the id is only stored; afterwards the adapter gets it too, with no
        // redraw.
        mFirstCatId = firstCatId;
        if (mTwoThreeCategoryListAdapter != null) {
            mTwoThreeCategoryListAdapter.setFirstCatId(firstCatId);
        }
    }

    public void setFirstCatType(int firstCatType) {
        mFirstCatType = firstCatType;
        if (mTwoThreeCategoryListAdapter != null) {
            mTwoThreeCategoryListAdapter.setFirstCatType(firstCatType);
        }
    }

    /**
     * Replaces the right-hand list when the view already exists; otherwise the list is applied
     * later in initView. A null list leaves the right-hand list empty.
     */
    public void setSecondCategories(ArrayList<EntityGetCategory.CategoryInfo.Category> categories) {
        mSecondCategories = categories;
        if (mTwoThreeCategoryListAdapter != null) {
            mTwoThreeCategoryListAdapter.getItems().clear();
            if (categories != null) {
                mTwoThreeCategoryListAdapter.getItems().addAll(categories);
            }
            mTwoThreeCategoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when a non-empty second-level list has been set; the first-level list plays no
     * part.
     */
    public boolean hasData() {
        return mSecondCategories != null && mSecondCategories.size() > 0;
    }

    /**
     * 一级分类点击监听器
     *
     */
    private class FirstCategoryOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions from the refreshable ListView are one ahead of adapter indexes, so
            // position 1 maps to index 0. Position 0 and any position past the last item are
            // ignored.
            int adapterIndex = position - 1;
            if (adapterIndex < 0 || adapterIndex >= mFirstCategoryAdapter.getCount()) {
                return;
            }

            // The index is set before the redraw so that the clicked row renders as selected.
            mFirstCategoryAdapter.setSeletedIndex(adapterIndex);
            mFirstCategoryAdapter.notifyDataSetChanged();

            EntityGetCategory.CategoryInfo.Category category = (EntityGetCategory.CategoryInfo.Category) mFirstCategoryAdapter.items().get(adapterIndex);

            ((CategoryActivity) ClassicCategoryFragment.this.getActivity()).requestCategory(2, category.catId);
            // The field mFirstCatId is left unchanged here, so the retry listener depends on this
            // adapter value. The right-hand rows change only when setSecondCategories is called.
            mTwoThreeCategoryListAdapter.setFirstCatId(category.catId);
        }
    }
}
