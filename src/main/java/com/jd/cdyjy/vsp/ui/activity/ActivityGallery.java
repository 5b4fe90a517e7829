/*
 * Shows product images full screen in a pager with a dot indicator, under a toolbar with an empty
 * title. A caller puts an ArrayList of WareImage under EXTRA_IMAGES, and may put a start index
 * under EXTRA_INDEX. initView connects the pager to its indicator, gives the list to the adapter
 * and then moves to the chosen page.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.ui.adapter.GalleryAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class ActivityGallery extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_IMAGES = "images";

    private ViewPager mPager;
    private CirclePageIndicator mPageIndicator;

    /**
     * Created when the activity object is built, before onCreate runs.
     */
    private GalleryAdapter mAdapter = new GalleryAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_gallery);
        initToolbar();
        initView();
    }

    @SuppressWarnings("all")
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setBackgroundResource(android.R.color.white);

        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);

        // Same one-time title centering as the other screens: the right margin copies the title
        // view's left offset, and the title text is cleared.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar tool = (Toolbar) findViewById(R.id.toolbar);
                View view = tool.findViewById(R.id.title_layout);
                int x = view.getLeft();
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) view.getLayoutParams();
                lp.rightMargin = x;

                TextView textView = (TextView) findViewById(R.id.title);
                textView.setText("");

                tool.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void initView(){
        mPager = (ViewPager) findViewById(R.id.viewPager);
        mPager.setAdapter(mAdapter);
        mPageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        mPageIndicator.setViewPager(mPager);

        // The list must be present and non-null, because its size is read two lines below.
        ArrayList<EntityProductDetail.ProductInfo.WareImage> images = (ArrayList<EntityProductDetail.ProductInfo.WareImage>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        // Data is set before setCurrentItem so the pager has pages to move to.
        mAdapter.setData(images);
        // The index is clamped to the valid range: 7 with 3 images gives min(7, 2) = 2, and -3
        // gives 0; an empty list gives min(i, -1) = -1, which max raises to 0.
        mPager.setCurrentItem(Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_INDEX, 0), images.size() - 1)));
    }

    @Override
    public void onClick(View v) {

    }
}
