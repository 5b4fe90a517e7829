/*
 * Shows a list footer whose visibility, progress spinner and title follow the status in a
 * HolderFooterBean. Status 0 hides the footer, status 2 shows the spinner, and any other status
 * shows the footer without the spinner.
 */
package com.jd.cdyjy.vsp.ui.adapter.holder;

import android.view.View;
import android.widget.ProgressBar;

import com.jd.cdyjy.vsp.R;
import com.jd.cdyjy.vsp.ui.activity.IContext;

/**
 * 带底部加载
 *
 */
public class HolderFooter extends BaseHolder {

    public ProgressBar mProgress;

    public HolderFooter(View itemView) {
        super(itemView);
        // The constructor repoints mMainView to the footer container, so BaseHolder's click
        // wiring, tags and the hide logic below all act on divFooter.
        mMainView = itemView.findViewById(R.id.divFooter);
        mProgress = (ProgressBar) itemView.findViewById(R.id.progressbar);

        // loading
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void initListener(IContext context) {
        super.initListener(context);

        // This wires the context's click listener onto divFooter by looking it up again.
        onClickListener(itemView.findViewById(R.id.divFooter), context);
    }

    @Override
    public void bindData(BaseHolderBean app) {
        // The base class sets the title from the bean's status text, e.g. status 3 gives the
        // footer a visible error title with no spinner.
        super.bindData(app);

        if (app instanceof HolderFooterBean) {
            HolderFooterBean bean = (HolderFooterBean) app;
            int mNowStatus = bean.status;

            // status 2: loading in progress
            if(mNowStatus == 2){
                mProgress.setVisibility(View.VISIBLE);
            }else{
                mProgress.setVisibility(View.GONE);
            }

            // status 0: footer hidden
            if (mNowStatus == 0) {
                mMainView.setVisibility(View.GONE);
            } else {
                mMainView.setVisibility(View.VISIBLE);
            }
        }
    }
}
