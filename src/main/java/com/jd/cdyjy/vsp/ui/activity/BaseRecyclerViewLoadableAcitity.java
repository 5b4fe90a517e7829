/*
 * Extends the recycler screen with a footer adapter that loads the next page automatically.
 * Scrolling down to the last row, or tapping the footer, sets footer status 2 and sends the main
 * request as a continuation. handlePage and handleMainHttpFailed then set the footer from each
 * reply. Status 2 and status 4 (set by showFooterEnd) block further automatic loads.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityBasePage;
import com.jd.cdyjy.vsp.ui.adapter.BaseRecyclerViewAdapter;
import com.jd.cdyjy.vsp.ui.adapter.RecyclerViewFooterAdapter;

public class BaseRecyclerViewLoadableAcitity extends BaseRecyclerViewActivity {

	private static final String TAG = BaseRecyclerViewLoadableAcitity.class
			.getSimpleName();

	/**
	 * Triggers only when the last attached child is at position itemCount-1 or later and its
	 * bottom is at or above the list's bottom. For example, with 20 items, a last child at
	 * position 19 whose bottom fits inside the list triggers a load.
	 */
	private boolean isLoadMoreTrigered(RecyclerView mRefreshableView) {
		int lastVisiblePosition = mRefreshableView
				.getChildPosition(mRefreshableView
						.getChildAt(mRefreshableView.getChildCount() - 1));

		return lastVisiblePosition >= 0
				&& lastVisiblePosition >= mRefreshableView.getAdapter()
						.getItemCount() - 1
				&& mRefreshableView.getChildAt(
						mRefreshableView.getChildCount() - 1).getBottom() <= mRefreshableView
						.getBottom();
	}

	protected boolean isLoadPostiveIfScrollToEnd() {
		return true;
	}

	@Override
	protected void onRecyclerViewScrolled(RecyclerView recyclerView, int dx,
			int dy) {
		super.onRecyclerViewScrolled(recyclerView, dx, dy);
		// down
		if (dy > 0 && isLoadPostiveIfScrollToEnd()
				&& isLoadMoreTrigered(recyclerView)) {
			int nowStatus = footerStatus();
			if (nowStatus != 2 && nowStatus != 4) {
				footerStatus(2);
				sendHttpRequest(getMainRequestTag(), false);
			}
		}
	}

	@Override
	protected BaseRecyclerViewAdapter initRecyclerViewAdapter(
			SparseArray<Integer> mAdapterHolderArray) {
		// The footer starts at status 1, the state showFooterNormal also sets.
		RecyclerViewFooterAdapter mAdapter = new RecyclerViewFooterAdapter(
				mAdapterHolderArray);
		mAdapter.footerSatus(1);
		return mAdapter;
	}

	private final int footerStatus() {
		RecyclerViewFooterAdapter mFooterAdapter = (RecyclerViewFooterAdapter) adapter();
		return mFooterAdapter.footerSatus();
	}

	protected final void footerStatus(int status) {
		RecyclerViewFooterAdapter mFooterAdapter = (RecyclerViewFooterAdapter) adapter();
		mFooterAdapter.footerSatus(status);
	}

	protected void showFooterNormal() {
		footerStatus(1);
	}

	protected void showFooterEnd() {
		footerStatus(4);
	}

	protected void showFooterError() {
		footerStatus(3);
	}

	@Override
	protected void handlePage(EntityBasePage page) {
		super.handlePage(page);

		// super updates the rows first, and then the footer shows whether more pages remain. An
		// unsuccessful page sets the error footer only when it is not the initial page.
		if (page.getSuccess()) {
			if (page.isInitalPage()) {
				if (page.hasMore()) {
					showFooterNormal();
				} else {
					showFooterEnd();
				}
			} else {
				if (!page.hasMore()) {
					showFooterEnd();
				} else {
					showFooterNormal();
				}
			}
		} else if (!page.isInitalPage()) {
			showFooterError();
		}
	}

	@Override
	protected void handleMainHttpFailed(EntityBase entityBase, Exception e) {
		super.handleMainHttpFailed(entityBase, e);

		// With no rows there is no footer to show; the base class shows the error view instead.
		if (adapterItemCount() > 0) {
			showFooterError();
		}
	}

	@Override
	protected boolean handleClick(View v, int id) {
		boolean handled = true;
		switch (id) {
		case R.id.divFooter:
			int mNowStatus = footerStatus();
			// Tapping the footer retries only from status 3 (error) or status 1 (normal). Status 2
			// means a request is already pending, and status 4 means there are no more pages.
			if (mNowStatus == 3 || mNowStatus == 1) {
				footerStatus(2);
				sendHttpRequest(getMainRequestTag(), false);
			}
			break;

		default:
			handled = super.handleClick(v, id);
			break;
		}
		return handled;
	}
}
