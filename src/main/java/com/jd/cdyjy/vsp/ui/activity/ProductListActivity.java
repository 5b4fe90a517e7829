/*
 * Shows product search results for a keyword or a category passed in the launching intent,
 * fetching them one page at a time and showing the same items in a list and a grid, only one of
 * which is visible at a time. initData copies the intent into mSearchContent and calls search,
 * which picks the keyword or category request. Each request's callback posts its result or its
 * IOException to EventBus, where onSearchEvent or onExceptionEvent handle it on the main thread.
 * Those handlers and the scroll listeners share mCurrentPage, mIsRequesting and mSearchResult: a
 * scroll near the end raises the page and searches, and a failed page lowers it again. The sort
 * buttons reset to page 1 and search again.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.SearchRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntitySearchResult;
import com.jd.cdyjy.vsp.ui.adapter.ProductGridAdapter;
import com.jd.cdyjy.vsp.ui.adapter.ProductListAdapter;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品搜索页面
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Log TAG
     */
    private static final String TAG = ProductListActivity.class.getSimpleName();


    /**
     * 关键字搜索
     */
    public static int SEARCH_TYPE_KEYWORD = 1;

    /**
     * 类目搜索
     */
    public static int SEARCH_TYPE_CATEGORY = 2;

    /**
     * 单页显示商品个数
     */
    private static final int PAGE_SIZE = 20;

    /**
     * 排序方式：类型
     */
    private static final int SORT_NO_RULE = 0;     // 综合排序

    /**
     * 排序方式：策略
     */
    private static final int SORT_TACTICS_UP = 2;                // 价格升序
    private static final int SORT_TACTICS_DOWN = 3;             // 价格降序

    /**
     * 商品来源页面，当前页面的来源页面：1：搜索，2：分类
     */
    private int mCurrentSourceType = SEARCH_TYPE_KEYWORD;

    /**
     * 当前页
     */
    private int mCurrentPage = 1;

    /**
     * 排序后提交的搜索内容
     */
    private SearchContent mSearchContent = new SearchContent();

    /**
     * 请求中，当前搜索内容正在检索服务器
     */
    private boolean mIsRequesting = false;

    /**
     * 当前页签显示界面, 默认为列表模式第1页
     */
    private int mPageIndicator = 1;

    /**
     * 标题栏
     */
    private Toolbar mToolbarView;

    /**
     * 综合排序布局
     */
    private LinearLayout mDefaultSortLayout;

    /**
     * Label of the default-sort button; onClick turns it orange when default order is active and
     * light black when a price order is active.
     */
    private TextView mDefaultSort;

    /**
     * Icon beside mDefaultSort, switched between its selected and unselected drawables together
     * with the label.
     */
    private ImageView mDefaultSortImage;

    /**
     * 索引显示框
     */
    private RelativeLayout mIndicatorContener;

    /**
     * 列表页签
     */
    private TextView mListViewPageIndicatorView;

    /**
     * 网格页签
     */
    private TextView mGridViewPageIndicatorView;

    /**
     * 回到顶部按钮
     */
    private View mBackTopView;

    /**
     * 网络状态栏
     */
    private View mNoNetWorkTips;

    /**
     * 价格布局
     */
    private LinearLayout mSortTacticsView;

    /**
     * 网格布局
     */
    private LinearLayout mGridViewContainer;

    /**
     * 价格排序标识
     */
    private ImageView mSortTacticsImageView;

    /**
     * 价格排序文字显示
     */
    private TextView mSortTacticsTextView;

    /**
     * 搜索布局：列表、网格模式显示切换
     */
    private ImageView mSwitchTypeView;

    /**
     * 搜索布局：回主页、购物车
     */
    private View mSwitchHome, mSwitchShoppingCart;

    /**
     * 脚布局：加载更多
     */
    private View mListFootView, mGridFootView;

    /**
     * 列表
     */
    private ListView mListView;

    /**
     * 列表适配器
     */
    private ProductListAdapter mListAdapter;

    /**
     * 网格
     */
    private GridView mGridView;

    /**
     * 网格适配器
     */
    private ProductGridAdapter mGridAdapter;

    /**
     * 列表脚显示
     */
    private View mListFooterPbView, mListFooterNoDataView;

    /**
     * 网格脚显示
     */
    private View mGridFooterPbView, mGridFooterNoDataView;

    /**
     * 网络状态栏重新加载单击事件
     */
    private NetworkReloadClickListener mReloadListener = new NetworkReloadClickListener();

    /**
     * 搜索结果
     */
    private EntitySearchResult mSearchResult;

    /**
     * Builds the screen, hooks it to EventBus and starts the first search if the permission check
     * in initData passes.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContainer( R.layout.activity_product_list );
        // Registration must come before initData, because the request callbacks deliver their
        // results only as EventBus events; onDestroy unregisters.
        EventBus.getDefault().register( this );
        // The empty-result and offline proxies are inherited from BaseActivity; both are pointed
        // at product_layout so their overlays appear inside it.
        mNoDataViewProxy.setParentView( R.id.product_layout );
        mNoNetworkViewProxy.setParentView( R.id.product_layout );
        // Order matters: the toolbar must exist before initData, since the request methods write
        // into its search_text view, and initView must run before it, since the result handlers
        // use the adapters and footers.
        initToolbar();
        initView();
        initData();
    }

    private void initToolbar()
    {
        mToolbarView = (Toolbar) findViewById( R.id.toolbar );
        mToolbarView.setBackgroundResource( android.R.color.white );
        // Inflates the search title straight into the toolbar (attachToRoot true); this supplies
        // the search_text view that is read below and later written by the request methods.
        LayoutInflater.from( this ).inflate( R.layout.layout_search_title, mToolbarView, true );
        mToolbarView.setNavigationIcon( R.drawable.selector_back_arrow );
        mToolbarView.setNavigationOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                ProductListActivity.this.onBackPressed();
            }
        } );
        // Declared final so the anonymous click listener can read the text shown at the moment of
        // the click.
        final TextView searchText = (TextView) mToolbarView.findViewById( R.id.search_text );
        searchText.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Opens the search screen, prefilled with the shown text only when it is
                // non-empty.
                Intent intent = new Intent( ProductListActivity.this, SearchActivity.class );
                String keyword = searchText.getText().toString();
                if ( !TextUtils.isEmpty( keyword ) )
                {
                    intent.putExtra( "keyword", keyword );
                }
                startActivity( intent );
                // Finishing removes this result screen from the back stack, so a new search
                // replaces it instead of stacking on top of it.
                finish();
            }
        } );
    }

    /**
     * 初始化列表、网格视图
     */
    private void initView()
    {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById( R.id.drawer_layout );
        // Locking the drawer closed stops it from being opened by a swipe on this screen.
        mDrawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );

        // 初始化排序布局和排序类型布局
        mDefaultSortLayout = (LinearLayout) findViewById( R.id.action_sort_type );
        // Every button wired with this in initView is handled by the activity's own onClick, which
        // dispatches on the view id.
        mDefaultSortLayout.setOnClickListener( this );
        mDefaultSort = (TextView) findViewById( R.id.default_sort );
        mDefaultSortImage = (ImageView) findViewById( R.id.default_sort_image );

        // 索引框
        mIndicatorContener = (RelativeLayout) findViewById( R.id.view_indicator_contener );
        mListViewPageIndicatorView = (TextView) findViewById( R.id.list_view_indicator );
        // The list indicator starts visible and the grid one hidden, matching list mode as the
        // initial display.
        mListViewPageIndicatorView.setVisibility( View.VISIBLE );
        mGridViewPageIndicatorView = (TextView) findViewById( R.id.grid_view_indicator );
        mGridViewPageIndicatorView.setVisibility( View.GONE );

        mBackTopView = findViewById( R.id.action_back_top ); // 顶部返回视图
        mBackTopView.setOnClickListener( this );
        mNoNetWorkTips = findViewById( R.id.network_status );
        // The tips bar stays hidden here; offline state is shown through mNoNetworkViewProxy
        // instead.
        mNoNetWorkTips.setVisibility( View.GONE );

        // 初始化综合排序布局、价格排序布局
        mSortTacticsView = (LinearLayout) findViewById( R.id.action_sort_tactics );
        mSortTacticsImageView = (ImageView) mSortTacticsView.findViewById( R.id.sort_tactics_image );
        mSortTacticsTextView = (TextView) mSortTacticsView.findViewById( R.id.sort_tactics_text );
        mSortTacticsView.setOnClickListener( this );

        // 列表显示和网格显示切换按钮
        mSwitchTypeView = (ImageView) findViewById( R.id.action_switch_display_type );
        mSwitchTypeView.setOnClickListener( this );

        // 回主页按钮和购物车按钮
        mSwitchHome = findViewById( R.id.home );
        mSwitchHome.setOnClickListener( this );

        mSwitchShoppingCart = findViewById( R.id.shoppingCart );
        mSwitchShoppingCart.setOnClickListener( this );

        // 初始化列表视图和数据
        initListView();

        // 初始化网格视图和数据
        initGridView();
    }

    /**
     * 初始化列表数据
     */
    private void initListView()
    {
        // Inflated without a parent, so the root layout params of the footer layout are not
        // applied; its visibility is driven by the scroll listener and the result handlers.
        mListFootView = LayoutInflater.from( this ).inflate( R.layout.item_product_list_bottom, null );
        mListFootView.setVisibility( View.GONE );

        // The footer has two states: a progress bar while a further page loads and an image once
        // the last page is reached; RefreshFooterView switches between them.
        mListFooterPbView = mListFootView.findViewById( R.id.footer_pb );
        mListFooterNoDataView = mListFootView.findViewById( R.id.footer_image );

        // 初始化列表
        mListView = (ListView) findViewById( R.id.product_list );
        mListAdapter = new ProductListAdapter( this );
        mListView.setAdapter( mListAdapter );
        // Both list and grid click listeners look up the tapped item in their own adapter, which
        // holds the same items as the other one.
        mListView.setOnItemClickListener( new ProductItemClickListener() );
        mListView.setOnScrollListener( new ListViewOnScrollListener() );
    }

    /**
     * 初始化网格视图
     */
    private void initGridView()
    {
        mGridViewContainer = (LinearLayout) findViewById( R.id.gridview_container );
        // Inflated against mGridViewContainer with attachToRoot false, so it gets that container's
        // layout params without being added to it by this call.
        mGridFootView = LayoutInflater.from( this ).inflate( R.layout.item_product_list_bottom, mGridViewContainer, false );
        mGridFootView.setVisibility( View.GONE );

        mGridFooterPbView = mGridFootView.findViewById( R.id.footer_pb );
        mGridFooterNoDataView = mGridFootView.findViewById( R.id.footer_image );

        mGridView = (GridView) findViewById( R.id.product_gridview );
        mGridAdapter = new ProductGridAdapter( this );
        mGridView.setAdapter( mGridAdapter );

        mGridView.setOnItemClickListener( new GridItemClickListener() );
        mGridView.setOnScrollListener( new GridViewOnScrollListener() );

        // Starts the grid footer in its loading state; as a side effect this also hides
        // mBackTopView.
        RefreshGridFooterView( true );
    }

    /**
     * 加载数据
     */
    private void initData()
    {
        // A missing type extra defaults to 1 here, so such an intent is treated as a keyword
        // search.
        if ( SEARCH_TYPE_KEYWORD == getIntent().getIntExtra( "type", 1) )
        {
            // 关键字搜索
            mSearchContent.keyword = getIntent().getStringExtra( "key" );
            // Both branches start in ascending price order, the same value the SearchContent
            // constructor sets.
            mSearchContent.sortType = SORT_TACTICS_UP;
            mCurrentSourceType = SEARCH_TYPE_KEYWORD;
        } else if ( SEARCH_TYPE_CATEGORY == getIntent().getIntExtra( "type", 1) )
        {
            // A category intent carries a category type and three level ids; requestCategorySearch
            // joins the ids into one string.
            mSearchContent.catType = getIntent().getIntExtra( "catType", 0 );
            mSearchContent.categoryName = getIntent().getStringExtra( "categoryName" );
            mSearchContent.firstCatId = getIntent().getStringExtra( "firstId" );
            mSearchContent.secondCatId = getIntent().getStringExtra( "secondId" );
            mSearchContent.thirdCatId = getIntent().getStringExtra( "thirdId" );
            mSearchContent.sortType = SORT_TACTICS_UP;
            mCurrentSourceType = SEARCH_TYPE_CATEGORY;
        }
        // The first search runs only when the phone-state permission is already granted; otherwise
        // no request is sent from here.
        if( PermissionUtils.instance().hasPermission( this, Manifest.permission.READ_PHONE_STATE ) )
        {
            search();
        }
    }

    /**
     * 发送搜索请求
     */
    private void search()
    {
        // The dialog is shown before either request; onSearchEvent and onExceptionEvent dismiss
        // it. The type is reread from the intent on each call, not taken from mCurrentSourceType.
        mProgressDialogProxy.showProgressDialog( true );
        if ( SEARCH_TYPE_KEYWORD == getIntent().getIntExtra( "type", 0) )
        {
            requestKeyWordSearch();
        } else if ( SEARCH_TYPE_CATEGORY == getIntent().getIntExtra( "type", 0) )
        {
            requestCategorySearch();
        }
    }

    /**
     * 商品搜索接口
     */
    private void requestKeyWordSearch()
    {
        // Writes the query into the toolbar's search_text, found through the activity because that
        // view was inflated into the toolbar.
        if ( mToolbarView != null )
        {
            TextView view = (TextView) findViewById(R.id.search_text);
            if ( view != null )
            {
                view.setText( mSearchContent.keyword );
            }
        }

        // The callback touches no views; it only turns the outcome into EventBus events, which the
        // main-thread subscribers below receive.
        SearchRequest request = new SearchRequest( new BaseRequest.Callback<EntitySearchResult>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // The IOException is posted as it is; onExceptionEvent subscribes to Exception and
                // receives it through EventBus's default event inheritance.
                EventBus.getDefault().post( e );
            }

            @Override
            public void onResponse( Call call, EntitySearchResult response )
            {
                // A null response becomes a failed result carrying the parse-error message, so
                // onSearchEvent's failure branch still runs, clears mIsRequesting and dismisses
                // the dialog.
                if ( response == null )
                {
                    EntitySearchResult searchRequest = new EntitySearchResult();
                    searchRequest.success = false;
                    searchRequest.message = getString( R.string.json_parse_error );
                    searchRequest.code = "0xef";
                    searchRequest.requestType = SearchRequest.class.getSimpleName();
                    EventBus.getDefault().post( searchRequest );
                } else
                {
                    // The request type tag is set on both real and synthesized results before they
                    // are posted.
                    response.requestType = SearchRequest.class.getSimpleName();
                    EventBus.getDefault().post( response );
                }
            }
        } );

        SearchRequest.Body body = new SearchRequest.Body();
        // pageNow is 1-based; the scroll listeners increment mCurrentPage before calling search,
        // so the second load of a query sends pageNow 2 with pageSize 20.
        body.pageNow = mCurrentPage;
        body.pageSize = PAGE_SIZE;
        // Area ids come from the stored address preference, the same value later passed to the
        // detail screen.
        body.areaIds = SharePreferenceUtil.getInstance().getString( "address" );
        // A keyword search always sends catType -1; only the category search sends the type from
        // the intent.
        body.catType = -1;
        body.keyword = mSearchContent.keyword;
        body.sortType = mSearchContent.sortType;
        body.supportFilter = false;

        // The logged-in user's a2 value goes in as the cookie; getUser() is dereferenced, so a
        // user must be present.
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The request body is the Body object serialized to JSON with the shared Gson instance.
        request.body = JGson.instance().gson().toJson( body ).toString();

        // Set just before execute; the scroll listeners test it so that no second page load starts
        // while this one is pending, and both event handlers clear it.
        mIsRequesting = true;
        // The tag is the class's simple name, the same string onDestroy passes to
        // BaseRequest.cancel.
        request.execute( SearchRequest.class.getSimpleName() );
    }

    /**
     * 类目商品搜索接口
     */
    private void requestCategorySearch()
    {
        // For a category search the toolbar shows the category name instead of a keyword.
        if ( mToolbarView != null )
        {
            TextView view = (TextView) findViewById(R.id.search_text);
            if ( view != null )
            {
                view.setText( mSearchContent.categoryName );
            }
        }

        // Same callback shape as the keyword request: a failure posts the exception, a null
        // response posts a synthesized parse-error result.
        SearchRequest request = new SearchRequest( new BaseRequest.Callback<EntitySearchResult>()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                EventBus.getDefault().post( e );
            }

            @Override
            public void onResponse( Call call, EntitySearchResult response )
            {
                if ( response == null )
                {
                    EntitySearchResult searchRequest = new EntitySearchResult();
                    searchRequest.success = false;
                    searchRequest.message = getString( R.string.json_parse_error);
                    searchRequest.code = "0xef";
                    searchRequest.requestType = SearchRequest.class.getSimpleName();
                    EventBus.getDefault().post( searchRequest );
                } else
                {
                    response.requestType = SearchRequest.class.getSimpleName();
                    EventBus.getDefault().post( response );
                }
            }
        } );

        SearchRequest.Body body = new SearchRequest.Body();
        body.pageNow = mCurrentPage;
        body.pageSize = PAGE_SIZE;
        body.areaIds = SharePreferenceUtil.getInstance().getString( "address" );
        // Joins the three level ids with commas, first to third; string concatenation writes null
        // for any id the intent lacked.
        body.catIds = mSearchContent.firstCatId+","+ mSearchContent.secondCatId+"," + mSearchContent.thirdCatId;
        // No keyword is sent for a category search; the category type from the intent goes in
        // catType.
        body.catType = mSearchContent.catType;
        body.sortType = mSearchContent.sortType;
        body.supportFilter = false;

        request.cookie = UserInfo.getInstance().getUser().a2;
        request.body = JGson.instance().gson().toJson( body ).toString();

        mIsRequesting = true;
        request.execute( SearchRequest.class.getSimpleName() );
    }

    /**
     * 搜索结果回调
     *
     * @param response 服务结果对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchEvent( EntitySearchResult response )
    {
        // Cleared first, on every path through this handler, so the next scroll near the end can
        // load again.
        mIsRequesting = false;
        mProgressDialogProxy.dismissProgressDialog();
        // 脚隐藏显示
        if ( mListView.getVisibility() == View.VISIBLE )
        {
            // Only the footer of the view currently shown is hidden.
            mListFootView.setVisibility( View.GONE );
        } else
        {
            mGridFootView.setVisibility( View.GONE );
        }
        // 隐藏无网络页面
        if (mNoNetworkViewProxy.isViewShow())
        {
            mNoNetworkViewProxy.dismissNoNetworkView();
        }

        // Each failure path below keeps one rule: on page 1 show the empty view with a message; on
        // a later page undo the increment the scroll listener made, so the next scroll requests
        // the same page again.
        if ( response.success )
        {
            // The whole response is kept in mSearchResult only when searchInfo is present; the
            // scroll listeners read its pageInfo for totals.
            if ( response.searchInfo != null )
            {
                // 保存搜索结果
                mSearchResult = response;
                if ( mSearchResult.pageInfo != null )
                {
                    // The server's page number replaces the one computed while scrolling, e.g.
                    // pageNow 2 with totalPage 5 shows 2/5.
                    mPageIndicator = response.pageInfo.pageNow;
                    mIndicatorContener.setVisibility( View.VISIBLE );
                    // Both labels receive the text, but only the one belonging to the visible view
                    // is shown.
                    mListViewPageIndicatorView.setText( mPageIndicator + "/" + response.pageInfo.totalPage );
                    mGridViewPageIndicatorView.setText( mPageIndicator + "/" + response.pageInfo.totalPage );
                    if ( mListView.getVisibility() == View.VISIBLE )
                    {
                        mListViewPageIndicatorView.setVisibility( View.VISIBLE );
                    } else
                    {
                        mListViewPageIndicatorView.setVisibility( View.GONE );
                    }
                    if ( mGridView.getVisibility() == View.VISIBLE )
                    {
                        mGridViewPageIndicatorView.setVisibility( View.VISIBLE );
                    } else
                    {
                        mGridViewPageIndicatorView.setVisibility( View.GONE );
                    }
                } else
                {
                    // A missing pageInfo counts as a failure, yet the wareInfo check below still
                    // runs and may still append items.
                    if ( mCurrentPage == 1 )
                    {
                        mNoDataViewProxy.showNoDataView();
                        mNoDataViewProxy.setText( R.string.tips_no_search_failed);
                    } else
                    {
                        mCurrentPage--;
                    }
                    mMessageProxy.showMessage( false, R.string.tips_no_search_failed);
                    LogUtils.e( TAG, EntitySearchResult.class.getSimpleName() + " wareInfo is null");
                }

                // Items are handled apart from the pagination block above, so a page can add items
                // even when pageInfo failed.
                if ( response.searchInfo.wareInfo != null )
                {
                    if ( response.searchInfo.wareInfo.size() > 0 )
                    {
                        // Page 1 replaces instead of appending; since a sort change resets
                        // mCurrentPage to 1, results in the old order are dropped. Both adapters
                        // are cleared together.
                        if ( mCurrentPage == 1 )
                        {
                            mListAdapter.items().clear();
                            mGridAdapter.items().clear();
                        }
                        // The same items are appended to both adapters, and each is notified, so
                        // switching display mode needs no new request.
                        mListAdapter.items().addAll( response.searchInfo.wareInfo );
                        mListAdapter.notifyDataSetChanged();

                        mGridAdapter.items().addAll( response.searchInfo.wareInfo );
                        mGridAdapter.notifyDataSetChanged();

                        // Hides an empty view left over from an earlier failed or empty page.
                        mNoDataViewProxy.dismissNoDataView();
                    } else
                    {
                        // An empty page: on page 1 it shows the no-result text, which differs from
                        // the failed text, and on later pages it only rolls the page back, with no
                        // toast.
                        if ( mCurrentPage == 1 )
                        {
                            mNoDataViewProxy.showNoDataView();
                            mNoDataViewProxy.setText(R.string.tips_no_search_result);
                        } else
                        {
                            mCurrentPage--;
                        }
                        LogUtils.e( TAG, EntitySearchResult.class.getSimpleName() + " wareInfo size is 0" );
                    }
                } else
                {
                    // A null item list is treated as a failure, unlike an empty one.
                    if ( mCurrentPage == 1 )
                    {
                        mNoDataViewProxy.showNoDataView();
                        mNoDataViewProxy.setText( R.string.tips_no_search_failed);
                    } else
                    {
                        mCurrentPage--;
                    }
                    mMessageProxy.showMessage( false, R.string.tips_no_search_failed);
                    LogUtils.e( TAG, EntitySearchResult.class.getSimpleName() + " wareInfo is null");
                }
            } else
            {
                // searchInfo missing: mSearchResult is not updated, so the scroll listeners keep
                // the previous totals.
                if ( mCurrentPage == 1 )
                {
                    mNoDataViewProxy.showNoDataView();
                    mNoDataViewProxy.setText( R.string.tips_no_search_failed);
                } else
                {
                    mCurrentPage--;
                }
                mMessageProxy.showMessage( false, R.string.tips_no_search_failed);
                LogUtils.e( TAG, EntitySearchResult.class.getSimpleName() + " searchInfo is null");
            }
        } else
        {
            // success false, which includes the synthesized parse-error result built in the
            // request callbacks.
            if ( mCurrentPage == 1 )
            {
                mNoDataViewProxy.showNoDataView();
                mNoDataViewProxy.setText( R.string.tips_no_search_failed);
            } else
            {
                mCurrentPage--;
            }
            mMessageProxy.showMessage( false, R.string.tips_no_search_failed);
            LogUtils.e( TAG, EntitySearchResult.class.getSimpleName() + " search failed or maybe json parse error");
        }
    }

    /**
     * 异常回调
     *
     * @param exception 异常对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent( Exception exception )
    {
        // Receives the IOException posted by either request callback; it also clears the request
        // flag so loading can resume.
        mIsRequesting = false;
        mBackTopView.setVisibility( View.GONE );
        if ( mListView.getVisibility() == View.VISIBLE )
        {
            mListFootView.setVisibility( View.GONE );
        } else
        {
            mGridFootView.setVisibility( View.GONE );
        }
        mProgressDialogProxy.dismissProgressDialog();
        // Page 1 is never decremented; any later page is rolled back so the retry asks for the
        // same page.
        if (mCurrentPage != 1)
        {
            mCurrentPage--;
        }
        // Three outcomes: with items already shown, only a toast, so the results stay visible;
        // with none and no network, the offline view replaces the empty view and retries through
        // mReloadListener; otherwise the failed empty view is shown.
        if ( mListAdapter != null && !mListAdapter.items().isEmpty() )
        {
            mMessageProxy.showMessage( false, R.string.tips_none_network);
        } else if ( !NetUtils.isNetworkAvailable() )
        {
            if ( mNoDataViewProxy.isViewShow() )
            {
                mNoDataViewProxy.dismissNoDataView();
            }
            mNoNetworkViewProxy.showNoNetworkView();
            mNoNetworkViewProxy.setOnClickListener( mReloadListener );
        } else
        {
            mNoDataViewProxy.showNoDataView();
            mNoDataViewProxy.setText(R.string.tips_no_search_failed);
        }
    }


    /**
     * 商品搜索页面跳转
     * @param context
     * @param key 搜索关键字
     */
    public static void showSearch(Context context, String key)
    {
        // Opens the search screen with the key as its keyword extra when the key is non-empty;
        // unlike the toolbar handler, it does not finish the caller.
        Intent intent = new Intent(context, SearchActivity.class);
        if (!TextUtils.isEmpty(key))
        {
            intent.putExtra("keyword", key);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick( View v )
    {
        // One handler for every button registered with this; each case matches a view id.
        switch ( v.getId() )
        {
            case R.id.home:
            {
                // Home and cart are started as plain intents on top of this screen, which stays in
                // the back stack.
                startActivity( new Intent( this, HomeActivity.class) );
            }
            break;
            case R.id.shoppingCart:
            {
                startActivity( new Intent( this, ShoppingCartActivity.class) );
            }
            break;

            case R.id.action_back_top:
            {
                // Hides the button, then jumps to the first item of whichever view is visible.
                mBackTopView.setVisibility( View.GONE );
                if ( mListView.getVisibility() == View.VISIBLE )
                {
                    mListView.setSelection( 0 );
                } else
                {
                    mGridView.setSelection( 0 );
                }
            }
            break;

            case R.id.action_sort_type:     // 恢复默认排序
            {
                // Only refetches when a price order is active; tapping it while already in default
                // order does nothing.
                if ( mSearchContent.sortType != SORT_NO_RULE )
                {
                    // Resetting the page makes onSearchEvent clear the old items instead of
                    // appending to them.
                    mCurrentPage = 1;
                    mSearchContent.sortType = SORT_NO_RULE;
                    mDefaultSort.setTextColor( getResources().getColor(R.color.colorTextMediumOrange) );
                    mDefaultSortImage.setImageResource(R.drawable.normal_sort_sel);
                    mSortTacticsImageView.setImageResource(R.drawable.no_sort);
                    mSortTacticsTextView.setTextColor( getResources().getColor(R.color.colorTextLightBlack) );
                    search();
                }
            }
            break;

            case R.id.action_sort_tactics:  // 改变排序策略
            {
                // Each press restarts at page 1 and searches again.
                mCurrentPage = 1;
                // Cycles default to ascending, ascending to descending, and descending back to
                // ascending, e.g. sortType 2 becomes 3; only the default-sort button returns to
                // order 0.
                if ( mSearchContent.sortType == SORT_NO_RULE )
                {
                    mSearchContent.sortType = SORT_TACTICS_UP;
                    mDefaultSort.setTextColor( getResources().getColor(R.color.colorTextLightBlack) );
                    mDefaultSortImage.setImageResource(R.drawable.normal_sort_unsel);
                    mSortTacticsImageView.setImageResource(R.drawable.price_up_highlight_ora);
                    mSortTacticsTextView.setTextColor( getResources().getColor(R.color.colorTextMediumOrange) );
                } else if ( mSearchContent.sortType == SORT_TACTICS_UP )
                {
                    mSearchContent.sortType = SORT_TACTICS_DOWN;
                    mDefaultSort.setTextColor( getResources().getColor(R.color.colorTextLightBlack) );
                    mDefaultSortImage.setImageResource(R.drawable.normal_sort_unsel);
                    mSortTacticsImageView.setImageResource(R.drawable.price_down_highlight_ora);
                    mSortTacticsTextView.setTextColor( getResources().getColor(R.color.colorTextMediumOrange) );
                } else if ( mSearchContent.sortType == SORT_TACTICS_DOWN )
                {
                    mSearchContent.sortType = SORT_TACTICS_UP;
                    mDefaultSort.setTextColor( getResources().getColor(R.color.colorTextLightBlack) );
                    mDefaultSortImage.setImageResource(R.drawable.normal_sort_unsel);
                    mSortTacticsImageView.setImageResource(R.drawable.price_up_highlight_ora);
                    mSortTacticsTextView.setTextColor( getResources().getColor(R.color.colorTextMediumOrange) );
                }
                search();
            }
            break;

            case R.id.action_switch_display_type:   // 切换显示方式
            {
                // Switching needs no request, because both adapters hold the same items. The
                // button icon shows the mode the next tap switches to.
                if ( mListView.getVisibility() == View.VISIBLE )    // 切换为网格显示
                {
                    mSwitchTypeView.setImageResource(R.drawable.product_list);
                    mGridViewContainer.setVisibility( View.VISIBLE );
                    mGridView.setVisibility( View.VISIBLE );
                    mGridViewPageIndicatorView.setVisibility(View.VISIBLE);
                    mListViewPageIndicatorView.setVisibility(View.GONE);
                    mListView.setVisibility( View.GONE );
                } else                                              // 切换为列表显示
                {
                    mSwitchTypeView.setImageResource(R.drawable.product_grid);
                    mGridViewContainer.setVisibility( View.GONE );
                    mGridView.setVisibility( View.GONE );
                    mGridViewPageIndicatorView.setVisibility(View.GONE);
                    mListViewPageIndicatorView.setVisibility(View.VISIBLE);
                    mListView.setVisibility( View.VISIBLE );
                }
            }
            break;

            case R.id.search_layout:
            {
                // A keyword search reopens search with the original key extra; any other type
                // opens it empty.
                if ( SEARCH_TYPE_KEYWORD == getIntent().getIntExtra( "type", 0) )
                {
                    showSearch(this, getIntent().getStringExtra( "key" ));
                }
                else
                {
                    showSearch(this, null);
                }
            }
            break;
        }
    }

    /**
     * 显示商品详情
     *
     * @param skuId         商品ID
     * @param skuName       商品名称
     * @param realPrice     实际价格
     * @param originalPrice 原始价格
     * @param sourceValue   来源值，android ios
     */
    private void showProductDetail( String skuId, String skuName, String realPrice, String originalPrice, String sourceValue )
    {
        // The source type decides the sourceType extra, "search" or "category"; any other value
        // returns without opening the detail screen.
        String type = null;
        if ( mCurrentSourceType == SEARCH_TYPE_KEYWORD )
        {
            type = "search";
        } else if ( mCurrentSourceType == SEARCH_TYPE_CATEGORY )
        {
            type = "category";
        } else
        {
            return;
        }

        // The item's price becomes realPrice and its second price field becomes originalPrice, as
        // passed in by the item click listeners.
        Intent intent = new Intent();
        intent.setClass( this, ProductDetailActivity.class );
        intent.putExtra( "skuId", skuId );
        intent.putExtra( "skuName", skuName );
        intent.putExtra( "realPrice", realPrice );
        intent.putExtra( "originalPrice", originalPrice );
        intent.putExtra( "sourceType", type );
        intent.putExtra( "sourceValue", sourceValue );
        // The same stored address used for the search requests goes to the detail screen as its
        // area.
        intent.putExtra( "area", SharePreferenceUtil.getInstance().getString("address") );

        startActivity( intent );
    }

    /**
     * 刷新脚视图
     *
     * @param hasData true 有数据 false 无数据
     */
    private void RefreshFooterView( boolean hasData )
    {
        // true means more pages follow: progress bar on and the back-top button hidden; false
        // means the last page is reached: end image shown and the back-top button made visible.
        if ( hasData )
        {
            mBackTopView.setVisibility( View.GONE );
            mListFooterPbView.setVisibility( View.VISIBLE );
            mListFooterNoDataView.setVisibility( View.GONE );
        } else
        {
            mBackTopView.setVisibility( View.VISIBLE );
            mListFooterPbView.setVisibility( View.GONE );
            mListFooterNoDataView.setVisibility( View.VISIBLE );
        }
    }

    /**
     * 刷新脚视图
     *
     * @param hasData true 有数据 false 无数据
     */
    private void RefreshGridFooterView( boolean hasData )
    {
        // Same as RefreshFooterView, but acting on the grid footer's views.
        if ( hasData )
        {
            mBackTopView.setVisibility( View.GONE );
            mGridFooterPbView.setVisibility( View.VISIBLE );
            mGridFooterNoDataView.setVisibility( View.GONE );
        } else
        {
            mBackTopView.setVisibility( View.VISIBLE );
            mGridFooterPbView.setVisibility( View.GONE );
            mGridFooterNoDataView.setVisibility( View.VISIBLE );
        }
    }

    @Override
    public void onProgressDialogCancel()
    {
        super.onProgressDialogCancel();
        // Cancelling the dialog closes the screen when either adapter is missing or empty, as on
        // the first load; with items in both, the screen stays.
        if ( mListAdapter == null || mListAdapter.isEmpty() || mGridAdapter == null || mGridAdapter.isEmpty() )
        {
            finish();
        }
    }

    @Override
    public void onProgressDialogDismiss()
    {
        // Adds nothing to the base behaviour.
        super.onProgressDialogDismiss();
    }

    @Override
    public void onNetOff()
    {
        super.onNetOff();
        // The offline view appears only when nothing has loaded; results already shown stay on
        // screen.
        if ( mListAdapter.getCount() == 0 )
        {
            mNoNetworkViewProxy.showNoNetworkView();
        }
    }

    @Override
    public void onNetOn()
    {
        super.onNetOn();
        // The offline view is removed when the network returns, but no search is started here; a
        // retry goes through the reload listener.
        if ( mNoNetworkViewProxy.isViewShow() )
        {
            mNoNetworkViewProxy.dismissNoNetworkView();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops events from reaching this destroyed activity.
        EventBus.getDefault().unregister( this );
        // Cancels pending search requests by the same tag the request methods passed to execute.
        BaseRequest.cancel( SearchRequest.class.getSimpleName() );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The page-view report is sent on each resume, but only when the phone-state permission is
        // granted.
        if( PermissionUtils.instance().hasPermission( this, Manifest.permission.READ_PHONE_STATE ) )
        {
            JDReportUtil.getInstance().sendPV( this, "ProductListActivity" );
        }
    }

    /**
     * 列表滑动监听事件
     */
    private class ListViewOnScrollListener implements AbsListView.OnScrollListener
    {

        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
            // Page loading is checked only when scrolling stops, not on every scroll frame.
            if ( scrollState == SCROLL_STATE_IDLE )
            {
                // At the top the indicator is forced back to page 1.
                if ( mListView.getFirstVisiblePosition() == 0 )
                {
                    mPageIndicator = 1;

                    if ( mSearchResult != null && mSearchResult.pageInfo != null )
                    {
                        mListViewPageIndicatorView.setText( mPageIndicator + "/" + mSearchResult.pageInfo.totalPage );
                    }
                } else if ( mListView.getLastVisiblePosition() >= mListView.getCount() - 3 )
                {
                    // Within three rows of the end (last visible position at least count minus 3),
                    // a new page loads unless a request is already pending.
                    if ( !mIsRequesting )
                    {
                        if ( mSearchResult != null && mSearchResult.pageInfo != null )
                        {
                            // More pages remain while pages times 20 is below totalCount, e.g.
                            // page 2 with totalCount 45: 40 < 45, so page 3 loads; on page 3, 60
                            // >= 45, so the end footer shows.
                            if ( mCurrentPage * PAGE_SIZE < mSearchResult.pageInfo.totalCount )
                            {
                                RefreshFooterView( true );
                                mListFootView.setVisibility( View.VISIBLE );
                                // Incremented before search, so the request sends the next page
                                // number; the failure paths roll it back.
                                mCurrentPage++;
                                // search() shows the dialog as well.
                                mProgressDialogProxy.showProgressDialog( true );
                                search();
                            } else
                            {
                                // No more pages: the footer switches to its end state and the
                                // back-top button appears.
                                mListFootView.setVisibility( View.VISIBLE );
                                RefreshFooterView( false );
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
        {
            // The back-top button appears once the visible range reaches past the first 20 rows,
            // e.g. first 15 plus 8 visible is 23 > 20, and hides at 20 or fewer.
            if ( firstVisibleItem + visibleItemCount > PAGE_SIZE && View.GONE == mBackTopView.getVisibility() )
            {
                mBackTopView.setVisibility( View.VISIBLE );
            } else if ( firstVisibleItem + visibleItemCount <= PAGE_SIZE && mBackTopView.getVisibility() == View.VISIBLE )
            {
                mBackTopView.setVisibility( View.GONE );
            }
            // getLastVisiblePosition returns -1 (INVALID_POSITION) before any row is laid out, so
            // it is clamped to 0.
            int position = view.getLastVisiblePosition();
            if ( position < 0 )
            {
                position = 0;
            }
            // Rough page number from the last visible position: with PAGE_SIZE 20, positions 0–19
            // show page 1 and 20–39 show page 2. This runs on every scroll and overwrites the page
            // number set from the server response.
            mPageIndicator = (position + PAGE_SIZE) / PAGE_SIZE;
            // The label is updated only after a result with pageInfo has arrived, because the
            // total comes from there.
            if ( mSearchResult != null && mSearchResult.pageInfo != null )
            {
                StringBuilder index = new StringBuilder();
                index.append( mPageIndicator ).append( "/" ).append( mSearchResult.pageInfo.totalPage );
                mListViewPageIndicatorView.setText( index );
            }
        }
    }

    /**
     * 网格滑动监听事件
     */
    private class GridViewOnScrollListener implements AbsListView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged( AbsListView view, int scrollState )
        {
            if ( scrollState == SCROLL_STATE_IDLE )
            {
                // Same top and end handling as the list listener, using the grid view and grid
                // footer.
                if ( mGridView.getFirstVisiblePosition() == 0 )
                {
                    mPageIndicator = 1;
                    if ( mSearchResult != null && mSearchResult.pageInfo != null )
                    {
                        mGridViewPageIndicatorView.setText( mPageIndicator + "/" + mSearchResult.pageInfo.totalPage );
                    }
                } else if ( mGridView.getLastVisiblePosition() >= mGridView.getCount() - 4 )
                {
                    // The grid uses a margin of four cells from the end instead of three.
                    if ( !mIsRequesting )
                    {
                        if ( mSearchResult != null && mSearchResult.pageInfo != null )
                        {
                            // Same remaining-page test as the list: pages times 20 against
                            // totalCount.
                            if ( mCurrentPage * PAGE_SIZE < mSearchResult.pageInfo.totalCount )
                            {
                                RefreshGridFooterView( true );
                                mGridFootView.setVisibility( View.VISIBLE );
                                mCurrentPage++;
                                mProgressDialogProxy.showProgressDialog( true );
                                search();
                            } else
                            {
                                mGridFootView.setVisibility( View.VISIBLE );
                                RefreshGridFooterView( false );
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
        {
            // Uses firstVisibleItem alone, with strict comparisons: 21 shows the button, 19 hides
            // it, and at exactly 20 neither branch changes it.
            if ( firstVisibleItem > PAGE_SIZE && View.GONE == mBackTopView.getVisibility() )
            {
                mBackTopView.setVisibility( View.VISIBLE );
            } else if ( firstVisibleItem < PAGE_SIZE && mBackTopView.getVisibility() == View.VISIBLE )
            {
                mBackTopView.setVisibility( View.GONE );
            }
            // Clamped for the same reason as in the list listener, before the page formula below.
            int position = view.getLastVisiblePosition();
            if ( position < 0 )
            {
                position = 0;
            }
            // Same page formula as the list, e.g. last visible cell 45 gives (45 + 20) / 20 = 3.
            mPageIndicator = (position + PAGE_SIZE) / PAGE_SIZE;
            if ( mSearchResult != null && mSearchResult.pageInfo != null )
            {
                StringBuilder index = new StringBuilder();
                index.append( mPageIndicator ).append( "/" ).append( mSearchResult.pageInfo.totalPage );
                mGridViewPageIndicatorView.setText( index );
            }
        }
    }

    /**
     * 商品列表条目点击事件
     */
    private class ProductItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            // The adapter's items are typed Object; the cast below takes every entry to be a
            // WareInfo, while the bounds check guards against stale positions.
            List<Object> items = mListAdapter.items();
            if ( position >= 0 && items != null && !items.isEmpty() && items.size() > position )
            {
                EntitySearchResult.SearchInfo.WareInfo data = (EntitySearchResult.SearchInfo.WareInfo) items.get( position);
                // The source value "android" is passed for every tap.
                showProductDetail( data.skuId, data.skuName, data.price, data.jdPrice, "android" );
            }
        }
    }

    private class GridItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick( AdapterView<?> parent, View view, int position, long id )
        {
            // Same lookup as the list listener, but on the grid adapter's items.
            List<Object> items = mGridAdapter.items();
            if ( position >= 0 && items != null && !items.isEmpty() && items.size() > position )
            {
                EntitySearchResult.SearchInfo.WareInfo data = (EntitySearchResult.SearchInfo.WareInfo) items.get( position);
                showProductDetail( data.skuId, data.skuName, data.price, data.jdPrice, "android" );
            }
        }
    }


    /**
     * 网络状态栏重新加载单击事件
     */
    public class NetworkReloadClickListener implements View.OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            // Checks the network first; only then hides the offline view and reruns the search for
            // mCurrentPage, which the failure path already rolled back.
            if ( NetUtils.isNetworkAvailable() )
            {
                mNoNetworkViewProxy.dismissNoNetworkView();
                // search() shows the dialog again, so this call has no extra effect.
                mProgressDialogProxy.showProgressDialog( true );
                search();
            } else
            {
                // Still offline: only a toast, and the offline view stays up.
                mMessageProxy.showMessage( false, R.string.tips_none_network );
            }
        }
    }

    /**
     * 搜索内容
     */
    public static class SearchContent implements Serializable
    {
        /**
         * Fixed serial version, so serialized instances stay readable as long as the fields are
         * unchanged.
         */
        private static final long serialVersionUID = 1L;
        public String keyword;                      // 关键字
        public String categoryName;                 // 类目名称
        public String firstCatId;                   // 一级类目
        public String secondCatId;                  // 二级类目
        public String thirdCatId;                   // 三级 类目
        public int sortType;                        // 排序类型
        public int sortTactics;                     // 排序策略
        /**
         * Category type from the intent, sent only by category search; keyword search always sends
         * -1 instead.
         */
        public int catType;

        public SearchContent()
        {
            // Starts as an empty string; for a keyword search initData overwrites it with the
            // intent's key extra, which may be null.
            keyword = "";
            // Defaults to ascending price order, the same value initData sets for both search
            // types.
            sortType = SORT_TACTICS_UP;
            sortTactics = SORT_TACTICS_UP;
        }
    }
}
