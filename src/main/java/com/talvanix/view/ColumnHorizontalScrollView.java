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
     * paramView1 is the tab row, paramView2/3 the left and right shades (may be null); the activity, screen
     * width, "more" button and column bar are accepted for the caller and not needed here.
     */
    public void setParam(Activity activity, int mScreenWitdh, View paramView1, ImageView paramView2,
                         ImageView paramView3, View paramView4, View paramView5) {
        ll_content = paramView1;
        leftImage = paramView2;
        rightImage = paramView3;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (ll_content == null || leftImage == null || rightImage == null) {
            return;
        }
        leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
        rightImage.setVisibility(l + getWidth() < ll_content.getWidth() ? View.VISIBLE : View.GONE);
    }
}
