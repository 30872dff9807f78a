/*
 * A ListView with a progress-bar footer that asks a listener for more rows once a user scroll
 * reaches the bottom. It registers itself as its own scroll listener through super and keeps any
 * outside listener in a field. Scroll events are forwarded to that outside listener before its own
 * checks run. mIsLoadingMore blocks repeat requests until the caller invokes onLoadMoreComplete.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lanvemex.android.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnScrollListener mOnScrollListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ProgressBar mProgressBarLoadMore;
    /**
     * Set when a load starts. Only onLoadMoreComplete clears it.
     */
    private boolean mIsLoadingMore = false;
    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so onScroll calls made during layout before any
     * touch never trigger a load.
     */
    private int mCurrentScrollState;
    private RelativeLayout mFooterView;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFooterView = (RelativeLayout) inflater.inflate(
                R.layout.load_more_footer, this, false);
        mProgressBarLoadMore = mFooterView
                .findViewById(R.id.load_more_progressBar);

        this.addFooterView(mFooterView);

        // Calls super because this class's own setOnScrollListener only stores the listener
        // instead of registering it.
        super.setOnScrollListener(this);
    }

    public void hideFooterLayout(){
        // Repeat calls do nothing once mFooterView, the only footer this class adds, has been
        // removed.
        if(this.getFooterViewsCount() > 0){
            this.removeFooterView(mFooterView);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The outside listener is wrapped, not registered, so load-more detection keeps working.
        mOnScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        if (mOnLoadMoreListener != null) {

            // Every row, footer included, fits on screen, so there is nothing to scroll toward.
            // The spinner is hidden and no load starts.
            if(visibleItemCount == totalItemCount){
                mProgressBarLoadMore.setVisibility(View.GONE);
                return;
            }
            //To detect whether the scroll reached to bottom.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;

            // Example: 20 rows plus the footer make 21; first 14 and visible 7 give 21 >= 21, so a
            // load starts if none is running and the list is moving.
            if (!mIsLoadingMore && loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
                mProgressBarLoadMore.setVisibility(View.VISIBLE);
                mIsLoadingMore = true;
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Redraws every child view once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE)
            view.invalidateViews();
        // Saved before forwarding so the next onScroll sees the current state.
        mCurrentScrollState = scrollState;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }

    }

    /**
     * Calling this directly does not set mIsLoadingMore or show the spinner.
     */
    public void onLoadMore() {
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * The load-more owner must call this when new rows arrive, or no later load can start.
     */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mProgressBarLoadMore.setVisibility(View.GONE);
    }
}
