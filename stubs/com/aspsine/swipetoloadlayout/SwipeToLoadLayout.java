// Stand-in for the pull-to-refresh library's SwipeToLoadLayout: a small working replacement written
// from this app's callers. It holds a header, a target and a footer (children with the ids
// swipe_refresh_header, swipe_target and swipe_load_more_footer), shows the header above the target
// while refreshing and the footer below it while loading more, without animation.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tallavo.tallavo.R;

public class SwipeToLoadLayout extends ViewGroup {

    private final int touchSlop;
    private View header, target, footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing, loadingMore, pulling, down;
    private float downY;
    private int drag;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = findViewById(R.id.swipe_refresh_header);
        target = findViewById(R.id.swipe_target);
        footer = findViewById(R.id.swipe_load_more_footer);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** true starts a refresh and calls the refresh listener; false ends it. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) return;
        if (refreshing) {
            state(true).onPrepare();
            start(true);
        } else finish(true);
    }

    /** true starts a load-more and calls the load-more listener; false ends it. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == this.loadingMore) return;
        if (loadingMore) {
            state(false).onPrepare();
            start(false);
        } else finish(false);
    }

    private PullStateCallback state(boolean refresh) {
        return (PullStateCallback) (refresh ? header : footer);
    }

    private void start(boolean refresh) {
        state(refresh).onRelease();
        if (refresh) {
            refreshing = true;
            ((RefreshCallback) header).onRefresh();
        } else {
            loadingMore = true;
            ((LoadMoreCallback) footer).onLoadMore();
        }
        requestLayout();
        // The listener runs at once, still inside setRefreshing(true), setLoadingMore(true) or the
        // release, whereas the library calls it only after its scroll to the header (footer) has
        // ended.
        if (refresh) refreshListener.onRefresh();
        else loadMoreListener.onLoadMore();
    }

    private void finish(boolean refresh) {
        if (refresh) refreshing = false;
        else loadingMore = false;
        state(refresh).onComplete();
        requestLayout();
        // The reset follows the completion at once in this stub, while the library first scrolls
        // the header (footer) back out of view.
        state(refresh).onReset();
    }

    /** A pull starts past the touch slop towards an edge the target cannot scroll beyond. */
    private boolean canPull(float dy) {
        if (refreshing || loadingMore || Math.abs(dy) < touchSlop) return false;
        down = dy > 0;
        return down ? refreshListener != null && !target.canScrollVertically(-1)
                : loadMoreListener != null && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling
                && canPull(ev.getY() - downY)) {
            pulling = true;
            state(down).onPrepare();
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull(dy)) {
                    pulling = true;
                    state(down).onPrepare();
                }
                if (pulling) {
                    drag = down ? Math.max(0, (int) dy) : Math.min(0, (int) dy);
                    state(down).onMove(drag, false, false);
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) break;
                pulling = false;
                int y = drag;
                drag = 0;
                // Released past the header's (footer's) height: the refresh (load-more) starts.
                if (down ? y >= header.getHeight() : y <= -footer.getHeight()) start(down);
                else {
                    state(down).onReset();
                    requestLayout();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        int y = refreshing ? header.getMeasuredHeight() : loadingMore ? -footer.getMeasuredHeight() : drag;
        header.layout(0, y - header.getMeasuredHeight(), width, y);
        target.layout(0, y, width, y + height);
        footer.layout(0, y + height, width, y + height + footer.getMeasuredHeight());
    }
}
