/*
 * Renders another user's profile list in one row layout that switches on Type. A Type of 1 shows a
 * comment with its nickname, time, text and the commented title. Any other value shows a group
 * with post and member counts and its summary. Every row also loads the map's url image through
 * ImageLoader with rounded corners, using the same placeholder for loading, empty and failed
 * images.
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
 * 他人主页的列表：Type 1 为他的评论，Type 2 为他加入的小组（点击由 Activity_Others 处理）
 */
public class Others_Adapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> mDataList;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions options;
    /**
     * Set at construction and never changed, so one instance holds one kind of list.
     */
    private int Type;

    public Others_Adapter(Context mContext, ArrayList<HashMap<String, String>> mDataList, int Type) {
        this.mDataList = mDataList;
        this.Type = Type;
        this.layoutInflater = LayoutInflater.from(mContext);
        // Built once per adapter and shared by all rows. RoundedBitmapDisplayer(30) rounds the
        // corners by 30 pixels.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showStubImage(R.drawable.loginlogo)
                .showImageForEmptyUri(R.drawable.loginlogo)
                .showImageOnFail(R.drawable.loginlogo)
                .displayer(new RoundedBitmapDisplayer(30))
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.others_item, null);
            viewHolder = new ViewHolder();
            viewHolder.id_Image = (ImageView) convertView.findViewById(R.id.id_Image);
            viewHolder.id_Name = (TextView) convertView.findViewById(R.id.id_Name);
            viewHolder.id_Time = (TextView) convertView.findViewById(R.id.id_Time);
            viewHolder.id_content = (TextView) convertView.findViewById(R.id.id_content);
            viewHolder.id_title = (TextView) convertView.findViewById(R.id.id_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = mDataList.get(position);
        // Called on every bind, so a recycled ImageView is pointed at this row's URL.
        ImageLoader.getInstance().displayImage(map.get("url"), viewHolder.id_Image, options);
        if (Type == 1) {
            viewHolder.id_Name.setText(map.get("nickname"));
            viewHolder.id_Time.setText(map.get("ctime"));
            viewHolder.id_content.setText(map.get("content"));
            // The title is visible only in comment mode and gone in group mode, so its space
            // collapses for groups.
            viewHolder.id_title.setVisibility(View.VISIBLE);
            viewHolder.id_title.setText("评论了：" + map.get("title"));
        } else {
            viewHolder.id_Name.setText(map.get("name"));
            // Example: blogs 12 and signs 40 show "12帖子   40成员". Missing keys print as null
            // through string concatenation.
            viewHolder.id_Time.setText(map.get("blogs") + "帖子   " + map.get("signs") + "成员");
            viewHolder.id_content.setText(map.get("summary"));
            viewHolder.id_title.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView id_Image;
        TextView id_Name;
        TextView id_Time;
        TextView id_content;
        TextView id_title;
    }
}
