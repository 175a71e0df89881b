/*
 * Horizontal strip that keeps two edge shades in step with the scroll position: setParam hands it
 * the inner row and both shades, and each scroll change then shows or hides them.
 */
package com.talvanix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

//栏目横向滚动条：滚动时按位置显示或隐藏两侧的阴影
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View ll_content;
    private ImageView leftImage, rightImage;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * leftShade and rightShade may be null; the activity, screen width, "more" button and column bar are
     * accepted for the caller and not needed here.
     */
    public void setParam(Activity activity, int screenWidth, View tabRow, ImageView leftShade,
                         ImageView rightShade, View moreColumns, View columnBar) {
        ll_content = tabRow;
        leftImage = leftShade;
        rightImage = rightShade;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The fields stay null until setParam supplies them, so scrolling before that changes no
        // shade.
        if (ll_content == null || leftImage == null || rightImage == null) {
            return;
        }
        leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
        // With a 300px-wide strip over a 1000px row, l=500 gives 800 < 1000 and the shade stays;
        // l=700 gives 1000 and it hides.
        rightImage.setVisibility(l + getWidth() < ll_content.getWidth() ? View.VISIBLE : View.GONE);
    }
}
