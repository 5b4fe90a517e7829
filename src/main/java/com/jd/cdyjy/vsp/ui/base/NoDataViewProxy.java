/*
 * Swaps an empty-result placeholder in and out of a host container inside an activity's window.
 * The container is found by id in the decor view, R.id.container unless setParentView names
 * another. showNoDataView takes out the container's child at index 0, keeps it, and puts a
 * NoDataLayout in that slot; dismissNoDataView puts the kept child back. The image, text and
 * button fields are filled in by showNoDataView, so the setters that use them need a show call
 * first.
 */
package com.jd.cdyjy.vsp.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.widget.NoDataLayout;
import com.jd.cdyjy.vsp.utils.ImageViewUtils;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.TextViewUtils;
import com.jd.cdyjy.vsp.utils.ViewUtils;

public class NoDataViewProxy {

	private View mParentView;
	private View mContentView;
	private View mNoDataView;
	private ViewGroup mViewGroup;
	private Activity mContext;
    /**
     * 0 means the default R.id.container; it is still 0 in the constructor, so the default is used
     * until setParentView is called.
     */
    private int mResId = 0;

	private ImageView mImage;
	private TextView mText;
	private Button mButton;

	public NoDataViewProxy(Activity context) {
		mContext = context;
		mViewGroup = (ViewGroup) mContext.getWindow().getDecorView();
		mNoDataView = new NoDataLayout(mContext);
		if(mResId == 0){
			mParentView = mViewGroup.findViewById(R.id.container);
		}else {
			mParentView = mViewGroup.findViewById(mResId);
		}
	}

	public void setParentView(int resId) {
		// Negative ids are logged and ignored, and 0 switches back to the default container. The
		// placeholder is not moved, so pick the parent before showing it.
		if (resId < 0) {
			LogUtils.e(NoDataViewProxy.class.getSimpleName(), "incorrect resource id: " + resId);
		} else {
			mResId = resId;
			if(mResId == 0){
				mParentView = mViewGroup.findViewById(R.id.container);
			}else {
				mParentView = mViewGroup.findViewById(mResId);
			}
		}
	}

	public void showNoDataView() {
		// Only the first child is swapped: for a container holding a list at index 0 and a footer
		// at index 1, the NoDataLayout ends up at 0 and the footer stays at 1.
		View view = ((ViewGroup) mParentView).getChildAt(0);
		// When the placeholder is already at index 0, nothing changes, so the saved content view
		// is not overwritten by the placeholder itself.
		if (!(view instanceof NoDataLayout)) {
			mContentView = view;
			((ViewGroup) mParentView).removeView(mContentView);
			((ViewGroup) mParentView).addView(mNoDataView, 0);
			mImage = (ImageView) mNoDataView.findViewById(R.id.no_data_image);
			mText = (TextView) mNoDataView.findViewById(R.id.no_data_text);
			mButton = (Button) mNoDataView.findViewById(R.id.action_reload);
			// The reload button starts hidden on each fresh show.
			mButton.setVisibility(View.GONE);
		}
	}

	public void showNoDateViewWithTips(CharSequence tips, int imageId, boolean isShowReload) {
		this.showNoDateViewWithTipsAndHorizontalPadding(0, tips, imageId, isShowReload);
	}
    /**显示无数据视图，提示文字左右使用给定的内边距*/
	public void showNoDateViewWithTipsAndHorizontalPadding(int horizontalPadding, CharSequence tips, int imageId, boolean isShowReload) {
		this.showNoDataView();
		if (this.mText != null) {
			this.mText.setPadding(horizontalPadding, 0, horizontalPadding, 0);
		}
		// R.drawable.no_data and R.string.tips_no_result are passed as fallbacks for the given
		// image and tips.
		ImageViewUtils.setImageViewVisibleIfPossiable(this.mImage, imageId, R.drawable.no_data);
		TextViewUtils.setTextViewVisibleIfPossiable(this.mText, tips, R.string.tips_no_result);
		ViewUtils.setViewVisible(this.mButton, isShowReload ? View.VISIBLE : View.GONE);
	}

	public void setBackGroundColor(int color) {
		if (mNoDataView != null) {
			mNoDataView.setBackgroundColor(color);
		}
	}

	public void dismissNoDataView() {
		// mContentView is non-null only while this proxy's placeholder is in place, so a second
		// dismiss does nothing.
		if (mContentView != null) {
			((ViewGroup) mParentView).removeViewAt(0);
			((ViewGroup) mParentView).addView(mContentView, 0);
			mContentView = null;
		}
	}

	public boolean isViewShow() {
		// Looks at the container itself, so any NoDataLayout at index 0 counts as shown.
		return ((ViewGroup) mParentView).getChildAt(0) instanceof NoDataLayout;
	}

	public void setImage(int resId) {
		mImage.setImageResource(resId);
	}

	public void setImageVisibility(int visibility) {
		mImage.setVisibility(visibility);
	}

	public void setText(int resId) {
		mText.setText(resId);
	}

	public void setTextVisibility(int visibility) {
		mText.setVisibility(visibility);
	}

	public void setReloadVisibility(int visibility) {
		mButton.setVisibility(visibility);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mButton.setOnClickListener(listener);
	}
}
