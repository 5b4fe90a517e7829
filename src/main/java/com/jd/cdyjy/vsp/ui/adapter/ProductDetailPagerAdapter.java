/*
 * Supplies the two product pages to a ViewPager and relays the product fragment's page-switch
 * callback to whichever listener is set here. Page count and titles both come from TITLES, so
 * index 0 is the product page and 1 is the spec page.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jd.cdyjy.vsp.ui.fragment.ProductDetailFragment;
import com.jd.cdyjy.vsp.ui.fragment.ProductSpecFragment;

/**
 * 商品详情的两页：商品（ProductDetailFragment）与详情（ProductSpecFragment）
 */
public class ProductDetailPagerAdapter extends FragmentPagerAdapter {

    public interface SwithPagerListener {
        void onSwithPagerListener(int position);
    }

    private static final String[] TITLES = {"商品", "详情"};

    private SwithPagerListener mListener;

    public ProductDetailPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setOnSwithPagerListner(SwithPagerListener listener) {
        mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // Only position 0 gets the relay; every other position builds the spec fragment.
        if (position == 0) {
            ProductDetailFragment fragment = ProductDetailFragment.newInstance();
            // The product page reports which of its two layouts is showing.
            fragment.setOnSwithPagerListner(new ProductDetailFragment.SwithPagerListener() {
                @Override
                public void onSwithPagerListener(int pagePosition) {
                    // mListener is read when the callback fires, so a listener set after the
                    // fragment was created is still reached. With none set, the event is dropped.
                    if (mListener != null) {
                        mListener.onSwithPagerListener(pagePosition);
                    }
                }
            });
            return fragment;
        }
        return ProductSpecFragment.newInstance();
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
