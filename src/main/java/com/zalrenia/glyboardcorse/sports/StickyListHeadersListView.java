/*
 * Drives the pull-to-refresh and load-more rows through two flag pairs and the height of the
 * header row. Touch moves at the top of the list grow the header by half the finger's travel,
 * release decides between refreshing and collapsing, and an idle scroll that shows the last
 * position starts a load. While refreshing or loading is set, no new pull or load starts until the
 * caller ends it with stopRefresh or stopLoadMore. The view keeps itself as its own scroll
 * listener and passes scroll events on to the one given through setMyScrollListener.
 */
package com.zalrenia.glyboardcorse.sports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrenia.glyboardcorse.R;

/**
 * The ride list: pulling down at the top opens a small header and, released far enough, calls
 * the listener's onRefresh; a scroll that stops at the last row calls onLoadMore. The month
 * group headers are rows of the adapter (MyListViewAdapters).
 */
public class StickyListHeadersListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Callbacks run on the UI thread from touch and scroll handling; each one leaves its flag set
     * until the matching stop method is called.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView header;
    private final TextView footer;
    /**
     * 60 dp in pixels, for example 120 px at density 2: the pull needed before release refreshes,
     * the header's height while refreshing, and two thirds of it (80 px) as the footer's height.
     */
    private final int readyHeight;
    private IXListViewListener listener;
    private OnScrollListener myScrollListener;
    /**
     * pullRefresh and pullLoad are the switches the caller sets, while refreshing and loading say
     * that a callback is running and block a second one.
     */
    private boolean pullRefresh, pullLoad, refreshing, loading;
    /**
     * -1 means no gesture is being tracked, so the next move counts as zero travel.
     */
    private float lastY = -1;
    /**
     * When null, the header shows no time line.
     */
    private String refreshTime;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readyHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = newRow(context);
        footer = newRow(context);
        // The frame around the text goes in, not selectable and with no data, so its wrap height
        // follows the text's height.
        addHeaderView((View) header.getParent(), null, false);
        addFooterView((View) footer.getParent(), null, false);
        footer.setText(R.string.list_load_more);
        // Load-more detection needs this listener, so outside code should watch scrolling through
        // setMyScrollListener.
        super.setOnScrollListener(this);
    }

    /** A text row in a wrapping frame: the ListView measures a 0 height as "wrap", the frame does not. */
    private TextView newRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        return row;
    }

    private void setRowHeight(TextView row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // A drag upward that passes the top gives a negative sum, which is held at 0 here.
        lp.height = Math.max(0, height);
        row.setLayoutParams(lp);
    }

    private void setHeaderHeight(int height) {
        setRowHeight(header, height);
        // While refreshing the text stays on "refreshing"; otherwise it switches at readyHeight
        // between "pull" and "release".
        int text = refreshing ? R.string.list_refreshing
                : height >= readyHeight ? R.string.list_release_refresh : R.string.list_pull_refresh;
        header.setText(getContext().getText(text) + (refreshTime == null ? ""
                : "\n" + getContext().getText(R.string.list_refresh_time) + " " + refreshTime));
    }

    public void setMyScrollListener(OnScrollListener l) {
        myScrollListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // The footer only takes up space while loading is enabled; its text is set apart from
        // this.
        setRowHeight(footer, enable ? readyHeight * 2 / 3 : 0);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        refreshing = false;
        // Setting the flag first makes the header text fall back to the pull text as it collapses.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.list_load_more);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no DOWN before it (lastY is -1) gives dy 0 rather than a jump from
                // -1.
                float dy = ev.getRawY() - (lastY < 0 ? ev.getRawY() : lastY);
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                // A header that is already open can also shrink on an upward drag (dy < 0); a
                // closed header only opens on a downward one.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                    // Half of the finger's travel: a 240 px pull gives a 120 px header, which is
                    // readyHeight at density 2. Returning true keeps the list from scrolling
                    // during the pull.
                    setHeaderHeight(height + (int) (dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Release ends the pull. At readyHeight or more, with a listener set, the header
                // stays open at readyHeight; otherwise it collapses to 0.
                if (!refreshing && header.getLayoutParams().height > 0) {
                    if (header.getLayoutParams().height >= readyHeight && listener != null) {
                        // The flag is set before onRefresh so that a stopRefresh called inside the
                        // callback is not undone.
                        refreshing = true;
                        setHeaderHeight(readyHeight);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so the last position is the footer itself,
        // which is shown only when the list has been scrolled to its end.
        if (scrollState == SCROLL_STATE_IDLE && pullLoad && !loading && !refreshing && listener != null
                && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            footer.setText(R.string.list_loading);
            listener.onLoadMore();
        }
        if (myScrollListener != null) {
            myScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (myScrollListener != null) {
            myScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
