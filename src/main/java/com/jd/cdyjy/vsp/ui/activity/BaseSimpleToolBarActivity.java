/*
 * A base activity with a toolbar that holds a title and an optional right-hand label or image
 * button. onCreate runs four steps in order: read the Intent, set the content layout, build the
 * toolbar, then initViews. The toolbar's views are looked up only after the layout is set. The
 * toolbar is configured from Intent extras. Clicks on the two right-hand buttons go to
 * handleToolBarRightClick, other clicks go to handleClick, and long clicks go to handleLongClick.
 * All three hooks return false until a subclass overrides them.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.utils.ImageViewUtils;
import com.jd.cdyjy.vsp.utils.TextViewUtils;

/**
 * @功能：带有toolbar{title-left(back) + right-labelbutton}
 * 
 */
public abstract class BaseSimpleToolBarActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	private static final String TAG = BaseSimpleToolBarActivity.class
			.getSimpleName();

	protected TextView mToolbarTitle;
	protected ImageButton mToolbarRightImageButton;
	protected Button mToolbarRightLabelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化参数
		initArgs(getIntent());

		// 初始化布局
		setContainer(getContentLayoutId());

		// 初始化Toolbar
		initToolBar();

		// 初始化布局子元素
		initViews();
	}

	protected void initArgs(Intent intent) {

	}

	private final void initToolBar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		toolbar.setBackgroundResource(android.R.color.white);

		View divCustome = LayoutInflater.from(this).inflate(
				R.layout.layout_message_title, toolbar, true);

		mToolbarTitle = (TextView) divCustome.findViewById(R.id.title);
		mToolbarRightImageButton = (ImageButton) divCustome
				.findViewById(android.R.id.button2);
		// Both right-hand buttons start hidden; the extras below decide which one, if any, becomes
		// visible.
		mToolbarRightImageButton.setVisibility(View.GONE);
		mToolbarRightLabelButton = (Button) divCustome
				.findViewById(android.R.id.button3);
		mToolbarRightLabelButton.setVisibility(View.GONE);

		mToolbarRightImageButton.setOnClickListener(this);
		mToolbarRightLabelButton.setOnClickListener(this);

		// 初始化传递过来的参数
		// title drawable
		int resId = getIntent().getIntExtra("t_l_drawable", 0);
		if (resId <= 0) {
			resId = R.drawable.selector_back_arrow;
		}
		toolbar.setNavigationIcon(resId);

		// title
		boolean isSet = TextViewUtils.setTextViewVisibleIfPossiable(
				mToolbarTitle, getIntent().getIntExtra("t_title", 0),
				getIntent().getStringExtra("t_title_str"));
		if (!isSet) {
			isSet = TextViewUtils.setTextViewVisibleIfPossiable(mToolbarTitle,
					0, getTitle());
		}

		// right
		isSet = TextViewUtils.setTextViewVisibleIfPossiable(
				mToolbarRightLabelButton,
				getIntent().getIntExtra("t_r_tittle", 0), getIntent()
						.getStringExtra("t_r_tittle_str"));
		// The image button from "t_r_drawable" is tried only when no right-hand label was set, so
		// a label takes priority over the image.
		if (!isSet) {
			ImageViewUtils.setImageViewVisibleIfPossiable(
					mToolbarRightImageButton, View.INVISIBLE, getIntent()
							.getIntExtra("t_r_drawable", 0), null);
		}
	}

	protected abstract int getContentLayoutId();

	protected void initViews() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// button3 is the label button and button2 is the image button; both are handled as a
		// right-hand toolbar click.
		case android.R.id.button3:
		case android.R.id.button2:
			handleToolBarRightClick(v);
			break;

		default:
			handleClick(v, v.getId());
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return handleLongClick(v, v.getId());
	}

	protected boolean handleToolBarRightClick(View target) {
		return false;
	}

	protected boolean handleClick(View v, final int id) {
		return false;
	}

	protected boolean handleLongClick(View v, final int id) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
