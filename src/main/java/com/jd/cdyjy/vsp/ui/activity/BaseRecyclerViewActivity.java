/*
 * A base screen that shows a pull-to-refresh RecyclerView driven by the activity's main request.
 * During initViews, subclasses fill the holder-type map and then build the adapter from that same
 * map. Pulling down resends the main request as a refresh, and pulling up resends it as a
 * continuation. Replies arrive in handleMainHttpSuccess, which sends page entities to handlePage
 * and all other entities to handleSingle. The loading dialog and the error view both depend on
 * whether the adapter already holds rows.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequestGetPage;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityBasePage;
import com.jd.cdyjy.vsp.ui.adapter.BaseRecyclerViewAdapter;
import com.jd.cdyjy.vsp.ui.adapter.holder.BaseHolderBean;
import com.jd.cdyjy.vsp.ui.widget.RecyclerViewDivider;

import java.util.List;

public class BaseRecyclerViewActivity extends BaseDataActivity implements
		PullToRefreshBase.OnRefreshListener2, IContext {

	private static final String TAG = BaseRecyclerViewActivity.class
			.getSimpleName();

	private PullToRefreshRecyclerView mPullToRefreshRecyclerView;

	private RecyclerView.OnScrollListener mRecyclerViewScrollListener;

	/**
	 * Holder-type map with an initial capacity of 2, shared with the subclass hooks.
	 * initHolderTypeViewMap fills it before initRecyclerViewAdapter receives it.
	 */
	private SparseArray<Integer> mAdapterHolderArray = new SparseArray<Integer>(
			2);

	private BaseRecyclerViewAdapter mAdapter;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_recylerview;
	}

	@Override
	public View.OnClickListener getOnClickListener() {
		return this;
	}

	@Override
	public View.OnLongClickListener getOnLongClickListener() {
		return this;
	}

	@Override
	protected void initViews() {
		super.initViews();

		mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.message_recyclerview);

		// The order matters: the pull view must exist before its refreshable view is used, and the
		// map must be filled before the adapter is built from it.
		initPullRefreshView();
		initHolderTypeViewMap(mAdapterHolderArray);
		initRecyclerView(mPullToRefreshRecyclerView.getRefreshableView());
	}

	protected void initPullRefreshView() {
		mPullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshRecyclerView.setOnRefreshListener(this);
	}

	/**
	 * Empty hook: subclasses put their holder types into the map passed in here.
	 */
	protected void initHolderTypeViewMap(
			SparseArray<Integer> mAdapterHolderArray) {

	}

	/**
	 * Returns null by default, and a null adapter leaves the list without data. Subclasses that
	 * call handlePage must return a real adapter, because handlePage uses it without a null check.
	 */
	protected BaseRecyclerViewAdapter initRecyclerViewAdapter(
			SparseArray<Integer> mAdapterHolderArray) {
		return null;
	}

	protected BaseRecyclerViewAdapter adapter() {
		return mAdapter;
	}

	protected int adapterItemCount() {
		// A missing adapter counts as 0 rows, which keeps the dialog and error decisions working
		// before an adapter exists.
		return mAdapter == null ? 0 : mAdapter.getItemCount();
	}

	protected void initRecyclerView(RecyclerView recyclerView) {
		mAdapter = initRecyclerViewAdapter(mAdapterHolderArray);
		if (mAdapter != null) {
			// The adapter is given this activity as context before it is attached, and the
			// activity also supplies click and long-click listeners.
			mAdapter.registerContext(this);
			recyclerView.setAdapter(mAdapter);
		}
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		initRecyclerViewItemDecoration(recyclerView);

		// The null check adds the scroll listener only once, even if initRecyclerView runs again.
		// releseResource clears the field again on destroy.
		if (mRecyclerViewScrollListener == null) {
			mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);

					onRecyclerViewScrolled(recyclerView, dx, dy);
				}
			};
			recyclerView.addOnScrollListener(mRecyclerViewScrollListener);
		}
	}

	protected void initRecyclerViewItemDecoration(RecyclerView recyclerView) {
		recyclerView.addItemDecoration(RecyclerViewDivider.RecyclerViewDividerBuilder.builder()
				.buildDefault());
	}

	protected void onRecyclerViewScrolled(RecyclerView recyclerView, int dx,
			int dy) {

	}

	/**
	 * Does nothing when no adapter has been created.
	 */
	protected final void notifyDateChangedAtPostion(int postion) {
		if (mAdapter != null) {
			mAdapter.notifyItemChanged(postion);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// true marks a refresh; onPullUpToRefresh below sends false for the next page.
		sendHttpRequest(getMainRequestTag(), true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendHttpRequest(getMainRequestTag(), false);
	}

	/**
	 * Skips the blocking dialog when refreshing the main request over a list that already has
	 * rows, since the pull indicator shows progress; a missing adapter counts as an empty
	 * list.
	 */
	@Override
	protected boolean isShowLoadingDialog(final int reqTag,
			final boolean refresh, final BaseRequest req) {
		return (!(refresh && (reqTag == getMainRequestTag()) &&
				adapterItemCount() > 0)) && super.isShowLoadingDialog(reqTag, refresh, req);
	}

	protected void showRefreshing() {
		mPullToRefreshRecyclerView.setRefreshing(true);
	}

	protected void showRefreshCompleted() {
		mPullToRefreshRecyclerView.onRefreshComplete();
	}

	@Override
	protected boolean isShowErrorIfRuqestFail(final int reqTag,
			final EntityBase entityBase, final Exception e) {
		// The error view appears only for a failed main request over an empty list. When rows are
		// already shown, they stay visible.
		return (reqTag == getMainRequestTag()) && (adapterItemCount() == 0);
	}

	protected void handlePage(EntityBasePage page) {
		BaseRequest req = getRequestByReqTag(getMainRequestTag());
		if (req instanceof BaseRequestGetPage) {
			BaseRequestGetPage reqPage = (BaseRequestGetPage) req;
			reqPage.resetPageNowAndPageTotal(reqPage.getPageNow(),
					reqPage.getPageTotal());
		}
		// An initial page replaces the adapter's data, or clears it and shows the no-data state
		// when the page is empty. Any later page is appended with addData.
		if (page.isInitalPage()) {
			if (page.isContentEmpty()) {
				mAdapter.clear();
				showNoDate();
			} else {
				@SuppressWarnings("rawtypes")
				List<BaseHolderBean> mPage = page.getContentList();
				mAdapter.setData(mPage);
				showRefreshCompleted();
			}
		} else {
			@SuppressWarnings("rawtypes")
			List<BaseHolderBean> mPage = page.getContentList();
			mAdapter.addData(mPage);
			showRefreshCompleted();
		}

	}

	protected void handleSingle(EntityBase single) {
		showRefreshCompleted();
	}

	/**
	 * super runs first, then the reply is routed by type: an EntityBasePage goes to handlePage and
	 * anything else goes to handleSingle.
	 */
	@Override
	protected void handleMainHttpSuccess(EntityBase entityBase) {
		super.handleMainHttpSuccess(entityBase);

		if (entityBase instanceof EntityBasePage) {
			EntityBasePage page = (EntityBasePage) entityBase;
			handlePage(page);
		} else {
			handleSingle(entityBase);
		}
	}

	@Override
	protected void handleMainHttpFailed(EntityBase entityBase, Exception e) {
		super.handleMainHttpFailed(entityBase, e);
		// The pull indicator is stopped on every failure. For a paged main request,
		// resetPageToLastSuccess is also called; other request types are left unchanged.
		showRefreshCompleted();

		BaseRequest req = getRequestByReqTag(getMainRequestTag());
		if (req instanceof BaseRequestGetPage) {
			BaseRequestGetPage reqPage = (BaseRequestGetPage) req;
			(reqPage).resetPageToLastSuccess();
		}
	}

	@Override
	protected boolean handleToolBarRightClick(View target) {
		onBackPressed();

		return super.handleToolBarRightClick(target);
	}

	@Override
	protected boolean handleClick(View v, int id) {
		boolean handled = true;
		switch (id) {
		// The reload action resends the main request as a refresh. Any other id falls through to
		// super, and the result super returns is the one reported.
		case R.id.action_reload:
			sendHttpRequest(getMainRequestTag(), true);
			break;
		default:
			handled = super.handleClick(v, id);
			break;
		}
		return handled;
	}

	protected void releseResource() {
		if (mPullToRefreshRecyclerView != null) {
			mPullToRefreshRecyclerView.getRefreshableView()
					.removeOnScrollListener(mRecyclerViewScrollListener);
		}

		if (mAdapter != null) {
			mAdapter.releaseResource();
		}

		mRecyclerViewScrollListener = null;
	}

	@Override
	protected void onDestroy() {
		// Resources are released before super.onDestroy, which detaches the scroll listener and
		// lets the adapter free its own resources.
		releseResource();
		super.onDestroy();
	}
}
