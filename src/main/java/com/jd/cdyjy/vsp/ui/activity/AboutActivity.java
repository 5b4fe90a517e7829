/*
 * Shows the about screen: a white toolbar with a back arrow and an inflated title view, and the
 * app version name. onCreate puts the layout into the base container before setting up the toolbar
 * and views, because both look up views from that layout.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.utils.TelephoneUtils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_about);
        initToolbar();
        initView();
        initData();
    }

    @SuppressWarnings("all")
    private void initToolbar(){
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

        // Runs after the first layout, when the title view's left offset is known. It sets the
        // right margin to that offset so the title sits evenly between both sides; for example, a
        // left of 56 px gives a right margin of 56 px. The listener then removes itself so this
        // happens only once.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar tool = (Toolbar) findViewById(R.id.toolbar);
                View view = tool.findViewById(R.id.title_layout);
                int x = view.getLeft();
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) view.getLayoutParams();
                lp.rightMargin = x;

                TextView textView = (TextView) findViewById(R.id.title);
                textView.setText(R.string.about_title);

                tool.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void initView(){
        TextView textView = (TextView) findViewById(R.id.about_version);
        // Shows the version name reported by TelephoneUtils.
        textView.setText(TelephoneUtils.getAppVersionName());
    }

    private void initData(){

    }
}
