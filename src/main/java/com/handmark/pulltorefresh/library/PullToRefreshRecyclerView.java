package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.jd.cdyjy.vsp.R;

/**
 * Pull-to-refresh around a vertical RecyclerView, for the served PullToRefreshBase: pulling from
 * the start is possible when the list can't scroll further up, from the end when it can't scroll
 * further down.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // Must agree with the view built below: the RecyclerView lays out vertically, so pulls are
        // measured along the y axis.
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context, attrs);
        // an id of its own, so its saved state doesn't clash with this view's (same id from attrs)
        recyclerView.setId(R.id.pull_refresh_recyclerview);
        // LinearLayoutManager is vertical by default, which the two canScrollVertically checks
        // below rely on.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        return recyclerView;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // A positive direction means down. This is also ready when the list is too short to scroll
        // at all.
        return !getRefreshableView().canScrollVertically(1);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A negative direction means up. An empty list can't scroll either way, so both ends count
        // as ready.
        return !getRefreshableView().canScrollVertically(-1);
    }
}
