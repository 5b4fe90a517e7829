/*
 * Shows the delivery trajectory of one order. Intent extras fill the header. A track request for
 * that order id is sent only when the phone-state permission is already held. The request
 * callbacks touch no views: they post the outcome on the default EventBus, either as the
 * EntityTrack tagged with a requestType or as a Bundle carrying the IOException. The activity
 * registers on that bus in onStart and unregisters in onDestroy. Its two MAIN-thread subscribers
 * dismiss the progress dialog and rebuild the timeline rows through addTrajectory.
 */
package com.jd.cdyjy.vsp.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.UserInfo;
import com.jd.cdyjy.vsp.http.request.BaseRequest;
import com.jd.cdyjy.vsp.http.request.TrackInfoRequest;
import com.jd.cdyjy.vsp.json.JGson;
import com.jd.cdyjy.vsp.json.entity.EntityTrack;
import com.jd.cdyjy.vsp.utils.DateUtils;
import com.jd.cdyjy.vsp.utils.NetUtils;
import com.jd.cdyjy.vsp.utils.PermissionUtils;

import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrajectoryActivity extends BaseActivity {

    private TextView mOrderPayType;

    private TextView mOrderDistribution;

    private TextView mOrderId;

    /**
     * Container for the timeline rows. Each row is inflated by addTrajectory and appended in the
     * order the tracks arrive.
     */
    private LinearLayout mTrajectoryLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainer(R.layout.activity_trajectory);
        initToolbar();
        initView();
        // Without the phone-state permission no request is sent from here, and the header keeps
        // its layout defaults.
        if(PermissionUtils.instance().hasPermission(this,Manifest.permission.READ_PHONE_STATE)){
            initData();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.selector_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setBackgroundResource(android.R.color.white);
        LayoutInflater.from(this).inflate(R.layout.layout_normal_title, toolbar, true);
        // The title's position can only be measured after layout. The listener waits for the first
        // global layout and gives the title layout a right margin equal to its left offset, so
        // both sides match. It then sets the title text and removes itself, so it runs once.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Toolbar toolbar = (Toolbar) TrajectoryActivity.this.findViewById(R.id.toolbar);
                View customView = toolbar.findViewById(R.id.title_layout);
                int x = customView.getLeft();
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) customView.getLayoutParams();
                params.rightMargin = x;
                TextView titleView = (TextView) TrajectoryActivity.this.findViewById(R.id.title);
                titleView.setText(R.string.order_trajectory_title);
                toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    private void initView() {
        mOrderPayType = (TextView) findViewById(R.id.trajectory_order_pay_type);
        mOrderDistribution = (TextView) findViewById(R.id.trajectory_order_distribution);
        mOrderId = (TextView) findViewById(R.id.trajectory_order_id);
        mTrajectoryLine = (LinearLayout) findViewById(R.id.trajectory_line);
    }

    private void initData() {
        // The order id stays -1 when there is no intent or no "jdOrderId" extra, and that value is
        // then both shown and sent.
        long jdOrderId = -1L;
        if (getIntent() != null) {
            jdOrderId = getIntent().getLongExtra("jdOrderId", -1L);
            String payType = getIntent().getStringExtra("payType");
            if (!TextUtils.isEmpty(payType)) {
                mOrderPayType.setText(payType);
            }
            mOrderDistribution.setText("京东快递");
            mOrderId.setText(String.valueOf(jdOrderId));
        }
        TrackInfoRequest request = new TrackInfoRequest(new BaseRequest.Callback<EntityTrack>() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception is stored under "trackinfo", the key onExceptionEvent reads back.
                Bundle bundle = new Bundle();
                bundle.putSerializable("trackinfo", e);
                EventBus.getDefault().post(bundle);
            }

            @Override
            public void onResponse(Call call, EntityTrack response) {
                // A null response posts nothing. A non-null one is tagged with the request type so
                // onTrackInfoEvent can tell it apart from other EntityTrack posts on the same bus.
                if (response != null) {
                    response.requestType = "https://gateway.example/client?functionId=trackMyOrder";
                    EventBus.getDefault().post(response);
                }
            }
        });
        TrackInfoRequest.Body body = new TrackInfoRequest.Body();
        body.jdOrderId = jdOrderId;
        // The body is the Gson JSON of a Body holding only the order id, and the cookie is the
        // current user's a2 value.
        request.body = JGson.instance().gson().toJson(body).toString();
        request.cookie = UserInfo.getInstance().getUser().a2;
        // The progress dialog is shown only when a network is available, but the request is
        // executed in either case.
        if (NetUtils.isNetworkAvailable()) {
            mProgressDialogProxy.showProgressDialog(true);
        }
        request.execute();
    }

    /**
     * Builds one timeline row and appends it. If first is set, the row gets the final-state icon;
     * otherwise its image is stretched with FIT_XY. A timestamp of 0 or less hides the date, and
     * last centres the address text vertically. For three tracks with times 100, 90 and 0, the
     * rows are: final icon with date, stretched image with date, stretched image without date.
     */
    private void addTrajectory(boolean first, String content, long timestamp, boolean last) {
        // Inflating with attachToRoot false gives the row LinearLayout params from mTrajectoryLine
        // without attaching it; the addView at the end attaches it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_trajectory, mTrajectoryLine, false);
        TextView addressText = (TextView) view.findViewById(R.id.item_trajectory_address);
        addressText.setText(content);
        ImageView trajectoryView = (ImageView) view.findViewById(R.id.item_trajectory_img);
        if (first) {
            trajectoryView.setImageResource(R.drawable.ic_trajectory_final);
        } else {
            trajectoryView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        TextView dateText = (TextView) view.findViewById(R.id.item_trajectory_date);
        if (timestamp > 0) {
            dateText.setText(DateUtils.formatLongToString(timestamp));
        } else {
            dateText.setVisibility(View.GONE);
        }
        if (last) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addressText.getLayoutParams();
            params.gravity = Gravity.CENTER_VERTICAL;
            addressText.setLayoutParams(params);
        }
        mTrajectoryLine.addView(view);
    }

    /**
     * Every Bundle posted on the default bus reaches this method while the activity is registered.
     * The dialog is dismissed for each one, but the error message shows only when the "trackinfo"
     * entry holds an exception.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExceptionEvent(Bundle bundle) {
        mProgressDialogProxy.dismissProgressDialog();
        Exception exception = (Exception) bundle.get("trackinfo");
        if (exception != null) {
            //网络出错
            mMessageProxy.showMessage(false, R.string.tips_response_error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackInfoEvent(EntityTrack entity) {
        // Only events tagged with this request's type are handled. Untagged or differently tagged
        // EntityTrack posts are ignored and leave the dialog as it is.
        if (entity != null && !TextUtils.isEmpty(entity.requestType)) {
            if (entity.requestType.equals("https://gateway.example/client?functionId=trackMyOrder")) {
                mProgressDialogProxy.dismissProgressDialog();
                if (entity.success) {
                    // The self list takes precedence over the third list. The first track of
                    // whichever list is used becomes the top row with the final icon, and no row
                    // from these loops is marked last.
                    if (entity.self != null && !entity.self.isEmpty()) {
                        mTrajectoryLine.removeAllViews();
                        int i = 0;
                        for (EntityTrack.Track track : entity.self) {
                            if (i == 0) {
                                addTrajectory(true, track.content, track.msgTime, false);
                            } else {
                                addTrajectory(false, track.content, track.msgTime, false);
                            }
                            i++;
                        }

                    } else if (entity.third != null && !entity.third.isEmpty()) {
                        int i = 0;
                        for (EntityTrack.Track track : entity.third) {
                            if (i == 0) {
                                addTrajectory(true, track.content, track.msgTime, false);
                            } else {
                                addTrajectory(false, track.content, track.msgTime, false);
                            }
                            i++;
                        }
                    } else {
                        //一条数据也没有
                        mTrajectoryLine.removeAllViews();
                        // With no tracks at all, a single placeholder row is shown with the final
                        // icon, no date because the timestamp is 0, and centred text.
                        addTrajectory(true, getString(R.string.order_trajectory_default), 0, true);
                    }
                } else {
                    //服务端返回错误
                    mMessageProxy.showMessage(false, R.string.tips_response_error);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity returns to the foreground, and EventBus rejects a
        // second register of the same subscriber, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
