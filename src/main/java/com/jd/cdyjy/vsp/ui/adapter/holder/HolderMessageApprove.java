/*
 * Binds an approval message row with HolderMessage's logic. Its overrides only add a second
 * long-click registration and a fresh lookup of the time view.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.activity.IContext;

public class HolderMessageApprove extends HolderMessage {

    public HolderMessageApprove(View itemView) {
        super(itemView);
        mTime = (TextView) itemView.findViewById(R.id.time);
    }

    @Override
    public void initListener(IContext context) {
        super.initListener(context);
        onLongClickListener(mMainView, context);
    }

    @Override
    public void bindData(BaseHolderBean app) {
        super.bindData(app);
    }

}
