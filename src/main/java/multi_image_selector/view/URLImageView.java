/*
 * Shows an image from the URL given to setUrl through the shared ImageLoader, but only starts a
 * load once the view has been measured wider than one pixel. Both setUrl and onMeasure call
 * loadImage, so a URL set before layout starts loading on the first measure pass. During loading,
 * and after a failure or cancel, the scale type is FIT_XY. A successful load shows the bitmap with
 * the type chosen through setImageViewScaleType and records the URL so later passes skip it.
 * Decoding options, including the sampling mode from setImageScaleType, are rebuilt for each load.
 */
package multi_image_selector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class URLImageView extends ImageView {

    public ImageLoader          mLoader    = null;
    public String                  mUrl       = null;
    protected int               width      = 0;
    protected int               height     = 0;
    /**
     * True from onLoadingStarted until the load completes, fails or is cancelled.
     */
    protected boolean           isLoad     = false;
    protected ImageScaleType    mImageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    protected ScaleType         mFinishScaleType = ScaleType.FIT_CENTER;
    /**
     * The last URL that loaded successfully.
     */
    protected String            mLoadURL = null;

    public URLImageView(Context context) {
        super(context);
    }

    public URLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public URLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns this for chaining; the value only affects loads started after the call.
     */
    public URLImageView setImageScaleType (ImageScaleType type) {
        this.mImageScaleType = type;
        return this;
    }

    public URLImageView setImageViewScaleType (ScaleType type) {
        this.mFinishScaleType = type;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.width = measureSize (widthMeasureSpec);
        this.height = measureSize (heightMeasureSpec);
        setMeasuredDimension (this.width, this.height);
        loadImage ();
    }

    /**
     * AT_MOST and EXACTLY both yield the spec size; UNSPECIFIED yields 100 pixels.
     */
    protected int measureSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = 100;
        }
        return result;
    }


    public void setUrl (String url) {
        this.mUrl = url;
        // Clearing the flag lets a new URL start at once, even while the earlier load is still
        // marked as running.
        this.isLoad = false;
        loadImage();
    }

    public String getUrl () {
        return this.mUrl;
    }


    protected void loadImage () {
        // The flag keeps repeated measure passes from starting the same load again while one runs,
        // and mLoadURL keeps them from loading again a URL already shown.
        if (this.mUrl != null && this.width > 1 && this.isLoad == false && !this.mUrl.equals(this.mLoadURL)) {

            ImageLoader.getInstance().displayImage(this.mUrl, URLImageView.this, getImageLoaderOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    URLImageView.this.isLoad = true;
                    URLImageView.this.setScaleType(ScaleType.FIT_XY);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    URLImageView.this.isLoad = false;
                    URLImageView.this.setScaleType(ScaleType.FIT_XY);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The URL is recorded only on success, so a failed or cancelled URL is tried
                    // again on the next measure pass or setUrl call.
                    URLImageView.this.mLoadURL = URLImageView.this.mUrl;
                    URLImageView.this.isLoad = false;
                    URLImageView.this.setScaleType(URLImageView.this.mFinishScaleType);
                    URLImageView.this.setImageBitmap (loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    URLImageView.this.isLoad = false;
                    URLImageView.this.setScaleType(ScaleType.FIT_XY);
                }
            });
        }
    }

    public int getImageWidth (){
        return this.width;
    }

    public int getImageHeight (){
        return this.height;
    }

    /**
     * RGB_565 stores two bytes per pixel with no alpha, and EXIF orientation is honoured when the
     * image is decoded.
     */
    protected DisplayImageOptions getImageLoaderOptions () {
        return new DisplayImageOptions.Builder()
                .imageScaleType(this.mImageScaleType)
                .showImageOnLoading(R.drawable.icon_stub)    //加载中显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty)   //URI为空时显示的图片
                .cacheInMemory(true)                          //缓存到内存
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

}
