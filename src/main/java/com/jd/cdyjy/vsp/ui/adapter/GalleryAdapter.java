/*
 * Pages through a product's images at full size. instantiateItem makes one ImageView for each page
 * and destroyItem removes it.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 大图浏览的图片页
 */
public class GalleryAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * Starts empty. setData may set it to null, which getCount reads as zero pages.
     */
    private ArrayList<EntityProductDetail.ProductInfo.WareImage> mData = new ArrayList<>();

    /** Keeps the context only: it may be an activity that is not set up yet. */
    public GalleryAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<EntityProductDetail.ProductInfo.WareImage> data) {
        // The caller's list itself is kept, and notifyDataSetChanged makes the pager count the
        // pages again.
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every page gets a new ImageView; no view is reused between pages.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtils.displayImage(mContext, mData.get(position).imageUrl, imageView, R.drawable.default_image);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView from instantiateItem, so it is removed from the container
        // directly.
        container.removeView((View) object);
    }
}
