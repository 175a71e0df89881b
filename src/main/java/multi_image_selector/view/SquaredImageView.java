/*
 * Keeps an image view square by measuring only the width spec and reporting that value as both
 * width and height. Each constructor sets MATRIX as the scale type used once an image finishes
 * loading.
 */
package multi_image_selector.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquaredImageView extends URLImageView {

    public SquaredImageView(Context context) {
        super(context);
        setImageViewScaleType(ScaleType.MATRIX);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageViewScaleType(ScaleType.MATRIX);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setImageViewScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure may already start a load with the unsquared height; the lines below
        // then overwrite both sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = measureSize (widthMeasureSpec);
        this.height = this.width;
        setMeasuredDimension (this.width, this.width);
    }
}
