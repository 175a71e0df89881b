/*
 * Feeds a comment's thumbnail grid: each cell is an ImageView one third of the screen wide and two
 * thirds of that tall, filled asynchronously by Universal Image Loader from the URL at its
 * position. The cell size is computed once, in the constructor, from the display width.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Comment_Image_Adapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> mImageList;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    ViewGroup.LayoutParams para;
    int mGridWidth;

    public Comment_Image_Adapter(Context context, ArrayList<String> ImageList) {
        mContext = context;
        mImageList = ImageList;
        layoutInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showStubImage(R.drawable.icon_stub_list).showImageForEmptyUri(R.drawable.icon_stub_list)
                .showImageOnFail(R.drawable.icon_stub_list).cacheOnDisc(true).build();
        int width;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // API 13 and later read the display size through getSize; earlier versions fall back to
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        // Integer division: a 1080 px wide screen gives 360 px per cell.
        mGridWidth = width / 3;
    }

    public int getCount() {
        return mImageList.size();
    }

    public Object getItem(int position) {
        return mImageList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ImageView pic_item;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.gridview_item, null);
            pic_item = (ImageView) view.findViewById(R.id.pic_item);
            // The size is applied only when a cell is inflated, because recycled cells keep their
            // layout params. With 360 px cells, each is 240 px tall. The ImageView itself serves
            // as the tag, in place of a holder.
            para = pic_item.getLayoutParams();
            para.height = mGridWidth * 2 / 3;
            para.width = mGridWidth;
            pic_item.setLayoutParams(para);
            view.setTag(pic_item);
        } else {
            pic_item = (ImageView) view.getTag();
        }
        // The loading, empty-URI and failure drawables are all the same stub, so these three
        // states look identical.
        ImageLoader.getInstance().displayImage(mImageList.get(position), pic_item, options);
        return view;
    }
}
