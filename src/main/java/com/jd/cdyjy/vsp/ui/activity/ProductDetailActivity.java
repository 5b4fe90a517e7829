/*
 * Shows a product's detail pages in a tabbed pager and handles the bottom actions: opening the
 * cart, adding the product to the cart and buying it at once. Each network call runs through a
 * request object whose callback turns the result into an event posted on EventBus. The @Subscribe
 * methods below receive those events on the main thread and then update the cart badge, show a
 * message or open billing. The product id comes from the "skuId" intent extra and the quantity
 * from mNum. The activity registers with EventBus in onCreate; in onDestroy it unregisters and
 * cancels pending requests by the same tags used to run them.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.AddCartRequest;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.BuyNowRequest;
import com.jd.cdyjy.vsp.http.request.GetCartBriefRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityAddCart;
import com.jd.cdyjy.vsp.json.entity.EntityBase;
import com.jd.cdyjy.vsp.json.entity.EntityCartBrief;
import com.jd.cdyjy.vsp.ui.adapter.ProductDetailPagerAdapter;
import com.jd.cdyjy.vsp.ui.fragment.ProductDetailFragment;
import com.jd.cdyjy.vsp.ui.widget.BadgeView;
import com.jd.cdyjy.vsp.ui.widget.CanDisableViewPager;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ProductDetailActivity";

    private RelativeLayout mEnterShoppingCartView;
    private TextView mAddShoppingCartView;
    private TextView mBuyNowView;
    private BadgeView mCountIndicatorView;
    private CanDisableViewPager mPager;
    private ProductDetailPagerAdapter mProductDetailPagerAdapter;
    /**
     * Position reported by the adapter's switch listener, not the pager's own page; when it is 1,
     * horizontal swiping of the outer pager is turned off.
     */
    private int mPager1CunrrentPosition = 0;

    private String mSkuId;
    /**
     * Quantity sent with both buy-now and add-to-cart; starts at 1 and changes only through
     * setNum.
     */
    private int mNum = 1;


    /**
     * Held in a field so the dialog's own button listener can dismiss it.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call in initToolbar or initView. EventBus
        // registration comes before any request is sent, so no result event can be posted before
        // this activity can receive it.
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_product_detail);

        EventBus.getDefault().register(this);
        initToolbar();
        initView();
    }

    /**
     * Exposes the bottom action views so that code outside this class can reach them.
     */
    public RelativeLayout enterShoppingCartView() {
        return mEnterShoppingCartView;
    }

    public TextView addShoppingCartView() {
        return mAddShoppingCartView;
    }

    public TextView buyNowView() {
        return mBuyNowView;
    }

    private void initView() {
        mEnterShoppingCartView = (RelativeLayout) findViewById(R.id.action_enter_shopping);
        mEnterShoppingCartView.setOnClickListener(this);

        mAddShoppingCartView = (TextView) findViewById(R.id.action_add_shoppingcart);
        mAddShoppingCartView.setOnClickListener(this);

        mBuyNowView = (TextView) findViewById(R.id.action_buy_now);
        mBuyNowView.setOnClickListener(this);

        View target = findViewById(R.id.shopping_icon_container);
        // The badge is attached to the cart icon's container and starts hidden; it is shown only
        // once a cart count arrives through updateCartNum.
        mCountIndicatorView = new BadgeView(this, target);
        mCountIndicatorView.setId(R.id.product_detail_indicator);
        mCountIndicatorView.setBadgePosition(2);
        mCountIndicatorView.setTextSize(8);
        mCountIndicatorView.setBadgeBackgroundColor(getResources().getColor(R.color.colorMediumPurple));
        mCountIndicatorView.hide();

        // Read last; the buy and add-to-cart requests send this value as it stands.
        mSkuId = getIntent().getStringExtra("skuId");
    }

    @TargetApi(23)
    public void initToolbar() {
        // Any exception during setup is only logged, so the activity can go on with mPager still
        // null; onBackPressed checks for that.
        try {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mPager = (CanDisableViewPager) findViewById(R.id.view_pager);
            mProductDetailPagerAdapter = new ProductDetailPagerAdapter(getSupportFragmentManager());
            mProductDetailPagerAdapter.setOnSwithPagerListner(new ProductDetailPagerAdapter.SwithPagerListener() {
                @Override
                public void onSwithPagerListener(int position) {
                    // Stores the inner page position so the page-change listener below can decide
                    // whether to lock swiping.
                    mPager1CunrrentPosition = position;
                }
            });
            mPager.setAdapter(mProductDetailPagerAdapter);


            mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //子页面位置为1时禁止左右滑动
                    if (1 == mPager1CunrrentPosition) {
                        mPager.setScrollable(false);
                    } else {
                        mPager.setScrollable(true);
                    }
                }
            });

            toolbar.setBackgroundResource(android.R.color.white);
            LayoutInflater.from(this).inflate(R.layout.layout_product_detail_title, toolbar, true);
            TabLayout tabLayout = (TabLayout) toolbar.findViewById(R.id.title_layout);
            tabLayout.addTab(tabLayout.newTab().setText("商品"));
            tabLayout.addTab(tabLayout.newTab().setText("详情"));
            // Linking the tabs to the pager keeps the selected tab and the shown page in step in
            // both directions.
            tabLayout.setupWithViewPager(mPager);

            toolbar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                        View customView = toolbar.findViewById(R.id.toolbarContainer);

                        // The custom view's left offset is the space taken by the navigation icon
                        // on the left.
                        int x = customView.getLeft();

                        Toolbar.LayoutParams customViewLayoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
                        // Giving the right side the same margin balances the custom view, e.g. a
                        // left offset of 72 px gives a 72 px right margin.
                        customViewLayoutParams.rightMargin = x;

                        // The listener is removed after its first run, so the margin is computed
                        // once and later layouts do not recompute it.
                        toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            );
        } catch (Exception e) {
            LogUtils.e(TAG, "------ initToolbar() ------", e);
        }

    }

    /**
     * Swaps the toolbar between the tab bar and the spec bar, and in both cases replaces the
     * back-arrow listener set in initToolbar with the one passed in.
     */
    public void switchToolBar(boolean showTabBar, View.OnClickListener onClickListener) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        FrameLayout specBar = (FrameLayout) toolbar.findViewById(R.id.productSpecBar);


        TabLayout tabLayout = (TabLayout) toolbar.findViewById(R.id.title_layout);

        if (showTabBar) {
            specBar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(onClickListener);
        } else {
            specBar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            toolbar.setNavigationOnClickListener(onClickListener);

        }
    }

    /**
     * Shows the badge for any value, including 0; hiding on a zero count happens only in
     * onCartBriefRequest.
     */
    private void updateCartNum(int num) {
        mCountIndicatorView.setText(String.valueOf(num));
        mCountIndicatorView.show();
    }

    /**
     * Receives add-to-cart results. Failures posted by the add-cart callback carry no requestType,
     * so nothing here checks it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddCartEvent(EntityAddCart e) {
        if (e != null) {
            if (e.success) {
                mMessageProxy.showMessage(R.string.product_detail_add_cart_success);
                // When the response already carries cart info, the badge is set from it; otherwise
                // a cart brief request is sent to fetch the count.
                if (e.cartInfo != null) {
                    updateCartNum(e.cartInfo.totalProductNum);
                } else {
                    getCartBrief();
                }
            } else {
                mMessageProxy.showMessage(R.string.product_detail_add_cart_fail);
            }
        } else {
            mMessageProxy.showMessage(R.string.product_detail_add_cart_fail);
        }
    }

    /**
     * Receives EntityBase events and acts only on those tagged with BuyNowRequest's simple name,
     * so other results posted as EntityBase are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyNowEvent(EntityBase e) {
        if (e == null) {
            return;
        }
        if (e.requestType == null ||
                !e.requestType.equals(BuyNowRequest.class.getSimpleName())) {
            return;
        }

        if (e.success) {
            Intent intent = new Intent(this, BillingActivity.class);
            // On success the billing screen opens with trade model "3"; on failure only a message
            // is shown.
            intent.putExtra("tradeModel", "3");
            startActivity(intent);
        } else {
            mMessageProxy.showMessage(R.string.product_detail_buy_now_fail);
        }
    }


    /**
     * Fetches the cart summary. A successful or null response is posted as an EntityCartBrief
     * tagged with this request's name, which onCartBriefRequest handles.
     */
    private void getCartBrief() {
        final GetCartBriefRequest request = new GetCartBriefRequest(new BaseRequest.Callback<EntityCartBrief>() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is posted as a Bundle holding the exception under the request
                // name, so onCartBriefRequest is not called and the badge keeps its current state.
                Bundle bundle = new Bundle();
                bundle.putSerializable(GetCartBriefRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityCartBrief e) {
                if (e == null) {
                    // A null response, which the failure message marks as a parse error, is turned
                    // into a failed entity so subscribers still get a result.
                    e = new EntityCartBrief();
                    e.success = false;
                    e.code = "0xef";
                    e.message = getString(R.string.json_parse_error);
                    e.requestType = GetCartBriefRequest.class.getSimpleName();

                    EventBus.getDefault().post(e);
                } else {
                    e.requestType = GetCartBriefRequest.class.getSimpleName();
                    EventBus.getDefault().post(e);
                }

            }
        });
        GetCartBriefRequest.Body body = new GetCartBriefRequest.Body();
        request.body = JGson.instance().gson().toJson(body);
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The simple class name serves as the tag that onDestroy uses to cancel this call.
        request.execute(GetCartBriefRequest.class.getSimpleName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCartBriefRequest(EntityCartBrief ret) {
        // Only results tagged as cart brief responses change the badge. A failed result, missing
        // cart info or a count of 0 or less hides the badge; a count above 0 shows it, e.g. 3
        // shows "3".
        if (ret.requestType.equals(GetCartBriefRequest.class.getSimpleName())) {
            if (ret.success) {
                if (ret.cartInfo == null) {
                    mCountIndicatorView.hide();
                    return;
                }

                if (ret.cartInfo.totalProductNum > 0) {
                    updateCartNum(ret.cartInfo.totalProductNum);
                } else {
                    mCountIndicatorView.hide();
                }
            } else {
                mCountIndicatorView.hide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_enter_shopping:
                Intent intent = new Intent();
                intent.setClass(this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.action_buy_now:

                // Account types 4 and 6 get a dialog and return before any request is built; every
                // other type sends the buy-now request.
                switch (AuthInfo.getInstance().getAuth().userType) {
                    case 4://管理员账号
                        mDialog = DialogFactory.showPromotionDialogWithoutTitle(this, "当前账号为管理员账号，若要下单请联系贵公司采购员", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }, "确定");
                        return;
                    case 6://审批账号
                        mDialog = DialogFactory.showPromotionDialogWithoutTitle(this, "当前账号为审批账号，若要下单请联系贵公司采购员", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                            }
                        }, "确定");
                        return;
                    default:
                        BuyNowRequest req = new BuyNowRequest(new BaseRequest.Callback<EntityBase>() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // Network failures are turned into a failed EntityBase tagged for
                                // BuyNowRequest, so onBuyNowEvent shows the failure message.
                                EntityBase failed = new EntityBase();
                                failed.success = false;
                                failed.requestType = BuyNowRequest.class.getSimpleName();
                                EventBus.getDefault().post(failed);
                            }

                            @Override
                            public void onResponse(Call call, EntityBase e) {
                                if (e == null) {
                                    e = new EntityBase();
                                    e.success = false;
                                }
                                // The tag is set on every result, including a null response
                                // replaced by a failed entity, because onBuyNowEvent drops
                                // untagged events.
                                e.requestType = BuyNowRequest.class.getSimpleName();
                                EventBus.getDefault().post(e);
                            }
                        });
                        BuyNowRequest.Body bd = new BuyNowRequest.Body();
                        bd.skuId = mSkuId;
                        bd.num = mNum;
                        req.body = JGson.instance().gson().toJson(bd);
                        req.cookie = UserInfo.getInstance().getUser().a2;
                        req.execute(BuyNowRequest.class.getSimpleName());

                        break;
                }

                break;
            case R.id.action_add_shoppingcart:
                AddCartRequest request = new AddCartRequest(new BaseRequest.Callback<EntityAddCart>() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure and null responses become an EntityAddCart with success false,
                        // which onAddCartEvent reports as a failed add.
                        EntityAddCart failed = new EntityAddCart();
                        failed.success = false;
                        EventBus.getDefault().post(failed);
                    }

                    @Override
                    public void onResponse(Call call, EntityAddCart e) {
                        if (e == null) {
                            e = new EntityAddCart();
                            e.success = false;
                        }
                        EventBus.getDefault().post(e);
                    }
                });

                AddCartRequest.Body body = new AddCartRequest.Body();
                // The sku id is sent as a number here, while the buy-now body takes it as the raw
                // string; the quantity goes as a string.
                body.skuId = Long.valueOf(mSkuId);
                body.num = String.valueOf(mNum);

                request.body = JGson.instance().gson().toJson(body);
                request.cookie = UserInfo.getInstance().getUser().a2;
                request.execute(AddCartRequest.class.getSimpleName());
                break;
            default:
                break;
        }
    }


    /**
     * Sets the quantity used by the next buy-now or add-to-cart request; the value is sent as
     * given.
     */
    public void setNum(int num) {
        this.mNum = num;
    }

    @Override
    public void onNetOn() {
        super.onNetOn();
    }

    @Override
    public void onNetOff() {
        super.onNetOff();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            getCartBrief();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionUtils.instance().hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            // The page view is reported under this activity's TAG, and only when the permission is
            // granted.
            JDReportUtil.getInstance().sendPV(this, TAG);
            getCartBrief();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops callbacks that finish during teardown from being delivered
        // here; then each request is cancelled by the tag it was executed with.
        EventBus.getDefault().unregister(this);
        BaseRequest.cancel(BuyNowRequest.class.getSimpleName());
        BaseRequest.cancel(GetCartBriefRequest.class.getSimpleName());
        BaseRequest.cancel(AddCartRequest.class.getSimpleName());

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // On the first pager page, each ProductDetailFragment gets a chance to handle back; the
        // first that returns true consumes it.
        if (mPager != null) {
            if (mPager.getCurrentItem() == 0) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof ProductDetailFragment) {
                        if (((ProductDetailFragment) f).onBackPressed()) {
                            return;
                        }
                    }
                }
            }
        }

        // Reached when the pager is missing, is on another page, or no fragment consumed the
        // press.
        super.onBackPressed();
    }
}
