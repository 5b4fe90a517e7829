/*
 * Shows the result of a submitted order: payment type, freight and total, read from a serializable
 * "data" extra. The toolbar has no navigation icon, and its title is centred by a one-time layout
 * pass. Every way of leaving the screen calls ActivityStackProxy.popActivitiesWithoutHome: the
 * back key, "check order" after starting OrderListActivity, and "back home".
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityBillingSuccess;
import com.jd.cdyjy.vsp.ui.base.ActivityStackProxy;

public class BillingSuccessActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout mDataLayout;
    private TextView mPaymentType;
    private TextView mOrderFreight;
    private TextView mOrderTotal;
    private TextView mCheckOrder;
    private TextView mBackHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainer(R.layout.activity_billing_success);

        initToolbar();
        initView();
    }

    public void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                // The left offset of the title view is copied into its right margin so the title
                // is centred. The listener is then removed, so this runs only on the first layout.
                int x = customView.getLeft();
                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) customView.getLayoutParams();
                layoutParams.rightMargin = x;

                ((TextView) findViewById(R.id.title)).setText(R.string.title_activity_billing_success);

                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    public void initView(){
        mDataLayout = (LinearLayout)findViewById(R.id.data_layout);
        mPaymentType = (TextView)findViewById(R.id.payment_type);
        mOrderTotal = (TextView)findViewById(R.id.order_total);
        mOrderFreight = (TextView)findViewById(R.id.order_freight);

        EntityBillingSuccess result = (EntityBillingSuccess)getIntent().getSerializableExtra("data");
        // When the extra or its submitOrder is missing, the whole data block is hidden instead of
        // showing empty fields.
        if(result != null && result.submitOrder != null){
            mDataLayout.setVisibility(View.VISIBLE);
            mPaymentType.setText(result.submitOrder.paymentTypeName);
            // Freight and total are both formatted with the symbol_money string resource, one
            // through getString with arguments and the other through String.format.
            mOrderFreight.setText(getString(R.string.symbol_money, result.submitOrder.freight));
            mOrderTotal.setText(String.format(getString(R.string.symbol_money), result.submitOrder.totalPrice));
        }else{
            mDataLayout.setVisibility(View.GONE);
        }

        mCheckOrder = (TextView)findViewById(R.id.check_order);
        mCheckOrder.setOnClickListener(this);
        mBackHome = (TextView)findViewById(R.id.back_home);
        mBackHome.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The stack is popped after the default back handling.
        ActivityStackProxy.popActivitiesWithoutHome();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.check_order:
                // OrderListActivity is started before the stack is popped.
                startActivity(new Intent(BillingSuccessActivity.this, OrderListActivity.class));
                ActivityStackProxy.popActivitiesWithoutHome();
                break;
            case R.id.back_home:
                // This call passes the current activity, unlike the no-argument calls used for
                // back and "check order".
                ActivityStackProxy.popActivitiesWithoutHome(this);
                break;
            default:
                break;
        }
    }
}
