/*
 * Does the same index-0 swap as NoDataViewProxy, for the offline state. The NoNetworkLayout and
 * its image, text and reload button are built once in the constructor. showNoNetworkView parks the
 * container's first child and puts the layout in its place, and dismissNoNetworkView restores that
 * child. Because the child views are found up front, the setters work before the layout is ever
 * shown.
 */
package com.jd.cdyjy.vsp.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.widget.NoNetworkLayout;
import com.jd.cdyjy.vsp.utils.LogUtils;

public class NoNetworkViewProxy {

	private View mParent;
	private View mContentView;
	private View mNoNetworkLayout;
	private ViewGroup mViewGroup;
	private Activity mContext;
	private int mResId = 0;

	private ImageView mImage;
	private TextView mText;
	private Button mButton;

	public NoNetworkViewProxy(Activity context) {
		mContext = context;
		mNoNetworkLayout = new NoNetworkLayout(mContext);
		mImage = (ImageView) mNoNetworkLayout.findViewById(R.id.no_network_image);
		mText = (TextView) mNoNetworkLayout.findViewById(R.id.no_network_text);
		mButton = (Button) mNoNetworkLayout.findViewById(R.id.action_reload);
		// Hidden by default; callers reveal it with setReloadVisibility.
		mButton.setVisibility(View.GONE);
		mViewGroup = (ViewGroup) mContext.getWindow().getDecorView();
		// mResId is still 0 here, so the default container is used until setParentView is called.
		if (mResId == 0) {
			mParent = mViewGroup.findViewById(R.id.container);
		} else {
			mParent = mViewGroup.findViewById(mResId);
		}
	}

	public void setParentView(int resId) {
		if (resId < 0) {
			LogUtils.e(NoDataViewProxy.class.getSimpleName(), "incorrect resource id: " + resId);
		} else {
			mResId = resId;
			if (mResId == 0) {
				mParent = mViewGroup.findViewById(R.id.container);
			} else {
				mParent = mViewGroup.findViewById(mResId);
			}
		}
	}

	/**
	 * Returns 0 while the default container is in use.
	 */
	public int getParentResourceId() {
		return mResId;
	}

	public void showNoNetworkView() {
		View view = ((ViewGroup) mParent).getChildAt(0);
		// A no-network layout already at index 0 leaves everything as it is, which keeps the saved
		// content view.
		if (!(view instanceof NoNetworkLayout)) {
			View noNetworkLayout = mNoNetworkLayout;
			mContentView = view;
			((ViewGroup) mParent).removeView(mContentView);
			((ViewGroup) mParent).addView(noNetworkLayout, 0);
		}
	}

	public void dismissNoNetworkView() {
		// Reinserts the content at index 0, the slot it was taken from; with no saved view nothing
		// is removed.
		if (mContentView != null) {
			((ViewGroup) mParent).removeViewAt(0);
			((ViewGroup) mParent).addView(mContentView, 0);
			mContentView = null;
		}
	}

	public boolean isViewShow() {
		return ((ViewGroup) mParent).getChildAt(0) instanceof NoNetworkLayout;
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
