// Stand-in for the pull-to-refresh library's list: wraps a ListView whose first row is the refresh label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private OnLastItemVisibleListener mLastItemListener;
    private boolean mAtEnd;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // fires when the last row comes into view after the list has scrolled
                boolean atEnd = first > 0 && first + visible >= total;
                // Called during the scroll, once for each arrival at the end, and never while the
                // first row stays at index 0; the library calls it when scrolling stops with the
                // last item in view.
                if (atEnd && !mAtEnd && mLastItemListener != null) mLastItemListener.onLastItemVisible();
                mAtEnd = atEnd;
            }
        });
        return list;
    }

    @Override
    protected void addHeader(TextView header) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(header);
        getRefreshableView().addHeaderView(frame, null, false);
    }

    @Override
    protected boolean isReadyForPull(int direction) {
        return !getRefreshableView().canScrollList(direction);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mLastItemListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
