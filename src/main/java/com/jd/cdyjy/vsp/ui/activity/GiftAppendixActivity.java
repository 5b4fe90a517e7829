/*
 * Shows the gift entries passed in the launching intent as a list in an overlay with a transparent
 * window that stretches across the full screen width. onCreate sets the layout, hides the toolbar
 * but still configures it, then initView fills a RecyclerView adapter from the intent's "giftList"
 * extra. The close image is the only view routed to onClick, where it finishes the activity.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.ui.adapter.GiftAppendixRecyclerAdapter;
import com.jd.cdyjy.vsp.ui.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * 商品详情，赠品附录浮层
 * <p>
 */
public class GiftAppendixActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Close button; its clicks go to this activity's onClick.
     */
    private ImageView mCloseView;

    private RecyclerView mRecyclerView;
    private GiftAppendixRecyclerAdapter mGiftAppendixRecyclerAdapter;
    private ArrayList<EntityProductDetail.ProductInfo.GiftInfo> mGiftInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_gift_appendix);

        // A ColorDrawable of 0 is fully transparent ARGB, so whatever lies beneath the activity
        // shows around its layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        //初始化ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar stays hidden, yet initToolbar still sets it up; its back arrow and title
        // only take effect if it is shown again.
        toolbar.setVisibility(View.GONE);
        initToolbar();

        initView();

        // Changing gravity on the window attributes after the views are built stretches the window
        // horizontally to the screen width.
        getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
    }

    private void initToolbar() {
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
        // Runs once after the first layout, when positions are known. It copies the title block's
        // left offset into its right margin so the title gets equal gaps on both sides; for
        // example, a left of 120px gives rightMargin 120px. The listener then removes itself so
        // later layout passes do not repeat the work.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View titleLayout = toolbar.findViewById(R.id.title_layout);
                int left = titleLayout.getLeft();
                Toolbar.LayoutParams titleLayoutParams = (android.support.v7.widget.Toolbar.LayoutParams) titleLayout.getLayoutParams();
                titleLayoutParams.rightMargin = left;
                TextView mTvTitle = (TextView) findViewById(R.id.title);
                mTvTitle.setText(R.string.gift_append_title);
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView() {
        mCloseView = (ImageView) findViewById(R.id.close);
        mCloseView.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Precondition: the launcher must put an ArrayList of GiftInfo under "giftList", because
        // addAll below needs a non-null list.
        mGiftInfoList = (ArrayList<EntityProductDetail.ProductInfo.GiftInfo>) getIntent().getSerializableExtra("giftList");
        //添加分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.driver_recycleview_1px)));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mGiftAppendixRecyclerAdapter = new GiftAppendixRecyclerAdapter(this);
        // Items go into the adapter's own list before setAdapter, so the first bind already sees
        // them and no change notification is needed.
        mGiftAppendixRecyclerAdapter.getItems().addAll(mGiftInfoList);
        mRecyclerView.setAdapter(mGiftAppendixRecyclerAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the close view is registered with this listener; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.close:
                this.finish();
                break;
            default:
                break;
        }
    }

}
