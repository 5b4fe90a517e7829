/*
 * Loads product categories and shows them in one of two fragments. requestCategory posts its
 * answer on EventBus with the requested level stored in requestType, or posts the IOException
 * instead. onCategoryEvent reads that level to tell a first-level answer from a second-level one.
 * A first-level answer with catType 2 shows CustomFragment; any other shows
 * ClassicCategoryFragment and at once asks for the second level under the first category. Network
 * failures reach onExceptionEvent, which shows the no-network view.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.GetCategoryRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityGetCategory;
import com.jd.cdyjy.vsp.ui.fragment.ClassicCategoryFragment;
import com.jd.cdyjy.vsp.ui.fragment.CustomFragment;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品分类：一级分类为经典分类时显示左右两栏（ClassicCategoryFragment），为定制分类时显示分类标签
 * （CustomFragment）；点选分类进入商品列表
 */
public class CategoryActivity extends BaseActivity {

    /**
     * Set only by a first-level answer whose catType is not 2. Second-level answers go to it and
     * are dropped while it is null.
     */
    private ClassicCategoryFragment mClassicFragment;
    /**
     * Set only by a first-level answer whose catType is 2. onExceptionEvent checks it, with
     * mClassicFragment, to know whether anything is shown yet.
     */
    private CustomFragment mCustomFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_category);
        // Registering comes before the first request, so the @Subscribe handlers are there when
        // its answer is posted.
        EventBus.getDefault().register(this);
        initToolbar();
        // The first level needs no catId, so null is passed.
        requestCategory(1, null);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.category_title);
    }

    /**
     * 查询分类
     *
     * @param catLevel 1：一级分类；2：catId 下的二级、三级分类
     * @param catId    一级分类id
     */
    public void requestCategory(final int catLevel, String catId) {
        // The callback only posts events; handling happens in the ThreadMode.MAIN subscribers, on
        // the main thread.
        GetCategoryRequest request = new GetCategoryRequest(new BaseRequest.Callback<EntityGetCategory>() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException is posted as is and reaches onExceptionEvent, which takes any
                // Exception.
                EventBus.getDefault().post(e);
            }

            @Override
            public void onResponse(Call call, EntityGetCategory response) {
                // A null response becomes a failed one, so the handler still dismisses the
                // progress dialog and shows the response error tip.
                if (response == null) {
                    response = new EntityGetCategory();
                    response.success = false;
                    response.message = getString(R.string.json_parse_error);
                }
                // The level travels with the answer so the handler knows which list it fills.
                response.requestType = String.valueOf(catLevel);
                EventBus.getDefault().post(response);
            }
        });
        GetCategoryRequest.Body body = new GetCategoryRequest.Body();
        body.catLevel = catLevel;
        body.catId = catId;
        request.body = JGson.instance().gson().toJson(body);
        // The signed-in user's a2 goes out as the cookie, so getUser() must not return null here.
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The dialog shows for every request, including the automatic second-level one.
        mProgressDialogProxy.showProgressDialog(true);
        // The simple class name tags the call, and onDestroy cancels it by the same tag.
        request.execute(GetCategoryRequest.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoryEvent(EntityGetCategory response) {
        mProgressDialogProxy.dismissProgressDialog();
        // Any answer, success or not, means the network answered, so a no-network view left from
        // an earlier failure is hidden.
        if (mNoNetworkViewProxy.isViewShow()) {
            mNoNetworkViewProxy.dismissNoNetworkView();
        }
        // A missing categoryInfo counts as failure, and the fragments shown stay as they are.
        if (!response.success || response.categoryInfo == null) {
            mMessageProxy.showMessage(false, R.string.tips_response_error);
            return;
        }
        ArrayList<EntityGetCategory.CategoryInfo.Category> categories = response.categoryInfo.category;
        // A null list becomes an empty one, so the fragments and the isEmpty check below get a
        // list in every case.
        if (categories == null) {
            categories = new ArrayList<>();
        }
        // requestType holds the level as text, "1" or "2", as the callback set it.
        if ("1".equals(response.requestType)) {
            // catType 2 selects the custom layout; any other value, 0 included, selects the
            // classic one.
            if (response.categoryInfo.catType == 2) {
                mCustomFragment = new CustomFragment();
                mCustomFragment.setCategory(response.categoryInfo);
                showFragment(mCustomFragment);
                showNoData(!mCustomFragment.hasData());
            } else {
                // Each first-level answer makes a new fragment, which showFragment puts in place
                // of the old one.
                mClassicFragment = new ClassicCategoryFragment();
                mClassicFragment.setFirstCategories(categories);
                showFragment(mClassicFragment);
                if (categories.isEmpty()) {
                    showNoData(true);
                } else {
                    // The first first-level category is opened at once.
                    mClassicFragment.setFirstCatId(categories.get(0).catId);
                    mClassicFragment.setFirstCatType(categories.get(0).catType);
                    // For a first-level list [A, B], A is selected and its lower levels are
                    // requested. That answer comes back with requestType "2" and takes the branch
                    // below.
                    requestCategory(2, categories.get(0).catId);
                }
            }
        } else if (mClassicFragment != null) {
            mClassicFragment.setSecondCategories(categories);
            showNoData(!mClassicFragment.hasData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Exception exception) {
        mProgressDialogProxy.dismissProgressDialog();
        if (mClassicFragment == null && mCustomFragment == null) {
            // Nothing shown yet: the retry asks for the first level again. Once the classic
            // fragment is up, it sets its own retry for its right-hand pane.
            mNoNetworkViewProxy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCategory(1, null);
                }
            });
        }
        // The view shows for every failure, whichever level was asked for.
        mNoNetworkViewProxy.showNoNetworkView();
    }

    private void showFragment(Fragment fragment) {
        // commitNow performs the replace at once instead of queueing it, before the calls that
        // follow.
        getSupportFragmentManager().beginTransaction().replace(R.id.category_container, fragment).commitNow();
    }

    private void showNoData(boolean noData) {
        if (noData) {
            mNoDataViewProxy.showNoDataView();
            // The text is set on each show, so it is always the category message.
            mNoDataViewProxy.setText(R.string.category_no_data);
        } else if (mNoDataViewProxy.isViewShow()) {
            mNoDataViewProxy.dismissNoDataView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and cancelling the tagged call keep late answers from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        BaseRequest.cancel(GetCategoryRequest.class.getSimpleName());
    }
}
