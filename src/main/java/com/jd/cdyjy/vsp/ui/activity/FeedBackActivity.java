/*
 * Sends the user's feedback text to the server and closes the screen on success. submit posts to
 * EventBus either the response, tagged with FeedBackRequest's simple class name in requestType, or
 * the IOException wrapped in a Bundle under that same name as key. The two MAIN-mode handlers
 * check that tag and ignore other EntityBase or Bundle events on the bus. onDestroy cancels the
 * request by the same tag.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.FeedBackRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityBase;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 意见反馈: the user writes a text and submits it; the screen closes once the server took it.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_feed_back);
        // Registering comes before any submit, so the handlers are there for the first answer.
        EventBus.getDefault().register(this);
        initToolbar();

        mContent = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.action_submit).setOnClickListener(this);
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
        // The title's margin depends on where layout placed it, so it is set once the first layout
        // pass is done.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                View titleLayout = toolbar.findViewById(R.id.title_layout);
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleLayout.getLayoutParams();
                // The right margin is set equal to the title's left offset, so the title gets
                // equal space on both sides. For example, a left offset of 144px gives a right
                // margin of 144px.
                params.rightMargin = titleLayout.getLeft();
                ((TextView) findViewById(R.id.title)).setText(R.string.feedback_title);
                // Removed after the first run, so the margin is set only once;
                // removeGlobalOnLayoutListener is the older name of removeOnGlobalLayoutListener.
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_submit) {
            submit();
        }
    }

    private void submit() {
        FeedBackRequest request = new FeedBackRequest(new BaseRequest.Callback<EntityBase>() {
            @Override
            public void onFailure(Call call, IOException e) {
                Bundle bundle = new Bundle();
                // IOException is Serializable, so it can go into the Bundle, and the key marks the
                // failure as feedback's for onExceptionEvent.
                bundle.putSerializable(FeedBackRequest.class.getSimpleName(), e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityBase response) {
                // A null response becomes a failure carrying the parse error text, which
                // onFeedBackEvent shows because the message is not empty.
                if (response == null) {
                    response = new EntityBase();
                    response.success = false;
                    response.message = getString(R.string.json_parse_error);
                }
                response.requestType = FeedBackRequest.class.getSimpleName();
                EventBus.getDefault().post(response);
            }
        });
        FeedBackRequest.Body body = new FeedBackRequest.Body();
        // The text is sent as typed, an empty string included.
        body.content = mContent.getText().toString();
        request.body = JGson.instance().gson().toJson(body);
        request.cookie = UserInfo.getInstance().getUser().a2;
        request.execute(FeedBackRequest.class.getSimpleName());
        // The dialog stays until onFeedBackEvent or onExceptionEvent dismisses it.
        mProgressDialogProxy.showProgressDialog(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedBackEvent(EntityBase response) {
        // EventBus also delivers subclasses of EntityBase to this subscriber by default, so the
        // tag check drops every other request's answer.
        if (!FeedBackRequest.class.getSimpleName().equals(response.requestType)) {
            return;
        }
        mProgressDialogProxy.dismissProgressDialog();
        if (response.success) {
            mMessageProxy.showMessage(true, R.string.feedback_success);
            // On success the screen closes right after the success message.
            finish();
        } else if (!TextUtils.isEmpty(response.message)) {
            mMessageProxy.showMessage(false, response.message);
        } else {
            mMessageProxy.showMessage(false, R.string.feedback_fail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        // Only Bundles holding the feedback key are handled; other Bundles on the bus pass by.
        if (bundle.get(FeedBackRequest.class.getSimpleName()) != null) {
            mProgressDialogProxy.dismissProgressDialog();
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
    }

    @Override
    protected void onDestroy() {
        // The call is cancelled and the activity unregistered before super.onDestroy, so no late
        // answer reaches the handlers.
        BaseRequest.cancel(FeedBackRequest.class.getSimpleName());
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
