package com.talvanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical container whose first child is the header: a finger moving up in the content below hides it,
 * moving down shows it again. The layout puts the header and the scrolling list in it, and the group screen
 * adds its bottom menu after them, so it is a LinearLayout (a ScrollView holds only one child).
 */
public class UpHideScrollView extends LinearLayout {

    /**
     * Public so callers can read it. Assigning it directly does not change the header's
     * visibility; use setHeader or ShowHeader.
     */
    public boolean mShowing = true;
    private float mLastY;
    private int mTouchSlop;

    public UpHideScrollView(Context context) {
        this(context, null);
    }

    public UpHideScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // The move must pass the touch slop. With a 16 px slop, 20 px up gives dy = -20
                // and hides the header, while 10 px up does nothing.
                if (dy < -mTouchSlop && mShowing) {
                    setHeader(false);
                    mLastY = ev.getY();
                } else if (dy > mTouchSlop && !mShowing) {
                    setHeader(true);
                    mLastY = ev.getY();
                } else if ((dy < 0) != mShowing) {
                    // a move that would not change the header restarts the distance
                    mLastY = ev.getY();
                }
                break;
        }
        // This view only watches the gesture and never consumes it, so the list below always
        // scrolls normally.
        return super.dispatchTouchEvent(ev);
    }

    public void ShowHeader() {
        setHeader(true);
    }

    private void setHeader(boolean show) {
        mShowing = show;
        // With no children only the flag changes.
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
