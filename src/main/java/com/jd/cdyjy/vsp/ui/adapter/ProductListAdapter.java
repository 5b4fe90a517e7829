/*
 * Binds product search results into list rows built from item_product_list, using the same flow as
 * the grid adapter but without resizing the image. createViewHolder hands out a VHClassification
 * whose setupViewItem finds the row's views once. Its fillViewItem then writes a WareInfo into
 * those views: the image, stock text or badge, a struck-through list price, a sale price with
 * sized parts, the name, text colors and the promotion mark. fillViewItem depends on the fields
 * setupViewItem assigns, so the two must run in that order for each row view.
 */
package com.jd.cdyjy.vsp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntitySearchResult;
import com.jd.cdyjy.vsp.utils.ImageLoaderUtils;
import com.jd.cdyjy.vsp.utils.StringUtils;

public class ProductListAdapter extends VHAdapter {
	private Context mContext;
	private static final String TAG = ProductListAdapter.class.getSimpleName();
	
    public ProductListAdapter(Activity context) {
		super(context);
		mContext = context;
	}
    
    @Override
	protected View createItemView(int position, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// The row is inflated with the parent but not attached, so the list parent's layout params
		// apply when the row is added.
		View convertView = inflater.inflate(R.layout.item_product_list, parent, false);
		return convertView;
	}
    
	@Override
	protected VH createViewHolder(int viewType) {
		VH vh = new VHClassification();		
		return vh;
    }

    public class VHClassification extends VH{

   	/**
   	 * These views are found once in setupViewItem and rewritten on every fillViewItem call.
   	 */
   	private ImageView  mProductImage;
    private ImageView mStockImage;
    private TextView mStockNumber;
    private TextView mName;
    private TextView mOriginalPrice;
   	  private View mOriginalPriceLayout;
    private TextView mPricePrefix;
    private TextView mPrice;
   	  private View mPriceLayout;
    private ImageView mPromotion;

   	  
   	 public VHClassification() {
   		super();
        }

   	 
   	 @Override  
	     public void setupViewItem(View convertView, int position){  
   		 
   		mProductImage = (ImageView)convertView.findViewById(R.id.product_image);
   	    mStockImage = (ImageView)convertView.findViewById(R.id.product_out_of_stock);
   	    mStockNumber = (TextView)convertView.findViewById(R.id.product_stock);
   	    mName = (TextView)convertView.findViewById(R.id.product_name);
   	    mOriginalPrice = (TextView)convertView.findViewById(R.id.original_price);
   		  mOriginalPriceLayout = convertView.findViewById(R.id.original_price_layout);
   	    mPricePrefix = (TextView)convertView.findViewById(R.id.real_price_prefix);
   	    mPrice = (TextView)convertView.findViewById(R.id.real_price);
   		  mPriceLayout = convertView.findViewById(R.id.real_price_layout);
   	    mPromotion = (ImageView)convertView.findViewById(R.id.product_promotion_indicatior);
   	    // The promotion mark starts hidden; each fillViewItem call sets it again from
   	    // isShowPromotion.
   	    mPromotion.setVisibility(View.GONE);

   	    }  
   	   
   	 
   	 
   	 @Override  
	     public void fillViewItem(Object data, int position){  

   		// The cast requires a WareInfo; any other object throws ClassCastException.
   		EntitySearchResult.SearchInfo.WareInfo skuInfo = (EntitySearchResult.SearchInfo.WareInfo)data;
   		ImageLoaderUtils.displayImage(mContext, skuInfo.wareImage, 
   				mProductImage, R.drawable.default_image);
	    
   		if (skuInfo.stockStatus == 33
   				|| skuInfo.stockStatus == 39
   				|| skuInfo.stockStatus == 40){
   			// A count is shown only in the range 1 to 50: stockNum 1 or 50 shows
   			// tips_stock_number, while 0 or 51 hides both views.
   			if (skuInfo.stockNum < 51
   					&& skuInfo.stockNum > 0){
	   			mStockNumber.setText(String.format(mContext.getResources().getString(R.string.tips_stock_number), 
	   					String.valueOf(skuInfo.stockNum)));
	   			mStockNumber.setVisibility(View.VISIBLE);
	   			mStockImage.setVisibility(View.GONE);
   			}else{
   				mStockNumber.setVisibility(View.GONE);
   				mStockImage.setVisibility(View.GONE);
   			}
   		}else{
   			// Statuses other than the ones checked here hide both indicators.
   			if (skuInfo.stockStatus == 36){
   				mStockImage.setVisibility(View.GONE);
   				// Status 36 shows the tips_sku_book text in the stock-number view instead of a
   				// count.
   				mStockNumber.setText(R.string.tips_sku_book);
   				mStockNumber.setVisibility(View.VISIBLE);
   			}else if (skuInfo.stockStatus == 34){
   				mStockImage.setImageResource(R.drawable.soldout_image);
           	    mStockImage.setVisibility(View.VISIBLE);
           	 	mStockNumber.setVisibility(View.GONE);   			
   			}else{
   				mStockImage.setVisibility(View.GONE);
   				mStockNumber.setVisibility(View.GONE);
   			}
	   	}
   		// This check follows the status branch and may undo it. saleState 0 shows
   		// restriction_image even where the branch hid the image, but it leaves any stock text
   		// visible. Status 34 is left out so that soldout_image remains.
   		if (skuInfo.saleState == 0 
   				&& skuInfo.stockStatus != 34){
   			mStockImage.setImageResource(R.drawable.restriction_image);
   			mStockImage.setVisibility(View.VISIBLE);
   		}
   		
	    	
   		if (skuInfo.jdPrice != null){
	  		// The list price needs a value that StringUtils.isDecimal accepts; null and
	  		// non-decimal values fall back to no_price.
	  		if (StringUtils.isDecimal(skuInfo.jdPrice)){
	  			mOriginalPriceLayout.setVisibility(View.VISIBLE);
	  			mOriginalPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
	  		mOriginalPrice.setText(String.format(mContext.getString(R.string.symbol_money), skuInfo.jdPrice));
	  		}else{
	  			mOriginalPrice.setText(R.string.no_price);
	  		}
   		}else{
   			mOriginalPrice.setText(R.string.no_price);
   		}
   		if (skuInfo.price != null){
	    		SpannableStringBuilder str = new SpannableStringBuilder(
	    				String.format(mContext.getString(R.string.symbol_money), skuInfo.price));  
	    		// This is the dot position in the unformatted price. Adding 1 below maps it into
	    		// the formatted text, which holds only if symbol_money adds a single leading
	    		// character.
	    		int dotsize = skuInfo.price.indexOf(mContext.getString(R.string.symbol_dot));
	    		if (dotsize != -1){
		    		// For example, with price "8.99" dotsize is 1, so position 0 gets 10sp,
		    		// position 1 ("8") gets 15sp and position 2 onward (".99") gets 10sp. Without
		    		// a dot, no size spans are added.
		    		str.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		str.setSpan(new AbsoluteSizeSpan(15, true), 1, dotsize + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		str.setSpan(new AbsoluteSizeSpan(10, true), dotsize + 1, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		}
	    		mPriceLayout.setVisibility(View.VISIBLE);
	    		mPrice.setText(str);
	    	}else{
	    		mPrice.setText(R.string.no_price);
	    	}
    	    mName.setText(skuInfo.skuName);
    	    // Only a status-34 row with its stock image shown gets the muted colors; every other
    	    // row gets the normal ones. Both branches set all four views, so recycled rows carry
    	    // no old color.
    	    if (mStockImage.getVisibility() == View.VISIBLE && skuInfo.stockStatus == 34){
    			mName.setTextColor(mContext.getResources().getColor(R.color.colorTextLightBlack));
    			mOriginalPrice.setTextColor(mContext.getResources().getColor(R.color.colorLineDarkGray));
    			mPrice.setTextColor(mContext.getResources().getColor(R.color.colorTextLightBlack));
    			mPricePrefix.setTextColor(mContext.getResources().getColor(R.color.colorTextLightBlack));
    	    }else{
    			mName.setTextColor(mContext.getResources().getColor(R.color.colorTextDarkBlack));
    			mOriginalPrice.setTextColor(mContext.getResources().getColor(R.color.colorLineDarkGray));
    			mPrice.setTextColor(mContext.getResources().getColor(R.color.colorTextMediumOrange));
    			mPricePrefix.setTextColor(mContext.getResources().getColor(R.color.colorTextDarkBlack));
    	    }
	    if (skuInfo.isShowPromotion){
	    	mPromotion.setVisibility(View.VISIBLE);
	    }else{
	    	mPromotion.setVisibility(View.GONE);      	
	    }

        }  
        }
}
