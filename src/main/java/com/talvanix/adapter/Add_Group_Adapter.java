/*
 * List adapter for the group screen. It turns each row, a string map with the keys url, name,
 * summary and hasAdd, into an inflated item view. getView reuses recycled views through a
 * ViewHolder stored as the view tag and loads the image asynchronously with Universal Image
 * Loader. The list passed in is kept by reference, so the caller changes rows in that list and
 * then refreshes the adapter.
 */
package com.talvanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hongdiangame.youqu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 添加小组适配器
 */
public class Add_Group_Adapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    private Context mContext;
    /**
     * This is the caller's own list, not a copy; count and contents follow whatever the caller
     * puts in it.
     */
    private ArrayList<HashMap<String, String>> mDataList;

    public Add_Group_Adapter(Context context, ArrayList<HashMap<String, String>> DataList) {
        mContext = context;
        mDataList = DataList;
        layoutInflater = LayoutInflater.from(context);

        // Built once per adapter and reused for every row. The login logo is shown while loading,
        // for an empty URL and on failure, images are cached in memory and on disk, and corners
        // are rounded with radius 30.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.loginlogo)
                .showImageForEmptyUri(R.drawable.loginlogo)
                .showImageOnFail(R.drawable.loginlogo)
                .displayer(new RoundedBitmapDisplayer(30)) //圆角图片
                .cacheOnDisc(true)
                .build();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout params on the item's root element are
            // not applied.
            convertView = layoutInflater.inflate(R.layout.add_group_item, null);
            viewHolder.id_HasAdd = (ImageView) convertView.findViewById(R.id.id_hasAdd);
            viewHolder.id_image = (ImageView) convertView.findViewById(R.id.id_image);
            viewHolder.id_Name = (TextView) convertView.findViewById(R.id.id_Name);
            viewHolder.id_Summary = (TextView) convertView.findViewById(R.id.id_summary);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder as its tag, so findViewById is skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The loader binds the request to this ImageView, so a recycled view shows the image for
        // its new row rather than its old one.
        ImageLoader.getInstance().displayImage(mDataList.get(position).get("url"), viewHolder.id_image, options);
        // The suffix is appended to the name, e.g. name "Running" is shown as "Running小组".
        viewHolder.id_Name.setText(mDataList.get(position).get("name") + "小组");
        viewHolder.id_Summary.setText(mDataList.get(position).get("summary"));
        // Only the exact string "0" shows the add button; any other value shows the already-added
        // icon.
        if (mDataList.get(position).get("hasAdd").equals("0")) {
            viewHolder.id_HasAdd.setImageResource(R.drawable.groupbtnadd);
        } else {
            viewHolder.id_HasAdd.setImageResource(R.drawable.btn_right_ed);
        }


        return convertView;
    }

    class ViewHolder {
        TextView id_Name;
        TextView id_Summary;
        ImageView id_image;
        ImageView id_HasAdd;
    }
}
