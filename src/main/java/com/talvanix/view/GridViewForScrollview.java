/*
 * Grid that reports the height of all its cells, for use inside a ScrollView.
 */
package com.talvanix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

//放在ScrollView里的GridView：按全部格子的高度测量
public class GridViewForScrollview extends GridView {

    public GridViewForScrollview(Context context) {
        super(context);
    }

    public GridViewForScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size must fit the MeasureSpec size bits, as the top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
