/*
 * A product search screen where the user types a keyword or picks one and is then sent to the
 * product list screen. onCreate wires the toolbar and views and, only when the phone-state
 * permission is held, requests hot words over HTTP. The reply comes back through EventBus and is
 * turned into tags on the main thread. onStart reloads the stored history into rows. Every pick,
 * whether typed, a hot tag or a history row, calls saveHistoryList (which writes to SearchDao on a
 * background thread) and then openProductListActivity, which ends this screen.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.db.bean.Search;
import com.jd.cdyjy.vsp.db.dao.SearchDao;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.GetHotRequest;
import com.jd.cdyjy.vsp.json.entity.EntityHotSearch;
import com.jd.cdyjy.vsp.utils.DateUtils;
import com.jd.cdyjy.vsp.utils.InputMethodUtils;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, View.OnTouchListener {

    private static final String TAG = SearchActivity.class.getSimpleName();
    private EditText mSearchEditView;

    private View mScrollView;

    private View mHotTitleView;
    private FlowLayout mHotLayout;

    private View mHistoryTitleView;
    private LinearLayout mHistoryLayout;
    private TextView mClearView;
    private ArrayList<Search> mHistorySearches;
    /**
     * Cap on stored history. When the list loaded in onStart already holds this many entries, a
     * new keyword triggers deletion of one old entry.
     */
    private final int MAX_RECENT_SEARCH = 5;

    /**
     * One worker thread, so history writes run off the main thread, one at a time, in the order
     * they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_search);
        EventBus.getDefault().register(this);

        // initToolbar must run before initView, because the search edit box lives in the layout
        // that initToolbar inflates into the toolbar.
        initToolbar();
        initView();
        // Without READ_PHONE_STATE no hot words are fetched, so the hot section keeps whatever
        // visibility the layout gives it.
        if (PermissionUtils.instance().hasPermission(SearchActivity.this, Manifest.permission.READ_PHONE_STATE)) {
            initData();
        }
        //打开页面时候立即弹出输入法
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                InputMethodUtils.toggleImm(SearchActivity.this);
                // Returning false removes the handler, so the keyboard is toggled only once.
                return false;
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.RED);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentFocus can return null. The catch swallows that failure so the back
                // navigation below still happens.
                try {
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                } catch (Exception e) {

                }
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        // Passing true attaches the inflated search bar to the toolbar, which makes its views
        // reachable through findViewById.
        LayoutInflater.from(this).inflate(R.layout.layout_search_title_edt, toolbar, true);
        toolbar.findViewById(R.id.action_search).setOnClickListener(this);
    }

    private void initView() {
        mScrollView = findViewById(R.id.search_scroll);
        mScrollView.setOnTouchListener(this);
        mScrollView.clearFocus();

        mSearchEditView = (EditText) findViewById(R.id.action_search_edit);
        mSearchEditView.setOnEditorActionListener(this);
        mSearchEditView.addTextChangedListener(mTextWatcher);
        mSearchEditView.setFocusable(true);
        mSearchEditView.setFocusableInTouchMode(true);
        mSearchEditView.requestFocus();
        // A caller can pass a "keyword" extra to prefill the box. The cursor is then placed after
        // its last character.
        if (getIntent() != null) {
            String keyword = getIntent().getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyword)) {
                mSearchEditView.setText(keyword);
                mSearchEditView.setSelection(keyword.length());
            }
        }
        mHotTitleView = findViewById(R.id.search_hot_title);
        mHotLayout = (FlowLayout) findViewById(R.id.hotContainer);
        mHotLayout.clearFocus();
        mHotLayout.setOnTouchListener(this);

        mHistoryTitleView = findViewById(R.id.search_history_title);
        mHistoryLayout = (LinearLayout) findViewById(R.id.search_history_list);
        mHistoryLayout.clearFocus();
        mHistoryLayout.setOnTouchListener(this);
        mClearView = (TextView) findViewById(R.id.search_history_clear);
        mClearView.setOnClickListener(this);
    }

    private void initData() {
        // The callback never touches views itself. It posts a list that onHotSearchEvent applies
        // on the main thread.
        GetHotRequest request = new GetHotRequest(new BaseRequest.Callback<EntityHotSearch>() {

            @Override
            public void onFailure(Call call, IOException e) {
                // On an IOException nothing is posted, so the hot section is left as it was.
                LogUtils.e(TAG, e);
            }

            @Override
            public void onResponse(Call call, EntityHotSearch response) {
                if (response != null && response.success && response.hotWords.size() > 0) {
                    EventBus.getDefault().post(response.hotWords);
                } else {
                    // An unsuccessful or empty reply posts an empty list, which makes
                    // onHotSearchEvent hide the hot section.
                    EventBus.getDefault().post(new ArrayList<String>());
                }
            }
        });
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.body = "{}";
        request.execute(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The history is reloaded on every start, so rows reflect what was stored while the screen
        // was hidden. A null or empty result hides the title and the clear button.
        mHistorySearches = SearchDao.getInstance().getHistorySearches();
        if (mHistorySearches == null || mHistorySearches.isEmpty()) {
            mClearView.setVisibility(View.GONE);
            mHistoryTitleView.setVisibility(View.GONE);
        } else {
            mClearView.setVisibility(View.VISIBLE);
            mHistoryTitleView.setVisibility(View.VISIBLE);
            // Old rows are removed before new ones are added, so repeated starts do not duplicate
            // entries.
            mHistoryLayout.removeAllViews();
            for (int i = 0; i < mHistorySearches.size(); i++) {
                Search search = mHistorySearches.get(i);
                mHistoryLayout.addView(createHistoryView(search.keyword));
            }
        }
    }

    /**
     * The click listener sits on the inner text view, not on the inflated root. Only taps on the
     * text start a search.
     */
    private View createHotItemView(final String keyword) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_search_hot, mHotLayout, false);
        TextView mTextView = (TextView) v.findViewById(R.id.item_search_hot_name);
        mTextView.setText(keyword);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHistoryList(keyword);
                openProductListActivity(keyword);
            }
        });
        v.setOnTouchListener(this);
        v.clearFocus();
        return v;
    }

    /**
     * The keyword is also stored as the row's tag, and the click handler reads it back from there.
     * A row with a null tag ignores clicks.
     */
    private View createHistoryView(String keyword) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_search_history, mHistoryLayout, false);
        TextView mName = (TextView) v.findViewById(R.id.item_filter_name);
        mName.setEllipsize(TruncateAt.END);
        mName.setMaxLines(1);
        v.findViewById(R.id.item_filter_classification).setVisibility(View.GONE);
        v.findViewById(R.id.item_filter_arrow).setVisibility(View.GONE);
        mName.setText(keyword);
        v.setTag(keyword);
        v.setOnTouchListener(this);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(v.getTag() != null) {
                   String keyword = (String) v.getTag();
                   saveHistoryList(keyword);
                   openProductListActivity(keyword);
               }
            }
        });

        v.clearFocus();
        return v;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Finds the first entry whose keyword exactly equals key by walking the list in order. It
     * returns null when the list is null or nothing matches.
     */
    private Search isInHistory(String key) {
        if (mHistorySearches != null) {
            for (Search search : mHistorySearches) {
                if (search.keyword.equals(key)) {
                    return search;
                }
            }
        }
        return null;
    }

    /**
     * Null or empty keywords are ignored. On the worker thread, a new keyword is saved with type 2
     * and the current time. A known keyword only has its datetime updated, and any failure of that
     * update is swallowed. The in-memory list is only read here, never appended to, so the cap
     * check uses the size loaded in onStart.
     */
    public void saveHistoryList(final String keyword) {
        if(!TextUtils.isEmpty(keyword)) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    if (mHistorySearches == null) {
                        mHistorySearches = new ArrayList<>();
                    }
                    Search tmpSearch = isInHistory(keyword);
                    if (tmpSearch == null) {

                        Search search = new Search();
                        search.keyword = keyword;
                        search.type = 2;
                        search.datetime = DateUtils.getFullDateTimeEN();
                        SearchDao.getInstance().saveSearch(search);

                        // drop the oldest entry once the history is full
                        if (mHistorySearches.size() >= MAX_RECENT_SEARCH) {
                            // Example: with five entries loaded, size is 5 and index is 4, so the
                            // entry at position 4 is deleted after the new one is saved.
                            int index = mHistorySearches.size() - 1;
                            SearchDao.getInstance().deleteSearch(mHistorySearches.get(index));
                        }
                    }else {
                        tmpSearch.datetime = DateUtils.getFullDateTimeEN();
                        try {
                            SearchDao.getInstance().updateSearch(tmpSearch, "datetime");
                        }catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // The clear button wipes the stored history, empties the in-memory list and hides the
        // history section at once, without waiting for the next start.
        switch (v.getId()) {
            case R.id.search_history_clear:
                SearchDao.getInstance().clearHistorySearches();
                if (mHistorySearches != null) {
                    mHistorySearches.clear();
                }
                mHistoryTitleView.setVisibility(View.GONE);
                mHistoryLayout.removeAllViews();
                mClearView.setVisibility(View.GONE);
                break;
            case R.id.action_search:
                // Only the toolbar search button checks the network first. The keyboard's search
                // action skips this check.
                if (NetUtils.isNetworkAvailable()) {
                    // An empty box plays a shake animation instead of searching.
                    if (TextUtils.isEmpty(mSearchEditView.getText().toString())) {
                        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                        mSearchEditView.startAnimation(shakeAnim);
                    } else {
                        saveHistoryList(mSearchEditView.getText().toString());
                        openProductListActivity(mSearchEditView.getText().toString());
                    }
                } else {
                    mMessageProxy.showMessage(R.string.tips_none_network);
                }
                break;
            default:
                break;

        }
    }

    /**
     * The edit box is updated first, so a hot or history pick also shows in the box.
     */
    private void openProductListActivity(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            mSearchEditView.setText(keyword);
            mSearchEditView.setSelection(keyword.length());
        }

        // The keyword goes out under "key", marked as a keyword search, and finish() removes this
        // screen so Back does not return to it.
        Intent intent = new Intent(this, ProductListActivity.class);
        intent.putExtra("key", keyword);
        intent.putExtra("type", ProductListActivity.SEARCH_TYPE_KEYWORD);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the keyboard's search action is consumed, by returning true. Any other action
        // returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(mSearchEditView.getText().toString())) {
                Animation shakeAnim = AnimationUtils.loadAnimation(SearchActivity.this, R.anim.shake);
                mSearchEditView.startAnimation(shakeAnim);
            } else {
                saveHistoryList(mSearchEditView.getText().toString());
                openProductListActivity(mSearchEditView.getText().toString());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes touches, so clicks and scrolling on the views that share
        // this listener still work.
        return false;
    }

    /**
     * Receives the list posted by the hot-word request and runs it on the main thread. An empty
     * list hides both the title and the tag container. Otherwise the old tags are replaced with
     * one tag per word, in list order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotSearchEvent(ArrayList<String> hotWords) {
        if (hotWords == null || hotWords.isEmpty()) {
            mHotTitleView.setVisibility(View.GONE);
            mHotLayout.setVisibility(View.GONE);
        } else {
            mHotTitleView.setVisibility(View.VISIBLE);
            mHotLayout.setVisibility(View.VISIBLE);
            mHotLayout.removeAllViews();
            for (String text : hotWords) {
                mHotLayout.addView(createHotItemView(text));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration made in onCreate so this screen stops receiving posted
        // hot-word lists.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page view is reported on every resume, but only while the phone-state permission is
        // held.
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            JDReportUtil.getInstance().sendPV(this, "SearchActivity");
        }
    }
}
