/*
 * Hosts ShoppingCartFragment under a toolbar with an edit/complete toggle whose state is kept in
 * mMode. onCreate adds the fragment tagged with its class name, and onClick finds it by that tag
 * to call changeMode each time the toggle flips. The toggle starts invisible and unclickable, and
 * the public setModeVisible can show it. Pressing back while editing leaves edit mode instead of
 * closing the screen.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.fragment.ShoppingCartFragment;
import com.jd.cdyjy.vsp.utils.JDReportUtil;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True while the cart is in edit mode; starts false and is flipped only by clicks on the edit
     * button.
     */
    private boolean mMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_shopping_cart);

        initToolbar();

        FragmentTransaction transction = getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment shoppingCartFragment = android.support.v4.app.Fragment.instantiate(this, ShoppingCartFragment.class.getName());
        transction.add(R.id.fragment_container, shoppingCartFragment, ShoppingCartFragment.class.getName());
        transction.commit();
    }

    public void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);

        LayoutInflater.from(this).inflate(R.layout.layout_shopping_cart_title, toolbar, true);

        // After the first layout, the edit button's width is set to the title layout's left offset
        // so the two sides balance, e.g. a left of 96 px gives width 96. Its click listener is
        // attached here as well, so the button has no listener before that layout. The listener
        // removes itself after one run.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                View editView = toolbar.findViewById(R.id.action_edit);
                int x = customView.getLeft();
                ViewGroup.LayoutParams viewGroupLayoutParams = editView.getLayoutParams();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewGroupLayoutParams;
                params.width = x;
                editView.setOnClickListener(ShoppingCartActivity.this);

                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Keeps the edit button hidden and unclickable until setModeVisible(View.VISIBLE) is
        // called.
        setModeVisible(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.action_edit:
                // The label names what the next tap does: complete while editing, edit otherwise.
                mMode = !mMode;
                //当前为编辑模式
                if (mMode) {
                    ((TextView) (findViewById(R.id.action_edit))).setText(R.string.cart_action_complete);
                } else {
                    ((TextView) (findViewById(R.id.action_edit))).setText(R.string.cart_action_edit);
                }

                Fragment fragment = getSupportFragmentManager().findFragmentByTag(ShoppingCartFragment.class.getName());
                ((ShoppingCartFragment) fragment).changeMode(mMode);

                break;
            default:
                break;
        }
    }

    /**
     * Only VISIBLE and INVISIBLE are handled, each with matching clickability; GONE or any other
     * value leaves the button as it is.
     */
    public void setModeVisible(int visibale) {
        if (visibale == View.VISIBLE) {
            findViewById(R.id.action_edit).setVisibility(visibale);
            findViewById(R.id.action_edit).setClickable(true);
        } else if (visibale == View.INVISIBLE) {
            findViewById(R.id.action_edit).setVisibility(visibale);
            findViewById(R.id.action_edit).setClickable(false);
        }
    }

    /**
     * In edit mode, back clicks the edit button, which flips mMode, relabels the button and tells
     * the fragment; only the next back closes the screen. If the button cannot be found, back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (mMode) {
            View view = findViewById(R.id.action_edit);
            if (view != null) {
                view.performClick();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page view is sent only when READ_PHONE_STATE is granted.
        if (PermissionUtils.instance().hasPermission(ShoppingCartActivity.this, "android.permission.READ_PHONE_STATE")) {
            // 发送PV，当前页面的页面标识
            JDReportUtil.getInstance().sendPV(ShoppingCartActivity.this, "ShoppingCartActivity");
        }
    }
}
