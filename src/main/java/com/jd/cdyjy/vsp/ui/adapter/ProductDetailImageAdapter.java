/*
 * Feeds a ViewPager one new ImageView per image entry, fit-centred and loaded from the entry's
 * URL. The ImageView itself is the page key: instantiateItem adds it and destroyItem removes it.
 * Tapping a page opens ActivityGallery with the whole list and that page's index.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityProductDetail;
import com.jd.cdyjy.vsp.ui.activity.ActivityGallery;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 商品详情顶部的图片轮播；点击图片打开大图浏览
 */
public class ProductDetailImageAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<EntityProductDetail.ProductInfo.WareImage> mList = new ArrayList<>();

    public ProductDetailImageAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the given list itself, not a copy; a null list makes getCount return 0.
     */
    public void setList(ArrayList<EntityProductDetail.ProductInfo.WareImage> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the added view as the key, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtils.displayImage(mContext, mList.get(position).imageUrl, imageView, R.drawable.default_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityGallery.class);
                // The list goes in as a Serializable extra, so its entries must serialize.
                // position is the final page index captured when the page was built.
                intent.putExtra(ActivityGallery.EXTRA_IMAGES, mList);
                intent.putExtra(ActivityGallery.EXTRA_INDEX, position);
                mContext.startActivity(intent);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
