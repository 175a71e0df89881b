// Stand-in for the pull-to-refresh library: a vertical LinearLayout holding the view made by the subclass, with a
// small label above (and below) it; a pull past a threshold at the top (or end) calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library also has DISABLED and MANUAL_REFRESH_ONLY modes, which this stub lacks.
         */
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            mUpdated = label;
        }
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private CharSequence mUpdated;
    private boolean mRefreshing, mStartReady, mEndReady;
    private float mDownY;
    private int mPull; // 1 pulling down at the start, -1 pulling up at the end
    protected boolean mBuilt;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = label(context);
        mFooter = label(context);
        mRefreshableView = createRefreshableView(context);
        addHeader(mHeader);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter);
        mBuilt = true;
    }

    private static TextView label(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setPadding(0, 16, 0, 16);
        t.setTextColor(0xff888888);
        t.setVisibility(GONE);
        return t;
    }

    protected abstract T createRefreshableView(Context context);

    protected void addHeader(TextView header) {
        addView(header);
    }

    protected boolean isReadyForPull(int direction) {
        return !mRefreshableView.canScrollVertically(direction);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
        mListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
        mListener = null;
    }

    /**
     * doScroll is ignored here: the header label just turns visible, while the library scrolls the
     * header into view when doScroll is true.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!mRefreshing) startRefresh(true);
    }

    /**
     * Hides the labels at once, where the library scrolls the header or footer back out of view.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        TextView label = fromStart ? mHeader : mFooter;
        label.setText((fromStart ? "正在刷新…" : "正在加载…") + (mUpdated == null ? "" : "\n上次更新：" + mUpdated));
        label.setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onRefresh(this);
        } else if (mListener2 != null) {
            if (fromStart) mListener2.onPullDownToRefresh(this);
            else mListener2.onPullUpToRefresh(this);
        }
    }

    private boolean detectPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (dy > slop && mStartReady && mMode != Mode.PULL_FROM_END) mPull = 1;
        else if (dy < -slop && mEndReady && mMode != Mode.PULL_FROM_START) mPull = -1;
        return mPull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPull = 0;
            mStartReady = isReadyForPull(-1);
            mEndReady = isReadyForPull(1);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && detectPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mRefreshing || action == MotionEvent.ACTION_DOWN) return !mRefreshing;
        if (mPull == 0 && !(action == MotionEvent.ACTION_MOVE && detectPull(ev))) return true;
        TextView label = mPull > 0 ? mHeader : mFooter;
        boolean past = (ev.getY() - mDownY) * mPull > 60 * getResources().getDisplayMetrics().density;
        if (action == MotionEvent.ACTION_MOVE) {
            label.setText(past ? "松开刷新" : mPull > 0 ? "下拉刷新" : "上拉加载更多");
            label.setVisibility(VISIBLE);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            label.setVisibility(GONE);
            if (action == MotionEvent.ACTION_UP && past) startRefresh(mPull > 0);
            mPull = 0;
        }
        return true;
    }
}
