/*
 * Lists the SKUs of an order, received as a serializable "skuList" extra, in a divided
 * RecyclerView under a white toolbar with a back arrow. The toolbar title is centred by a one-time
 * layout pass.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntitySettlement;
import com.jd.cdyjy.vsp.ui.adapter.BillingProductListAdapter;
import com.jd.cdyjy.vsp.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

public class BillingProductListActivity extends BaseActivity {

    private RecyclerView mProductListView;
    private BillingProductListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainer(R.layout.activity_billing_product_list);

        initToolbar();
        initView();
    }

    public void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        // Runs after the first layout, once the custom title view has a real left offset.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                int x = customView.getLeft();
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
                // Copying the left offset into the right margin makes the two sides even, so the
                // title sits centred. For example, a left offset of 48 px gives a right margin of
                // 48 px.
                layoutParams.rightMargin = x;
                ((TextView) findViewById(R.id.title)).setText(R.string.title_activity_billing_product_list);

                // Removing the listener here makes the adjustment run only once.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView(){
        // An unchecked cast: the "skuList" extra must be an ArrayList of Sku.
        ArrayList<EntitySettlement.OrderInfo.Sku> list = (ArrayList<EntitySettlement.OrderInfo.Sku>)getIntent().getSerializableExtra("skuList");
        mProductListView = (RecyclerView)findViewById(R.id.product_list);
        mProductListView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.driver_recycleview_1px)));
        mProductListView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BillingProductListAdapter(this);
        // The items are added before the adapter is attached to the list.
        mAdapter.addItems(list);
        mProductListView.setAdapter(mAdapter);
    }
}
