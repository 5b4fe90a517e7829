/*
 * Binds a message row. Beyond the base title and description, it shows the message time and a
 * new-message marker and adds a long-click listener to the content view. The extra fields are
 * filled only when the bean is an EntityMessage; for other beans only the base fields are set.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.json.entity.EntityMessage;
import com.jd.cdyjy.vsp.ui.activity.IContext;
import com.jd.cdyjy.vsp.utils.TextViewUtils;
import com.jd.cdyjy.vsp.utils.ViewUtils;

public class HolderMessage extends BaseHolder {

    public TextView mTime;
    /** New message tipper. */
    private View    mCorner;

    public HolderMessage(View itemView) {
        super(itemView);
        mTime = (TextView) itemView.findViewById(R.id.time);
        mCorner = itemView.findViewById(R.id.corner);
    }

    @Override
    public void initListener(IContext context) {
        super.initListener(context);
        // The long click goes onto the same view as the base click, so one row answers both
        // gestures.
        onLongClickListener(mMainView, context);
    }

    @Override
    public void bindData(BaseHolderBean app) {
        super.bindData(app);

        if (app instanceof EntityMessage) {
            EntityMessage message = (EntityMessage) app;
            // The time view is passed INVISIBLE alongside VISIBLE, so it keeps its space in the
            // row layout.
            TextViewUtils.setTextViewVisibleIfPossiable(mTime, View.INVISIBLE, View.VISIBLE, message.timeHourMinutesString);
            // The marker shows only when msgStatus is 1.
            ViewUtils.setViewVisible(mCorner, message.msgStatus == 1);
        }
    }
}
