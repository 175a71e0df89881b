/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching Intent, opened at a
 * requested page. onCreate reads the extras and sets up a pager. Its adapter inflates one zoomable
 * photo page per position, loads the URL with Picasso and hides a spinner once loading ends. Each
 * page change updates a "current/total" label. Tapping the photo, tapping outside it or pressing
 * the back icon closes the activity.
 */
package com.talvanix.youqu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.talvanix.view.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetail_Activity extends FragmentActivity implements
        ViewPager.OnPageChangeListener, PhotoViewAttacher.OnPhotoTapListener {
    private HackyViewPager mHackyViewPager;
    /** 页码 当前页和总页数 **/
    int page, pageTotal;
    /**
     * Reassigned in every instantiateItem call, so it holds the photo view of whichever page the
     * pager built last.
     */
    PhotoView zoom_image_view;
    ArrayList<String> imageUrl;
    private ImageView iv_imagedetail_back;
    private DisplayImageOptions options;
    private TextView viewpager_text;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagedetail);
        initview();
    }

    private void initview() {
        iv_imagedetail_back = (ImageView) findViewById(R.id.iv_imagedetail_back);
        iv_imagedetail_back.setOnClickListener(new View.OnClickListener() {// 返回
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.icon_empty)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.icon_error)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheOnDisc(true)
                .build();

        // The extras should hold "page", "pageTotal" and the "ImageUrl" list. getExtras() returns
        // null when the Intent carries no extras.
        Bundle bundle = getIntent().getExtras();
        page = bundle.getInt("page");
        pageTotal = bundle.getInt("pageTotal");
        imageUrl = bundle.getStringArrayList("ImageUrl");

        mHackyViewPager = (HackyViewPager) findViewById(R.id.very_image_viewpager);
        mHackyViewPager.setOnPageChangeListener(this);
        viewpager_text = (TextView) findViewById(R.id.very_image_viewpager_text);

        // The label and the pager index differ by one: with page 3 and pageTotal 5 the label reads
        // "3/5" and pager item 2 is shown.
        viewpager_text.setText(page + "/" + pageTotal);
        mHackyViewPager.setAdapter(new ViewPagerAdapter());
        mHackyViewPager.setCurrentItem(page - 1);
    }

    /** 滑动页面适配器 **/
    class ViewPagerAdapter extends PagerAdapter {
        LayoutInflater inflater = getLayoutInflater();

        /**
         * Each page gets its own inflated view. The view is added to the container and returned as
         * the page key that isViewFromObject and destroyItem later receive.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.group_viewpager_very_image, container, false);

            zoom_image_view = (PhotoView) view.findViewById(R.id.zoom_image_view);
            final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading);
            spinner.setVisibility(View.VISIBLE);
            spinner.setClickable(false);
            String pic = (String) getItem(position);
            Log.i("url----------------", pic);
            // Compares the photo view's current height with the display height. A taller view uses
            // CENTER_CROP; otherwise the view uses FIT_CENTER.
            int height = zoom_image_view.getHeight();
            int sHeight = getWindowManager().getDefaultDisplay().getHeight();
            if (height > sHeight) {
                zoom_image_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                zoom_image_view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // 图片下载完（或失败）才隐藏加载圈
            Picasso.with(ImageDetail_Activity.this).load(pic).into(zoom_image_view, new Callback() {
                @Override
                public void onSuccess() {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    spinner.setVisibility(View.GONE);
                }
            });
            // Routes photo taps to this activity, whose onPhotoTap closes the gallery.
            zoom_image_view.setOnPhotoTapListener(ImageDetail_Activity.this);
            container.addView(view, 0);
            return view;
        }

        Object getItem(int position) {
            return imageUrl.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from pageTotal rather than the list size. It is zero when the
            // list is absent or empty.
            return (imageUrl == null || imageUrl.size() == 0) ? 0 : pageTotal;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own root view, so a view matches its key only by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.i("选择第几页", "" + position);
        // Position is zero-based, so position 0 shows "1/5" when pageTotal is 5.
        viewpager_text.setText((position + 1) + "/" + pageTotal);
        page = position;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        this.finish();
    }

    /**
     * Finishes the activity, just as a tap on the photo does.
     */
    public void onOutsidePhotoTap() {
        this.finish();
    }

}
