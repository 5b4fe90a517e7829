/*
 * Shows the user's shopping cart in a pull-to-refresh list and sends five kinds of cart change to
 * the server: load, set a quantity, remove items, change selection and detach an item. Each
 * request method builds a JSON body that carries the saved address area ids, sets the user's a2
 * value as cookie, runs the request tagged with its class name and usually shows the activity's
 * progress dialog. The network callbacks never touch views. They post to the default EventBus
 * either the returned EntityGetCart, stamped with a requestType string, or a Bundle holding the
 * IOException under that same string. onGetCartEvent and onExceptionEvent receive these on the
 * main thread, branch on the string, and redraw the list, totals, billing count and the empty or
 * no-network views. The fragment registers with EventBus in onAttach and unregisters in onDetach,
 * and changeMode switches the bottom bar between a normal layout for selecting and billing and an
 * edit layout for bulk delete.
 */
package com.jd.cdyjy.vsp.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.jd.cdyjy.vsp.AuthInfo;
import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.ChangeSelectedStateRequest;
import com.jd.cdyjy.vsp.http.request.DetachSkuRequest;
import com.jd.cdyjy.vsp.http.request.GetCartRequest;
import com.jd.cdyjy.vsp.http.request.RemoveSkuRequest;
import com.jd.cdyjy.vsp.http.request.SetSkuNumRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityGetCart;
import com.jd.cdyjy.vsp.ui.activity.BaseActivity;
import com.jd.cdyjy.vsp.ui.activity.BillingActivity;
import com.jd.cdyjy.vsp.ui.activity.ShoppingCartActivity;
import com.jd.cdyjy.vsp.ui.adapter.ShoppingCartAdapter;
import com.jd.cdyjy.vsp.ui.widget.DividerItemDecoration;
import com.jd.cdyjy.vsp.utils.DialogFactory;
import com.jd.cdyjy.vsp.utils.LogUtils;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;
import com.jd.cdyjy.vsp.utils.SharePreferenceUtil;
import com.jd.cdyjy.vsp.utils.StringUtils;
import com.weltetia.jdpush.util.NetWorkUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购物车碎片
 */
public class ShoppingCartFragment extends Fragment implements View.OnClickListener
{
    /**
     * 打印调试标签
     */
    private static final String TAG = ShoppingCartFragment.class.getSimpleName();

    /**
     * 列表视图
     */
    private PullToRefreshRecyclerView mRecyclerView;

    /**
     * 购物车适配器
     */
    private ShoppingCartAdapter mShoppingCartAdapter;

    /**
     * 普通状态的底部布局
     */
    private LinearLayout mNormalStateBottomLayout;

    /**
     * 普通状态的全选父视图
     */
    private LinearLayout mNormalCheckAllParentView;

    /**
     * 普通状态的全选视图
     */
    private ImageView mNormalCheckAllView;

    /**
     * 总计视图
     */
    private TextView mSumView;

    /**
     * 合计视图
     */
    private TextView mTotalView;

    /**
     * 去结算布局
     */
    private FrameLayout mBillingLayout;
    /**
     * 去结算上面的已选个数标签
     */
    private TextView mBillingCount;

    /**
     * 编辑状态的底部布局
     */
    private LinearLayout mEditStateBottomLayout;

    /**
     * 编辑状态的全选父视图
     */
    private LinearLayout mEditCheckAllParentView;

    /**
     * 编辑状态的全选按钮
     */
    private ImageView mEditCheckAllView;

    /**
     * 编辑状态的删除按钮
     */
    private TextView mEditDeleteView;

    /**
     * Request code for BillingActivity. onActivityResult reloads the cart whenever a result with
     * this code comes back, whatever its result code or data.
     */
    public static final int REQUEST_BILLING = 52;
    /**
     * 跳转到商品详情页请求码
     */
    public static final int REQUEST_PRODUCT_DETAIL = 53;
    /**
     * 订单提示dialog
     */
    private Dialog mDialog;

    /**
     * 购物车模式
     * true  编辑模式
     * false 普通模式
     */
    private boolean mMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only inflates the layout. The views are looked up in onViewCreated, which runs after this
     * returns the root view, so no view field is set before then.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_shopping_cart, container, false);
    }

    /**
     * Wires every view, the adapter and the click listeners before the first load, because the
     * response handlers write straight into these fields. The first load is started here only if
     * READ_PHONE_STATE is already granted.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The pull-to-refresh wrapper hosts a plain RecyclerView, reached through
        // getRefreshableView(). That inner view gets the 1px divider, a vertical
        // LinearLayoutManager and the adapter.
        mRecyclerView = (PullToRefreshRecyclerView) view.findViewById(R.id.recycle_view);
        mRecyclerView.getRefreshableView()
                .addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.driver_recycleview_1px)));
        mRecyclerView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is built with a reference to this fragment. Its rows are filled later by
        // addItems from successful cart responses and emptied by clear on failures.
        mShoppingCartAdapter = new ShoppingCartAdapter(this);
        mRecyclerView.getRefreshableView().setAdapter(mShoppingCartAdapter);
        // A pull gesture calls getCart(false), so no progress dialog is stacked on top of the
        // refresh indicator. The refresh is ended by onRefreshComplete in whichever event handler
        // receives the result.
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                getCart(false);
            }
        });

        // Normal-state bottom bar. The check-all row and the billing button use this fragment as
        // click listener and are told apart by id in onClick. The check-all icon, sum, total and
        // count views are written only by the response handlers and checkNormalSelectedState.
        mNormalStateBottomLayout = (LinearLayout) view.findViewById(R.id.normal_state_bottom);
        mNormalCheckAllParentView = (LinearLayout) view.findViewById(R.id.normal_check_all_parent);
        mNormalCheckAllParentView.setOnClickListener(this);
        mNormalCheckAllView = (ImageView) view.findViewById(R.id.normal_check_all);
        mSumView = (TextView) view.findViewById(R.id.sum_price);
        mTotalView = (TextView) view.findViewById(R.id.total_price);
        mBillingLayout = (FrameLayout) view.findViewById(R.id.action_billing);
        mBillingLayout.setOnClickListener(this);
        mBillingCount = (TextView) view.findViewById(R.id.billing_count);


        // Edit-state bottom bar, shown or hidden by changeMode. Its check-all row and delete
        // button also go through onClick.
        mEditStateBottomLayout = (LinearLayout) view.findViewById(R.id.edit_state_bottom);
        mEditCheckAllParentView = (LinearLayout) view.findViewById(R.id.edit_check_all_parent);
        mEditCheckAllParentView.setOnClickListener(this);
        mEditCheckAllView = (ImageView) view.findViewById(R.id.edit_check_all);
        mEditDeleteView = (TextView) view.findViewById(R.id.edit_delete);
        mEditDeleteView.setOnClickListener(this);

        // Without the READ_PHONE_STATE permission no cart is requested here. The list stays empty
        // until a pull-to-refresh, a reload click or a returning activity result calls getCart.
        if (PermissionUtils.instance().hasPermission(getActivity(), "android.permission.READ_PHONE_STATE"))
        {
            //调用获取购物车接口
            getCart(true);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    /**
     * 获取购物车请求
     */
    public void getCart(boolean isShowDialog)
    {
        //创建一个获取购物车请求
        GetCartRequest getCartRequest = new GetCartRequest(new BaseRequest.Callback<EntityGetCart>()
        {
            // A transport failure is wrapped in a Bundle under the key getCart, so
            // onExceptionEvent can tell which request failed. The views are updated only later, in
            // the main-thread subscriber.
            @Override
            public void onFailure(Call call, IOException e)
            {
                // Posting is skipped when isDetached() reports true.
                if (!isDetached())
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("getCart", e);
                    // EventBus delivers this Bundle to onExceptionEvent, which is subscribed on
                    // ThreadMode.MAIN.
                    EventBus.getDefault().post(bundle);
                }
            }

            @Override
            public void onResponse(Call call, EntityGetCart response)
            {
                if (!isDetached())
                {
                    // A null response is replaced by a made-up failure entity with code 0xef, the
                    // json_parse_error text and requestType getCart. onGetCartEvent then takes its
                    // failed-load branch instead of receiving null.
                    if(response == null)
                    {
                        EntityGetCart entityGetCart = new EntityGetCart();
                        entityGetCart.success = false;
                        entityGetCart.message = getString(R.string.json_parse_error);
                        entityGetCart.code = "0xef";
                        entityGetCart.requestType = "getCart";
                        EventBus.getDefault().post(entityGetCart);
                    }
                    else
                    {
                        // This string is the only thing that routes the response to the load
                        // branch of onGetCartEvent. It must match that comparison exactly.
                        response.requestType = "getCart";
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });

        //创建请求参数
        GetCartRequest.Body body = new GetCartRequest.Body();
        // areaIds is read from the address saved in shared preferences. Every request built in
        // this class sends the same value.
        body.areaIds = SharePreferenceUtil.getInstance().getString("address");
        // The body object is serialized to a JSON string with the shared Gson instance and stored
        // on the request before execute runs.
        getCartRequest.body = JGson.instance().gson().toJson(body).toString();
        getCartRequest.cookie = UserInfo.getInstance().getUser().a2;
        // The class simple name is the request tag, and onDetach cancels by the same tag. After
        // execute, the progress dialog is shown only when no pull-to-refresh is running, the
        // network is available and isShowDialog is true, so the refresh listener's getCart(false)
        // never shows it.
        getCartRequest.execute(GetCartRequest.class.getSimpleName());

        //显示进度条
        if (!mRecyclerView.isRefreshing() && NetWorkUtil.isNetworkAvailable(getContext()) && isShowDialog)
        {
            ((BaseActivity) getActivity()).mProgressDialogProxy.showProgressDialog(true);
        }
    }

    /**
     * 设置购物车商品数
     *
     * @param skuId SKU ID
     * @param num   商品数
     */
    public void setSkuNum(String skuId, String num)
    {
        //创建一个设置商品数请求
        SetSkuNumRequest setSkuNumRequest = new SetSkuNumRequest(new BaseRequest.Callback<EntityGetCart>()
        {
            // A transport failure is keyed setSkuNum. onExceptionEvent then restores the adapter's
            // quantities with resetSkuNum and shows tips_change_sku_count_failed.
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (!isDetached())
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("setSkuNum", e);
                    EventBus.getDefault().post(bundle);
                }
            }

            @Override
            public void onResponse(Call call, EntityGetCart response)
            {
                if (!isDetached())
                {
                    // A null body becomes a failure entity stamped setSkuNum. onGetCartEvent
                    // treats it like a server-reported failure and also resets the quantities.
                    if(response == null)
                    {
                        EntityGetCart entityGetCart = new EntityGetCart();
                        entityGetCart.success = false;
                        entityGetCart.message = getString(R.string.json_parse_error);
                        entityGetCart.code = "0xef";
                        entityGetCart.requestType = "setSkuNum";
                        EventBus.getDefault().post(entityGetCart);
                    }
                    else
                    {
                        // On success the server answers with the whole cart, and onGetCartEvent
                        // redraws it the same way it redraws a load.
                        response.requestType = "setSkuNum";
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });

        //创建请求参数
        SetSkuNumRequest.Body body = new SetSkuNumRequest.Body();
        body.areaIds = SharePreferenceUtil.getInstance().getString("address");
        // skuId and num are sent exactly as given. num stays a String and is not range-checked in
        // this method.
        body.skuId = skuId;
        body.num = num;
        setSkuNumRequest.body = JGson.instance().gson().toJson(body).toString();
        setSkuNumRequest.cookie = UserInfo.getInstance().getUser().a2;
        // Unlike getCart, the progress dialog is shown on every call, and both event handlers
        // dismiss it when the result arrives.
        setSkuNumRequest.execute(SetSkuNumRequest.class.getSimpleName());

        //显示进度条
        ((BaseActivity) getActivity()).mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * 删除购物车检查
     */
    public void checkRemove()
    {
        // When nothing is marked for deletion, only a hint is shown, and neither a dialog nor a
        // request is made.
        if (mShoppingCartAdapter.getDeleteList().size() == 0)
        {
            ((BaseActivity) getActivity()).mMessageProxy.showMessage(R.string.tips_no_delete_product_selected);
        } else
        {
            // The confirmation text is tips_delete_dialog formatted with the number of marked
            // items. For example, three marked items fill the placeholder with 3.
            DialogFactory.showNormalDialog(getContext(), "", String.format(getString(R.string.tips_delete_dialog),
                    mShoppingCartAdapter.getDeleteList().size()), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Confirm sends the removal and then dismisses the dialog through the clicked
                    // view's tag. This cast works only if DialogFactory stores the Dialog as the
                    // button's tag.
                    removeSku();
                    ((Dialog) v.getTag()).dismiss();
                }
            }, getString(R.string.dialog_confirm), new View.OnClickListener()
            {
                // Cancel only dismisses the dialog. The adapter's delete list and the edit mode
                // are left as they are.
                @Override
                public void onClick(View v)
                {
                    ((Dialog) v.getTag()).dismiss();
                }
            }, getString(R.string.dialog_cancel)).show();
        }
    }

    /**
     * 移除购物车商品项
     */
    public void removeSku()
    {
        //创建一个移除商品项请求
        RemoveSkuRequest removeSkuRequest = new RemoveSkuRequest(new BaseRequest.Callback<EntityGetCart>()
        {
            // A transport failure is keyed removeSku. onExceptionEvent then only shows
            // tips_sku_delete_failed, and edit mode and the marked items stay as they are.
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (!isDetached())
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("removeSku", e);
                    EventBus.getDefault().post(bundle);
                }
            }

            @Override
            public void onResponse(Call call, EntityGetCart response)
            {
                if (!isDetached())
                {
                    // A null body becomes a removeSku failure. The handler shows the delete-failed
                    // message and leaves edit mode on.
                    if(response == null)
                    {
                        EntityGetCart entityGetCart = new EntityGetCart();
                        entityGetCart.success = false;
                        entityGetCart.message = getString(R.string.json_parse_error);
                        entityGetCart.code = "0xef";
                        entityGetCart.requestType = "removeSku";
                        EventBus.getDefault().post(entityGetCart);
                    }
                    else
                    {
                        // On success onGetCartEvent first switches back to normal mode and then
                        // redraws from the returned cart.
                        response.requestType = "removeSku";
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });

        //创建请求参数
        RemoveSkuRequest.Body body = new RemoveSkuRequest.Body();
        body.areaIds = SharePreferenceUtil.getInstance().getString("address");
        // The adapter's delete list is read when the request is built. It is the same list whose
        // size checkRemove showed in the confirmation dialog.
        body.skuIds = mShoppingCartAdapter.getDeleteList();
        removeSkuRequest.cookie = UserInfo.getInstance().getUser().a2;
        removeSkuRequest.body = JGson.instance().gson().toJson(body).toString();
        removeSkuRequest.execute(RemoveSkuRequest.class.getSimpleName());

        //显示进度条
        ((BaseActivity) getActivity()).mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * 更改选中状态
     *
     * @param skuIds   SKU ID 列表
     * @param selected 选中状态
     */
    public void changeSelectedState(final ArrayList<String> skuIds, final boolean selected)
    {
        //创建一个改变选择状态请求
        ChangeSelectedStateRequest changeSelectedStateRequest = new ChangeSelectedStateRequest(new BaseRequest.Callback<EntityGetCart>()
        {
            // A transport failure is keyed changeSelectedState. onExceptionEvent then shows
            // tips_sku_select_failed and calls resetNormalCheckState on the adapter.
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (!isDetached())
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("changeSelectedState", e);
                    EventBus.getDefault().post(bundle);
                }
            }

            @Override
            public void onResponse(Call call, EntityGetCart response)
            {
                if (!isDetached())
                {
                    // A null body becomes a changeSelectedState failure, which follows the same
                    // message-and-reset path as a server-reported failure.
                    if(response == null)
                    {
                        EntityGetCart entityGetCart = new EntityGetCart();
                        entityGetCart.success = false;
                        entityGetCart.message = getString(R.string.json_parse_error);
                        entityGetCart.code = "0xef";
                        entityGetCart.requestType = "changeSelectedState";
                        EventBus.getDefault().post(entityGetCart);
                    }
                    else
                    {
                        // On success the returned cart carries each sku's selected flag.
                        // checkNormalSelectedState recomputes the check-all icon from those flags.
                        response.requestType = "changeSelectedState";
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });

        //创建请求参数
        ChangeSelectedStateRequest.Body body = new ChangeSelectedStateRequest.Body();
        body.areaIds = SharePreferenceUtil.getInstance().getString("address");
        // skuIds may hold one id or many, and the single selected flag is sent for all of them
        // together.
        body.skuIds = skuIds;
        body.selected = selected;
        changeSelectedStateRequest.body = JGson.instance().gson().toJson(body).toString();
        changeSelectedStateRequest.cookie = UserInfo.getInstance().getUser().a2;
        changeSelectedStateRequest.execute(ChangeSelectedStateRequest.class.getSimpleName());

        //显示进度条
        ((BaseActivity) getActivity()).mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * 分离购物车商品项
     */
    public void detachSku(final String skuId, final int type)
    {
        //创建一个分离商品项请求
        DetachSkuRequest detachSkuRequest = new DetachSkuRequest(new BaseRequest.Callback<EntityGetCart>()
        {
            // A transport failure is keyed detachSku. It only produces tips_detach_failed, and no
            // adapter state is rolled back for this request.
            @Override
            public void onFailure(Call call, IOException e)
            {
                if (!isDetached())
                {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detachSku", e);
                    EventBus.getDefault().post(bundle);
                }
            }

            @Override
            public void onResponse(Call call, EntityGetCart response)
            {
                if (!isDetached())
                {
                    // A null body becomes a detachSku failure with code 0xef, which onGetCartEvent
                    // answers with the detach-failed message.
                    if(response == null)
                    {
                        EntityGetCart entityGetCart = new EntityGetCart();
                        entityGetCart.success = false;
                        entityGetCart.message = getString(R.string.json_parse_error);
                        entityGetCart.code = "0xef";
                        entityGetCart.requestType = "detachSku";
                        EventBus.getDefault().post(entityGetCart);
                    }
                    else
                    {
                        response.requestType = "detachSku";
                        EventBus.getDefault().post(response);
                    }
                }
            }
        });

        //创建请求参数
        DetachSkuRequest.Body body = new DetachSkuRequest.Body();
        body.areaIds = SharePreferenceUtil.getInstance().getString("address");
        body.skuId = skuId;
        // type is forwarded unchanged as an int. This class does not read or interpret it.
        body.type = type;
        detachSkuRequest.body = JGson.instance().gson().toJson(body).toString();
        detachSkuRequest.cookie = UserInfo.getInstance().getUser().a2;
        detachSkuRequest.execute(DetachSkuRequest.class.getSimpleName());

        //显示进度条
        ((BaseActivity) getActivity()).mProgressDialogProxy.showProgressDialog(true);
    }

    /**
     * 接收获取购物车响应
     *
     * @param entityGetCart 获取购物车实体类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCartEvent(EntityGetCart entityGetCart)
    {
        // Every cart response first ends any pull-to-refresh and dismisses the progress dialog,
        // whatever its request type or outcome, so neither indicator is left spinning.
        if (mRecyclerView.isRefreshing())
        {
            mRecyclerView.onRefreshComplete();
        }
        ((BaseActivity) getActivity()).mProgressDialogProxy.dismissProgressDialog();

        // Dispatch compares the requestType string stamped in the callbacks. A type that matches
        // none of the five branches gets only the cleanup above.
        if (entityGetCart.requestType.equals("getCart"))
        {
            // Only a load result hides a no-network view left by an earlier transport failure.
            // Because an answer arrived, that view no longer applies.
            if (((BaseActivity) getActivity()).mNoNetworkViewProxy.isViewShow())
            {
                ((BaseActivity) getActivity()).mNoNetworkViewProxy.dismissNoNetworkView();
            }

            // success false covers both server-reported failures and the made-up 0xef entity
            // produced for a null body.
            if (entityGetCart.success)
            {
                if (entityGetCart.cartInfo != null)
                {
                    // Debug logs of the server's selected count and total price, written before
                    // any view is updated.
                    LogUtils.d(TAG, "selected cart number: " + entityGetCart.cartInfo.selectedProductNum);
                    LogUtils.d(TAG, "selected cart total price: " + entityGetCart.cartInfo.totalPrice);

                    // skuList has three cases. Non-empty fills the list, totals and count. Empty
                    // shows the empty-cart view without a reload button. Null is logged as bad
                    // data but shown the same way as empty.
                    if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() > 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.VISIBLE);

                        //隐藏无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.dismissNoDataView();

                        //加入商品项列表
                        mShoppingCartAdapter.addItems(entityGetCart.cartInfo.skuList);

                        //检查全选状态
                        checkNormalSelectedState(entityGetCart.cartInfo.skuList);

                        // actualAmount feeds mSumView. Null or empty logs an error and shows
                        // no_price, a string StringUtils.isDecimal rejects shows no_price without
                        // a log, and a decimal such as 12.50 is inserted into the symbol_money
                        // format.
                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.actualAmount))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.actualAmount))
                            {
                                // String.valueOf on a non-null String returns the same text, so
                                // the amount appears exactly as the server sent it, with no
                                // rounding.
                                mSumView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.actualAmount)));
                            }
                            else
                            {
                                mSumView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "actual amount is null or empty");
                            mSumView.setText(R.string.no_price);
                        }

                        // selectedPrice feeds mTotalView with the same three cases as
                        // actualAmount: missing, non-decimal, or a decimal inserted into
                        // symbol_money.
                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.selectedPrice))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.selectedPrice))
                            {
                                mTotalView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.selectedPrice)));
                            }
                            else
                            {
                                mTotalView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "selected price is null or empty");
                            mTotalView.setText(R.string.no_price);
                        }

                        // Selected count from 0 to 999 is shown as is. Above 999 it is capped, so
                        // 1500 shows 999 in the cart_product_count_wrap_plus format. A negative
                        // count matches neither branch and leaves the previous text on the label.
                        if (entityGetCart.cartInfo.selectedProductNum >= 0 && entityGetCart.cartInfo.selectedProductNum <= 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap), String.valueOf(entityGetCart.cartInfo.selectedProductNum)));
                        } else if (entityGetCart.cartInfo.selectedProductNum > 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap_plus), "999"));
                        }
                    } else if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() == 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    } else if (entityGetCart.cartInfo.skuList == null)
                    {
                        // A success with no sku list is logged with the server's code and message,
                        // and the user then sees the plain empty cart.
                        LogUtils.e(TAG, "sku list is null, response data error");
                        LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    }
                } else
                {
                    // Here, unlike the empty-cart cases, a reload is offered. The no-data view
                    // gets this fragment as its click listener, so its reload click reaches
                    // onClick, where action_reload calls getCart(true).
                    LogUtils.e(TAG, "cart info is null, response data error");
                    LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                    ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                    //清空商品列表
                    mShoppingCartAdapter.clear();

                    //显示无数据视图
                    ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                    //先确定点击事件
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setOnClickListener(this);

                    //显示重新加载按钮
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                    //更换提示文字
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                    //更换提示图片
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                    ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_get_cart_failed);
                }
            } else
            {
                // Failed load, including the 0xef parse case. The list is cleared, the
                // reload-enabled no-data view is shown with tips_get_cart_failed, and the same
                // text is shown as a message.
                LogUtils.e(TAG, "get cart info failed");
                LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                //清空商品列表
                mShoppingCartAdapter.clear();

                //显示无数据视图
                ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                //先确定点击事件
                ((BaseActivity) getActivity()).mNoDataViewProxy.setOnClickListener(this);

                //显示重新加载按钮
                ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                //更换提示文字
                ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                //更换提示图片
                ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                //显示错误提示
                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_get_cart_failed);
            }
        } else if (entityGetCart.requestType.equals("setSkuNum"))
        {
            // A successful quantity change returns the full cart and is redrawn like a load. The
            // one difference is that no-data and no-network views are not dismissed before the
            // list is filled.
            if (entityGetCart.success)
            {
                if (entityGetCart.cartInfo != null)
                {
                    // Same non-empty handling as the load branch: addItems, the check-all
                    // recompute, the two prices and the capped count.
                    if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() > 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.VISIBLE);

                        //加入商品项列表
                        mShoppingCartAdapter.addItems(entityGetCart.cartInfo.skuList);

                        //检查全选状态
                        checkNormalSelectedState(entityGetCart.cartInfo.skuList);

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.actualAmount))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.actualAmount))
                            {
                                mSumView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.actualAmount)));
                            }
                            else
                            {
                                mSumView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "actual amount is null or empty");
                            mSumView.setText(R.string.no_price);
                        }

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.selectedPrice))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.selectedPrice))
                            {
                                mTotalView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.selectedPrice)));
                            }
                            else
                            {
                                mTotalView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "selected price is null or empty");
                            mTotalView.setText(R.string.no_price);
                        }

                        // Same 0 to 999 range and 999 cap for the selected count as in the load
                        // branch.
                        if (entityGetCart.cartInfo.selectedProductNum >= 0 && entityGetCart.cartInfo.selectedProductNum <= 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap), String.valueOf(entityGetCart.cartInfo.selectedProductNum)));
                        } else if (entityGetCart.cartInfo.selectedProductNum > 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap_plus), "999"));
                        }
                    } else if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() == 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    } else if (entityGetCart.cartInfo.skuList == null)
                    {
                        // A null sku list after a quantity change is shown as an empty cart
                        // without a reload button, as in the load branch.
                        LogUtils.e(TAG, "sku list is null, response data error");
                        LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    }
                } else
                {
                    // A null cartInfo after a quantity change shows the reload-enabled failure
                    // view and message, like a failed load.
                    LogUtils.e(TAG, "cart info is null, response data error");
                    LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                    ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                    //清空商品列表
                    mShoppingCartAdapter.clear();

                    //显示无数据视图
                    ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                    //先确定点击事件
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setOnClickListener(this);

                    //显示重新加载按钮
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                    //更换提示图片
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                    //更换提示文字
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                    ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_get_cart_failed);
                }
            } else
            {
                // A failed quantity change keeps the current list. The adapter's quantities go
                // back through resetSkuNum, and then tips_change_sku_count_failed is shown.
                LogUtils.e(TAG, "set sku number failed");
                LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                //重置商品数
                mShoppingCartAdapter.resetSkuNum();

                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_change_sku_count_failed);
            }
        } else if (entityGetCart.requestType.equals("removeSku"))
        {
            // changeMode(false) runs before addItems, so the adapter is in normal mode when it
            // receives the new list, and the edit check-all icon is cleared.
            if (entityGetCart.success)
            {
                //更换模式
                changeMode(false);

                if (entityGetCart.cartInfo != null)
                {
                    // After a removal, the remaining items are redrawn with the same price and
                    // count rules as a load.
                    if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() > 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.VISIBLE);

                        //加入商品项列表
                        mShoppingCartAdapter.addItems(entityGetCart.cartInfo.skuList);

                        //检查全选状态
                        checkNormalSelectedState(entityGetCart.cartInfo.skuList);

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.actualAmount))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.actualAmount))
                            {
                                mSumView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.actualAmount)));
                            }
                            else
                            {
                                mSumView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "actual amount is null or empty");
                            mSumView.setText(R.string.no_price);
                        }

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.selectedPrice))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.selectedPrice))
                            {
                                mTotalView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.selectedPrice)));
                            }
                            else
                            {
                                mTotalView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "selected price is null or empty");
                            mTotalView.setText(R.string.no_price);
                        }

                        if (entityGetCart.cartInfo.selectedProductNum >= 0 && entityGetCart.cartInfo.selectedProductNum <= 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap), String.valueOf(entityGetCart.cartInfo.selectedProductNum)));
                        } else if (entityGetCart.cartInfo.selectedProductNum > 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap_plus), "999"));
                        }
                    } else if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() == 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    } else if (entityGetCart.cartInfo.skuList == null)
                    {
                        LogUtils.e(TAG, "sku list is null, response data error");
                        LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);
                    }
                } else
                {
                    // A null cartInfo after removal shows the reload-enabled failure view. The
                    // mode was already switched to normal above.
                    LogUtils.e(TAG, "cart info is null, response data error");
                    LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                    ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                    //清空商品列表
                    mShoppingCartAdapter.clear();

                    //显示无数据视图
                    ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                    //先确定点击事件
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setOnClickListener(this);

                    //更换提示图片
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                    //显示重新加载按钮
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                    //更换提示文字
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                    ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_get_cart_failed);
                }
            } else
            {
                // A failed removal does not call changeMode, so edit mode and the marked items
                // stay for a retry. Only tips_sku_delete_failed is shown.
                LogUtils.e(TAG, "remove sku failed");
                LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                //显示错误提示
                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_sku_delete_failed);
            }
        } else if (entityGetCart.requestType.equals("changeSelectedState"))
        {
            // A successful selection change redraws the cart. The check-all icon then follows the
            // server's selected flags, not the tap that started the request.
            if (entityGetCart.success)
            {
                if (entityGetCart.cartInfo != null)
                {
                    if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() > 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.VISIBLE);

                        //加入商品项列表
                        mShoppingCartAdapter.addItems(entityGetCart.cartInfo.skuList);

                        //检查全选状态
                        checkNormalSelectedState(entityGetCart.cartInfo.skuList);

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.actualAmount))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.actualAmount))
                            {
                                mSumView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.actualAmount)));
                            }
                            else
                            {
                                mSumView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "actual amount is null or empty");
                            mSumView.setText(R.string.no_price);
                        }

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.selectedPrice))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.selectedPrice))
                            {
                                mTotalView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.selectedPrice)));
                            }
                            else
                            {
                                mTotalView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "selected price is null or empty");
                            mTotalView.setText(R.string.no_price);
                        }

                        if (entityGetCart.cartInfo.selectedProductNum >= 0 && entityGetCart.cartInfo.selectedProductNum <= 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap), String.valueOf(entityGetCart.cartInfo.selectedProductNum)));
                        } else if (entityGetCart.cartInfo.selectedProductNum > 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap_plus), "999"));
                        }
                    } else if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() == 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    } else if (entityGetCart.cartInfo.skuList == null)
                    {
                        // In this branch a null skuList is treated as a load failure, with a
                        // reload button and tips_get_cart_failed, where the other branches show a
                        // plain empty cart.
                        LogUtils.e(TAG, "sku list is null, response data error");
                        LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //先确定点击事件
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setOnClickListener(this);

                        //显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_get_cart_failed);
                    }
                } else
                {
                    // In this branch a null cartInfo shows the empty-cart text without a reload
                    // button, the reverse of the other branches.
                    LogUtils.e(TAG, "change selected state response data error, the cart info is null");
                    LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                    ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                    //清空商品列表
                    mShoppingCartAdapter.clear();

                    //显示无数据视图
                    ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                    //更换提示文字
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                    //更换提示图片
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                    //不显示重新加载按钮
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                }
            } else
            {
                // A failed selection change shows tips_sku_select_failed and resets the adapter's
                // normal check state. Totals and count keep their earlier values.
                LogUtils.e(TAG, "change selected state failed");
                LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_sku_select_failed);

                //复位选择框
                mShoppingCartAdapter.resetNormalCheckState();
            }
        } else if (entityGetCart.requestType.equals("detachSku"))
        {
            // A successful detach returns the full cart, which is redrawn with the same rules as a
            // load.
            if (entityGetCart.success)
            {
                if (entityGetCart.cartInfo != null)
                {
                    if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() > 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.VISIBLE);

                        //加入商品项列表
                        mShoppingCartAdapter.addItems(entityGetCart.cartInfo.skuList);

                        //检查全选状态
                        checkNormalSelectedState(entityGetCart.cartInfo.skuList);

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.actualAmount))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.actualAmount))
                            {
                                mSumView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.actualAmount)));
                            }
                            else
                            {
                                mSumView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "actual amount is null or empty");
                            mSumView.setText(R.string.no_price);
                        }

                        if(!TextUtils.isEmpty(entityGetCart.cartInfo.selectedPrice))
                        {
                            if(StringUtils.isDecimal(entityGetCart.cartInfo.selectedPrice))
                            {
                                mTotalView.setText(String.format(getResources().getString(R.string.symbol_money), String.valueOf(entityGetCart.cartInfo.selectedPrice)));
                            }
                            else
                            {
                                mTotalView.setText(R.string.no_price);
                            }
                        }
                        else
                        {
                            LogUtils.e(TAG, "selected price is null or empty");
                            mTotalView.setText(R.string.no_price);
                        }

                        // The same capped count display is used after a detach.
                        if (entityGetCart.cartInfo.selectedProductNum >= 0 && entityGetCart.cartInfo.selectedProductNum <= 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap), String.valueOf(entityGetCart.cartInfo.selectedProductNum)));
                        } else if (entityGetCart.cartInfo.selectedProductNum > 999)
                        {
                            mBillingCount.setText(String.format(getResources().getString(R.string.cart_product_count_wrap_plus), "999"));
                        }
                    } else if (entityGetCart.cartInfo.skuList != null && entityGetCart.cartInfo.skuList.size() == 0)
                    {
                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    } else if (entityGetCart.cartInfo.skuList == null)
                    {
                        LogUtils.e(TAG, "sku list is null, response data error");
                        LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                        ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                        //清空商品列表
                        mShoppingCartAdapter.clear();

                        //显示无数据视图
                        ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                        //更换提示文字
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_no_product_in_cart);

                        //更换提示图片
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                        //不显示重新加载按钮
                        ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.GONE);
                    }
                } else
                {
                    // A null cartInfo after a detach shows the reload-enabled failure view and
                    // tips_get_cart_failed, as a failed load does.
                    LogUtils.e(TAG, "change selected state response data error, the cart info is null");
                    LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                    ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                    //清空商品列表
                    mShoppingCartAdapter.clear();

                    //显示无数据视图
                    ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                    //先确定点击事件
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setOnClickListener(this);

                    //显示重新加载按钮
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                    //更换提示图片
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                    //更换提示文字
                    ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                    ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_get_cart_failed);
                }
            } else
            {
                // A failed detach shows tips_detach_failed only. The list, totals and mode are
                // left unchanged.
                LogUtils.e(TAG, "detach sku failed");
                LogUtils.e(TAG, "response code: " + entityGetCart.code + ", response message: " + entityGetCart.message);

                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_detach_failed);
            }
        }
    }

    /**
     * 接收请求异常错误
     *
     * @param bundle Bundle对象, 可以根据携带的键值获取到对应的异常信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle)
    {
        // Receives every Bundle posted on the default EventBus while this fragment is registered.
        // Cleanup runs first. Then the keys are tried in a fixed order, and the first non-null
        // exception picks the branch. A Bundle carrying none of the five keys gets only the
        // cleanup.
        if (mRecyclerView.isRefreshing())
        {
            mRecyclerView.onRefreshComplete();
        }
        ((BaseActivity) getActivity()).mProgressDialogProxy.dismissProgressDialog();

        // getSerializable returns null for a missing key, which moves the check on to the next
        // key.
        Exception exception = (Exception) bundle.getSerializable("getCart");

        if (exception != null)
        {
            // Network state picks the view. With a network, the failure shows the no-data view
            // with reload and the tips_response_error message. Without one, the no-network view is
            // shown with its reload button routed to onClick. In neither case is the adapter list
            // cleared here.
            if (NetUtils.isNetworkAvailable())
            {
                LogUtils.e(TAG, "get cart request failed");
                LogUtils.e(TAG, "exception is", exception);

                ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                //显示无数据视图
                ((BaseActivity) getActivity()).mNoDataViewProxy.showNoDataView();

                //更换提示文字
                ((BaseActivity) getActivity()).mNoDataViewProxy.setText(R.string.tips_get_cart_failed);

                //更换提示图片
                ((BaseActivity) getActivity()).mNoDataViewProxy.setImage(R.drawable.shoping_empty);

                //显示重新加载按钮
                ((BaseActivity) getActivity()).mNoDataViewProxy.setReloadVisibility(View.VISIBLE);

                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_response_error);
            } else
            {
                ((ShoppingCartActivity) getActivity()).setModeVisible(View.INVISIBLE);

                //显示重新加载按钮
                ((BaseActivity) getActivity()).mNoNetworkViewProxy.setReloadVisibility(View.VISIBLE);

                //设置重新加载按钮点击事件
                ((BaseActivity) getActivity()).mNoNetworkViewProxy.setOnClickListener(this);

                //显示无网络视图
                ((BaseActivity) getActivity()).mNoNetworkViewProxy.showNoNetworkView();
            }
        } else
        {
            // A quantity request that failed in transit is undone through resetSkuNum, the same as
            // a server-reported failure.
            exception = (Exception) bundle.getSerializable("setSkuNum");
            if (exception != null)
            {
                LogUtils.e(TAG, "set sku num failed");
                LogUtils.e(TAG, "exception is", exception);

                //重置商品数量
                mShoppingCartAdapter.resetSkuNum();

                ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_change_sku_count_failed);
            } else
            {
                // A removal that failed in transit only shows the message. Edit mode and the
                // marked items stay.
                exception = (Exception) bundle.getSerializable("removeSku");
                if (exception != null)
                {
                    LogUtils.e(TAG, "remove sku failed");
                    LogUtils.e(TAG, "exception is", exception);

                    //显示错误提示
                    ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_sku_delete_failed);
                } else
                {
                    // A selection change that failed in transit resets the adapter's normal check
                    // boxes after showing tips_sku_select_failed.
                    exception = (Exception) bundle.getSerializable("changeSelectedState");
                    if (exception != null)
                    {
                        LogUtils.e(TAG, "change selected state failed");
                        LogUtils.e(TAG, "exception is", exception);
                        ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_sku_select_failed);

                        //复位选择框
                        mShoppingCartAdapter.resetNormalCheckState();
                    } else
                    {
                        // A detach that failed in transit only shows tips_detach_failed. No
                        // adapter state is reset.
                        exception = (Exception) bundle.getSerializable("detachSku");
                        if (exception != null)
                        {
                            LogUtils.e(TAG, "detach sku failed");
                            LogUtils.e(TAG, "exception is", exception);

                            ((BaseActivity) getActivity()).mMessageProxy.showMessage(false, R.string.tips_detach_failed);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Registering on attach gives a subscriber to results of requests sent from onViewCreated.
        // EventBus requires the @Subscribe methods in this class for register to succeed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After unregistering, events posted by callbacks that are still running are not delivered
        // here. The get-cart and set-number requests are also cancelled by the tags used at
        // execute.
        EventBus.getDefault().unregister(this);
        BaseRequest.cancel(GetCartRequest.class.getSimpleName());
        BaseRequest.cancel(SetSkuNumRequest.class.getSimpleName());
    }

    /**
     * 改变视图模式
     * @param mode 模式
     */
    public void changeMode(boolean mode)
    {
        // true shows the edit bar and hides the normal one. false does the reverse and clears the
        // edit check-all icon, so the icon starts unchecked the next time edit mode is entered.
        // The adapter is told the new mode last in both cases.
        mMode = mode;
        if (mMode)
        {
            mNormalStateBottomLayout.setVisibility(View.GONE);
            mEditStateBottomLayout.setVisibility(View.VISIBLE);
        } else
        {
            mNormalStateBottomLayout.setVisibility(View.VISIBLE);
            mEditStateBottomLayout.setVisibility(View.GONE);
            mEditCheckAllView.setSelected(false);
        }

        //复位子项
        mShoppingCartAdapter.setMode(mMode);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The adapter is given the opposite of the icon's current state. The icon itself is
            // not flipped here. In this file it changes only through checkNormalSelectedState when
            // a cart response arrives.
            case R.id.normal_check_all_parent:    //普通状态的全选按钮

                //更改全选状态
                mShoppingCartAdapter.normalCheckAll(!mNormalCheckAllView.isSelected());

                break;

            case R.id.action_billing:    //去结算
                //商圈有订单权限的才能提交订单
                switch (AuthInfo.getInstance().getAuth().userType)
                {
                    // userType 4 and 6 get a one-button dialog instead of billing. mDialog is kept
                    // in a field so the button's listener can dismiss it. Each click replaces the
                    // stored dialog.
                    case 4:
                        //管理员账号
                        mDialog = DialogFactory.showPromotionDialogWithoutTitle((BaseActivity) getActivity(),
                                "当前账号为管理员账号，若要下单请联系贵公司采购员", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                }, "确定");
                        break;
                    case 6:
                        //审批账号
                        mDialog = DialogFactory.showPromotionDialogWithoutTitle((BaseActivity) getActivity(),
                                "当前账号为审批账号，若要下单请联系贵公司采购员", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mDialog.dismiss();
                                    }
                                }, "确定");
                        break;
                    // Any other userType may bill, but only with at least one selected item. A
                    // null or empty selection shows tips_no_product_selected instead.
                    default:
                        //其余账户
                        ArrayList<String> selectedList = mShoppingCartAdapter.getSelectedList();
                        if (selectedList != null && selectedList.size() > 0) {

                            Intent intent = new Intent(getContext(), BillingActivity.class);
                            intent.putExtra("tradeModel", "1");
                            // tradeModel is sent to BillingActivity as the string 1. Its return
                            // comes back to onActivityResult under REQUEST_BILLING and reloads the
                            // cart.
                            startActivityForResult(intent, REQUEST_BILLING);
                        } else {
                            //未选择任何商品项
                            ((BaseActivity) getActivity()).mMessageProxy.showMessage(R.string.tips_no_product_selected);
                        }
                        break;
                }
                break;

            case R.id.edit_check_all_parent:    //编辑状态的全选按钮
            {
                // Edit check-all toggles both the adapter's delete marks and the icon right here,
                // and no request is sent from this branch.
                if (mEditCheckAllView.isSelected())
                {
                    //这当前状态，点击全不选
                    mShoppingCartAdapter.deleteCheckAll(false);

                    mEditCheckAllView.setSelected(false);
                } else
                {
                    //这当前状态，点击全选
                    mShoppingCartAdapter.deleteCheckAll(true);

                    mEditCheckAllView.setSelected(true);
                }
                break;
            }

            case R.id.edit_delete:    //编辑状态的删除按钮
                // Deletion goes through checkRemove, which checks for marked items and asks for
                // confirmation before removeSku runs.
                checkRemove();
                break;

            case R.id.action_reload:    //重新加载
                // Reload buttons of the no-data and no-network views end up here, because those
                // views were given this fragment as click listener. A reload shows the progress
                // dialog.
                getCart(true);
                break;

            default:
                break;
        }
    }

    /**
     * 检查普通状态的选择
     *
     * @param skus 检查列表
     */
    public void checkNormalSelectedState(ArrayList<EntityGetCart.CartInfo.Sku> skus)
    {
        // A null list leaves the icon unchanged.
        if (skus != null)
        {
            int selectedCount = 0;
            for (EntityGetCart.CartInfo.Sku sku : skus)
            {
                if (sku.selected)
                {
                    selectedCount++;
                }
            }

            // The icon is checked only when every sku is selected: 3 of 3 checks it, 2 of 3 clears
            // it. An empty list would count 0 of 0 and check it, but the handlers call this only
            // with non-empty lists.
            if (selectedCount == skus.size())
            {
                mNormalCheckAllView.setSelected(true);
            } else
            {
                mNormalCheckAllView.setSelected(false);
            }
        }
    }

    /**
     * 设置全选状态
     *
     * @param selected 是否选中
     */
    public void setEditCheckAllView(boolean selected)
    {
        // Sets only the edit check-all icon. The adapter's delete marks are not changed.
        mEditCheckAllView.setSelected(selected);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from billing and from product detail both reload the cart with a progress
        // dialog, regardless of resultCode or data. Other request codes are ignored.
        switch (requestCode)
        {
            case REQUEST_BILLING:
                getCart(true);
                break;
            case REQUEST_PRODUCT_DETAIL:
                getCart(true);
                break;
        }
    }
}
